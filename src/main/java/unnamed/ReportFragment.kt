/*
 * Lists the orders still in progress across all outlets in AppState and greets the user by name.
 * onCreateView fills orders before creating the adapter over that same list. onStart copies the
 * session's user fields into AppState, then reloads into the list in place so the adapter picks up
 * the change.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellefen.custom.eatorelaundry.R

class ReportFragment: Fragment() {

    /**
     * Set by onCreateView and read by onStart, which requires it to be non-null.
     */
    var rootView: View? = null

    /**
     * Shared with OrderAdapter, so it is cleared and refilled rather than replaced.
     */
    val orders = mutableListOf<PesananModel>()
    private var adapter: OrderAdapter? = null

    fun loadOrders(view: View){
        orders.clear()

        // Orders are appended outlet by outlet, following AppState.outlets order; transactions of
        // outlets not in that list never appear.
        AppState.outlets.forEach {s->
            val order = AppState.transactions.filter {
                it.id_outlet == s.id
            }.filterNot {
                it.status_pengerjaan == "Dibatalkan" || it.status_pengerjaan == "Diambil"
            }
            orders.addAll(order)
        }

        // The empty-state panel shows only when no order is left after filtering.
        view.findViewById<LinearLayout>(ViewIds.noData).visibility = if (orders.isNotEmpty())
            View.GONE
        else
            View.VISIBLE

        // Null on the first call from onCreateView, so only later reloads notify the list.
        adapter?.notifyDataSetChanged()

        val txtnama = view.findViewById<TextView>(ViewIds.txtnama)
        txtnama.text = AppState.userName

        val txtgreeting = view.findViewById<TextView>(ViewIds.txtgreeting)
        txtgreeting.text = getString(R.string.ini_pesanan_masih_diproses)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        adapter?.notifyDataSetChanged()
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.activity_menu_laporan, container, false)
        setHasOptionsMenu(true)

        loadOrders(view)

        adapter = OrderAdapter(orders, activity)
        val layoutManager = LinearLayoutManager (context)

        view.findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = layoutManager
        RecyclerViewUtils.setup(view.findViewById<RecyclerView>(ViewIds.recyclerView))
        view.findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter

        view.findViewById<TextView>(ViewIds.txt_nodata).text = getString(R.string.oops_kamu_belum_ada_pesanan)

        rootView = view

        return view
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // A host without these items (the tabs of RiwayatActivitySingle and NotifActivity) is left as it is.
        if (menu.findItem(R.id.inbox) == null) return super.onPrepareOptionsMenu(menu)
        // Only inbox is checked above; the histori, setting and quit items are expected to exist
        // whenever it does.
        menu.findItem(R.id.inbox).isVisible = true
        menu.findItem(R.id.histori).isVisible = true
        menu.findItem(R.id.setting).isVisible = false
        menu.findItem(R.id.quit).isVisible = false
        super.onPrepareOptionsMenu(menu)
    }

    override fun onStart() {
        super.onStart()

        // Each session value passes through toString, so a missing key is stored as the text null.
        val session = SessionManager(context)
        if (session.isLoggedIn()) {

            val userdetails = session.userDetails

            AppState.userDocId = userdetails["user_docid"].toString()
            AppState.userName = userdetails["user_nama"].toString()
            AppState.userPhone = userdetails["user_hp"].toString()
            AppState.userEmail = userdetails["user_email"].toString()
            AppState.userAddress = userdetails["user_alamat"].toString()
            AppState.userGender = userdetails["user_gender"].toString()
            AppState.userImageUrl = userdetails["user_url_image"].toString()
            AppState.userLatitude = userdetails["user_latitude"].toString()
            AppState.userLongitude = userdetails["user_langitude"].toString()
            AppState.userUid = userdetails["user_uid"].toString()
            AppState.userNote = ""

        }

        // Reloads on every start, so order changes made elsewhere appear on return.
        loadOrders(rootView!!)
    }
}
