/*
 * The ListView calls getView for each visible row. A recycled view is reused when one is passed,
 * list_menu is inflated only otherwise, and the row is filled from items by position.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.vellefen.custom.eatorelaundry.R

/**
 * The rows of a menu list (MenuSupport): each entry's icon and title, in the order given.
 */
class MenuAdapter(private val context: Context, private val items: List<MenuEntry>) : BaseAdapter() {

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Any = items[position]

    /**
     * Ids are the row positions, so they do not stay attached to an entry if the list changes.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row still shows the previous entry's icon and title until both are
        // overwritten below.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.list_menu, parent, false)
        val entry = items[position]
        view.findViewById<ImageView>(ViewIds.icon).setImageDrawable(entry.icon)
        view.findViewById<TextView>(ViewIds.txttitle).text = entry.judul
        return view
    }
}
