/*
 * Builds the inbox screen: on each view creation it opens the notification database, reads every
 * stored row, and copies each non-Order row into a Notification list. That list feeds a
 * NotificationAdapter on a vertical RecyclerView, and the no-data panel shows only when the list
 * ends up empty.
 */
package unnamed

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
import com.vellefen.custom.eatorelaundry.database.dbApp
import java.text.SimpleDateFormat
import java.util.Locale

class InboxFragment : Fragment() {

    var adapter: NotificationAdapter? = null
    /**
     * Passed to the adapter by reference, so the adapter's deletions change this same list.
     */
    var notifications: MutableList<Notification> = ArrayList()



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.widget_recycler_nodata, container, false)
        root.findViewById<TextView>(ViewIds.txt_nodata).text =
            getString(R.string.belum_ada_peringatan)
        // get all notifications
        val builder = DatabaseFactory.databaseBuilder(this.context, dbApp::class.java, "notification.db")
        // Allows the synchronous read below to run on the UI thread.
        builder.allowMainThreadQueries()
        val database = builder.build()
        val entities = database.notificationDao.all
        DatabaseFactory.close(database)
        // Cleared first so a recreated view does not duplicate rows from the previous call.
        notifications.clear()

        for (dbModel in entities) {
            // Order notifications are left out of this inbox.
            if (dbModel.jenis != "Order") {
                val dataModel = Notification()
                dataModel.setId(dbModel.id)
                dataModel.setTitle(dbModel.title)
                dataModel.setBody(dbModel.body)
                dataModel.setNotransaksi(dbModel.notransaksi)
                dataModel.setJenis(dbModel.jenis)
                dataModel.setImage(dbModel.image)
                dataModel.setIdx(dbModel.idx)
                // Stored time text must match day/month/year hour:minute:second; otherwise parse
                // throws ParseException.
                dataModel.setWaktu(
                    SimpleDateFormat("dd/MM/yyyy HH:mm:ss",
                    Locale.US).parse(
                        dbModel.waktu))
                dataModel.setNew(dbModel.status)
                notifications.add(dataModel)

            }
        }
        // Hides the empty-state panel once at least one row survived the filter.
        root.findViewById<LinearLayout>(ViewIds.noData).visibility =
            if (notifications.isNotEmpty()) View.GONE else View.VISIBLE
        // set content adaptor to recycler view
        adapter = NotificationAdapter(notifications, requireActivity())
        val layoutManager = LinearLayoutManager(this.context)
        root.findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = layoutManager

        RecyclerViewUtils.setup(root.findViewById<RecyclerView>(ViewIds.recyclerView))
        root.findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter

        return root
    }


}
