/*
 * The selection lives outside the adapter, in the listener's activity. Each bind compares a
 * parfum's name with it. A tap tells the listener, then redraws every row so the old choice is
 * cleared and the new one filled.
 */
package unnamed

import android.app.Activity
import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.vellefen.custom.eatorelaundry.R

/**
 * The outlet's parfums as a grid of choices; the chosen one (the listener's activity.parfum) is
 * drawn filled. A tap hands the parfum to the listener.
 */
class ParfumAdapter(
    private val items: MutableList<DetailItem>,
    private val activity: Activity,
    private val listener: ParfumClickListener
) : RecyclerView.Adapter<ParfumAdapter.ParfumViewHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParfumViewHolder =
        ParfumViewHolder(RecyclerViewUtils.inflate(parent, R.layout.list_parfum, parent, false))

    override fun onBindViewHolder(holder: ParfumViewHolder, position: Int) {
        val item = items[position]
        // Matching is by name, so two parfums with the same name both draw as chosen.
        val selected = item.nama == listener.activity.parfum
        holder.name.text = item.nama
        holder.name.backgroundTintList = ColorStateList.valueOf(
            ContextCompat.getColor(activity, if (selected) R.color.colorPrimary else R.color.bgLight2))
        holder.name.setTextColor(ContextCompat.getColor(activity, if (selected) R.color.white else R.color.black))
        holder.name.setOnClickListener {
            listener.onParfumClick(item)
            // Every row is rebound after the listener has run, so each row reads the new
            // selection.
            notifyDataSetChanged()
        }
    }

    class ParfumViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.txtnama)
    }
}
