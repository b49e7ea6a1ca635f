/*
 * Inflates the home tab and sets the no-outlets notice from the current size of AppState.outlets.
 * That same list goes to OutletAdapter, so the notice and the rows show the list as it was when
 * the view was built.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellefen.custom.eatorelaundry.R
import com.vellefen.custom.eatorelaundry.view.outlet.OutletList

/**
 * MainActivity's home tab: the outlets near the chosen point (AppState.outlets) in OutletAdapter
 * rows, and "see all", which opens OutletList with its search, filters and sorting. The list is
 * built with the view, so MainOutletCallback detaches and attaches this fragment after a new fetch.
 */
class HomeFragment : Fragment() {
    var adapter: OutletAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.activity_menu_home, container, false)
        // The shared empty-state text is replaced with the no-outlets-nearby message.
        root.findViewById<TextView>(ViewIds.txt_nodata).text = getString(R.string.belum_ada_otlet_disekitar)
        root.findViewById<LinearLayout>(ViewIds.noData).visibility =
            if (AppState.outlets.isEmpty()) View.VISIBLE else View.GONE

        // The adapter is given AppState.outlets itself, not a filtered copy.
        adapter = OutletAdapter(AppState.outlets, requireActivity())
        val list = root.findViewById<RecyclerView>(ViewIds.recyclerView)
        list.layoutManager = LinearLayoutManager(context)
        RecyclerViewUtils.setup(list)
        list.adapter = adapter

        // "See all" starts OutletList; no result comes back here.
        root.findViewById<TextView>(R.id.btnLihatSemua).setOnClickListener {
            startActivity(Intent(requireActivity(), OutletList::class.java))
        }
        return root
    }
}
