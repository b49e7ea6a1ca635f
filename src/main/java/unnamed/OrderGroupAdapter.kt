/*
 * Lists groups of orders. Each group row inflates list_header, shows the group's date and nests a
 * vertical RecyclerView whose rows come from OrderOutletAdapter over that group's order list. The
 * activity passed in is handed on to each nested adapter. The separator view is shown under every
 * row except the last, decided from the row's position against the group count.
 */
package unnamed

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellefen.custom.eatorelaundry.R

class OrderGroupAdapter(
        private val groups: List<PacketItem>,
        private val activity: Activity
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = groups.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as GroupViewHolder).bindItems(groups[position],position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return GroupViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_header,parent,false))
    }

    inner class GroupViewHolder(view: View): RecyclerView.ViewHolder(view){
        private val dateText: TextView
        private val itemList: RecyclerView
        private val listContainer: View

        init {
            dateText = itemView.findViewById(ViewIds.txttanggal)
            itemList = itemView.findViewById(ViewIds.recyclerItem)
            listContainer = itemView.findViewById(ViewIds.list)
        }

        fun bindItems(data: PacketItem, position: Int) {

            // The list is never null, so every bind sets the date text.
            if (data.list != null) {
                dateText.text = data.tanggal
            }

            // A fresh layout manager and adapter are built on every bind, so a recycled row never
            // shows the previous group's orders.
            val mLayoutManager = LinearLayoutManager(activity)
            itemList.apply {
                setHasFixedSize(true)
                layoutManager = mLayoutManager
            }
            itemList.itemAnimator = DefaultItemAnimator()
            // With nested scrolling off, the inner list does not scroll on its own and moves with
            // the outer list.
            itemList.isNestedScrollingEnabled = false

            val groupAdapter = OrderOutletAdapter(data.list, activity)
            itemList.adapter = groupAdapter

            // The separator is hidden below the last group
            listContainer.visibility = if(position+1 == groups.size){
                View.GONE
            }else{
                View.VISIBLE
            }
        }
    }
}
