/*
 * Shows notification rows in a RecyclerView with swipe-to-reveal delete, marks rows read on tap
 * and opens a matching screen. Each bound row gets a delete handler that removes the database row
 * and the list entry. It also gets a click handler that clears the read flag, cancels the system
 * notification with the same id, stores title, body and image in AppState, then starts a detail or
 * transaction activity by type. The items list must be mutable at runtime because deletion casts
 * it and edits it in place.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.vellefen.custom.eatorelaundry.R
import com.vellefen.custom.eatorelaundry.database.dbApp
import com.vellefen.custom.eatorelaundry.view.notification.NotifDetail
import com.vellefen.custom.eatorelaundry.view.transaksi.TransaksiApprove
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.chauthai.swipereveallayout.ViewBinderHelper
import java.text.SimpleDateFormat
import java.util.Locale

class NotificationAdapter(val items: List<Notification>, val activity: Activity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Keeps each swipe layout's open or closed state, keyed by notification id, across rebinds.
     */
    val viewBinder: ViewBinderHelper = ViewBinderHelper()
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return NotificationViewHolder(RecyclerViewUtils.inflate(parent,
            R.layout.list_inbox, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val notificationViewHolder = holder as NotificationViewHolder

        // Marks this holder as not recyclable, so RecyclerView will not reuse it for another
        // position while the flag is set.
        notificationViewHolder.setIsRecyclable(false)

        // The item's id, as a string, is the ViewBinderHelper key, so swipe state follows the
        // notification rather than the row position.
        val item = items[position]

        //if your row items has unique Id, use it as criteria
        viewBinder.bind(notificationViewHolder.swipeLayout, item.id.toString())

        notificationViewHolder.title.text = item.getTitle()
        notificationViewHolder.body.text = item.getBody()
        // Formats the time in three pieces joined to give day/month/two-digit-year, a space, then
        // hour:minute in 24-hour form.
        notificationViewHolder.time.text = SimpleDateFormat("dd/MM/yy",
            Locale.US)
            .format(item.getWaktu()) + " " + SimpleDateFormat("HH", Locale.US)
            .format(item.getWaktu()) + ":" + SimpleDateFormat("mm",
            Locale.US).format(item.getWaktu())

        // A getNew value of 1 marks an unread row with white; any other value uses bgLight2, the
        // same color the click handler sets.
        notificationViewHolder.mainLayout.setBackgroundColor(
            ContextCompat.getColor(activity,
                if (item.getNew() == 1) R.color.white else R.color.bgLight2
            )
        )
        // The click captures the bind-time position, which deleteNotification uses as the list
        // index to remove.
        notificationViewHolder.deleteButton.setOnClickListener { view ->
            deleteNotification(
                this, item, position, view)
        }

        notificationViewHolder.mainLayout.setOnClickListener { view ->
            onNotificationClick(
                this, item, notificationViewHolder, view)
        }

        // Type picks the icon tint and drawable; any type outside these five keeps whatever tint
        // and image the layout had.
        when (item.getJenis()) {
            "News" -> {
                notificationViewHolder.icon.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(activity,
                    R.color.green))
                Glide.with(activity).load(R.drawable.ic_menu_informasi)
                    .into(notificationViewHolder.icon)
            }
            "Update" -> {
                notificationViewHolder.icon.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(activity,
                    R.color.colorAccent))
                Glide.with(activity).load(R.drawable.ic_menu_about)
                    .into(notificationViewHolder.icon)
            }
            "Promo" -> {
                notificationViewHolder.icon.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(activity,
                    R.color.red))
                Glide.with(activity).load(R.drawable.ic_menu_promo)
                    .into(notificationViewHolder.icon)
            }
            "Chat" -> {
                notificationViewHolder.icon.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(activity,
                    R.color.purple))
                Glide.with(activity).load(R.drawable.ic_menu_chat)
                    .into(notificationViewHolder.icon)
            }
            "Order" -> {
                notificationViewHolder.icon.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(activity,
                    R.color.colorPrimary))
                Glide.with(activity).load(R.drawable.ic_icon_transaksi_semua)
                    .into(notificationViewHolder.icon)
            }
        }
    }

    /**
     * Looks up each row's views once, when the holder is created.
     */
    inner class NotificationViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val title: TextView
        val body: TextView
        val time: TextView
        val icon: ImageView
        val deleteButton: TextView
        val mainLayout: LinearLayout
        val swipeLayout: SwipeRevealLayout



        init {
            title = itemView.findViewById(ViewIds.txttitle)
            body = itemView.findViewById(ViewIds.txtbody)
            time = itemView.findViewById(ViewIds.txtwaktu)
            icon = itemView.findViewById(ViewIds.iconNotif)
            deleteButton = itemView.findViewById(ViewIds.btnDelete)
            mainLayout = itemView.findViewById(ViewIds.main_layout)
            swipeLayout = itemView.findViewById(ViewIds.swipe_layout)
        }
    }

    companion object {
        /**
         * Deletes the row by id from the database, then removes the list entry at position and
         * notifies the view; notifyDataSetChanged after notifyItemRemoved rebinds the rows so
         * later ones capture their shifted positions.
         */
        private fun deleteNotification(
            notificationAdapter: NotificationAdapter,
            item: Notification,
            position: Int,
            view: View
        ) {
            val db = DatabaseFactory.databaseBuilder(
                notificationAdapter.activity,
                dbApp::class.java,
                "notification.db"
            )
            db.allowMainThreadQueries()
            val database = db.build()
            database.notificationDao.delete(item.getId())
            DatabaseFactory.close(database)
            (notificationAdapter.items as MutableList).removeAt(position)
            notificationAdapter.notifyItemRemoved(position)
            notificationAdapter.notifyDataSetChanged()
        }

        /**
         * Marks the notification read in storage and on screen, then hands its content to the next
         * screen through AppState rather than intent extras, except for the Order number, which
         * travels as an extra.
         */
        private fun onNotificationClick(
            notificationAdapter: NotificationAdapter,
            item: Notification,
            holder: NotificationViewHolder,
            view: View
        ) {
            val db = DatabaseFactory.databaseBuilder(
                notificationAdapter.activity,
                dbApp::class.java,
                "notification.db"
            )
            db.allowMainThreadQueries()
            val database = db.build()
            // 0 is the read value; bind shows 1 as unread.
            database.notificationDao.updateReadStatus(0, item.getId())
            DatabaseFactory.close(database)
            val helper = NotificationHelper(
                notificationAdapter.activity)
            // Removes the matching status-bar notification, which is matched only if it was posted
            // with a null tag and this id.
            helper.manager.cancel(null, item.getId())
            holder.mainLayout.setBackgroundColor(ContextCompat.getColor(notificationAdapter.activity,
                R.color.bgLight2))
            AppState.notifUrl = item.getImage()
            AppState.notifMessage = item.getBody()
            AppState.notifTitle = item.getTitle()
            // News, Update and Promo share one detail screen; Order opens the transaction screen
            // with its number under idtrans; any other type, such as Chat, only marks the row
            // read.
            when (item.getJenis()) {
                "News", "Update", "Promo" -> {
                    val i = Intent(notificationAdapter.activity, NotifDetail::class.java)
                    notificationAdapter.activity.startActivity(i)
                }
                "Order" -> {
                    val t = Intent(notificationAdapter.activity, TransaksiApprove::class.java)
                    t.putExtra("idtrans", item.getNotransaksi())
                    notificationAdapter.activity.startActivity(t)
                }
            }
        }
    }
}
