/*
 * Each bind builds the slot's label from mulai and selesai and highlights the slot equal to
 * AppState.jamAntar. A tap stores the raw label, copies the shown text to the screen and redraws
 * every row, so only the new choice stays highlighted.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.vellefen.custom.eatorelaundry.R

/**
 * The delivery slots of the time dialog, each "mulai - selesai", or "Bebas" (any time). A tap keeps
 * the slot in AppState.jamAntar ("Bebas" raw, as TransaksiKonfirmasi reads it), shows it in the
 * screen's txtjamAntar and tells the listener.
 */
class JamAdapter(
    private val items: MutableList<Map<String, String>>,
    private val activity: Activity,
    private val listener: JamClickListener
) : RecyclerView.Adapter<JamAdapter.JamViewHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JamViewHolder =
        JamViewHolder(RecyclerViewUtils.inflate(parent, R.layout.list_jam, parent, false))

    override fun onBindViewHolder(holder: JamViewHolder, position: Int) {
        val jam = items[position]
        val value = label(jam)
        // Only the shown text is translated; the raw "Bebas" is what gets compared and stored.
        holder.jam.text = if (value == "Bebas") activity.getString(R.string.bebas) else value
        // The raw labels are compared, so the highlight works whatever the display language.
        holder.jam.setTextColor(ContextCompat.getColor(activity,
            if (value == AppState.jamAntar) R.color.colorPrimary else R.color.black))
        holder.itemView.setOnClickListener {
            AppState.jamAntar = value
            // The screen gets the shown text, so "Bebas" appears in the display language.
            activity.findViewById<TextView>(R.id.txtjamAntar).text = holder.jam.text
            // Redraws every row so the previous choice loses its highlight.
            notifyDataSetChanged()
            listener.onJamClick(jam)
        }
    }

    private fun label(jam: Map<String, String>): String =
        if (jam["mulai"] == "Bebas") "Bebas" else "${jam["mulai"]} - ${jam["selesai"]}"

    class JamViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val jam: TextView = view.findViewById(R.id.jam)
    }
}
