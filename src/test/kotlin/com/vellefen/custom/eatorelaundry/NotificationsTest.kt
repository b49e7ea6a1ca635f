/*
 * Drives the notification path under Robolectric. A data map is handed to ServiceFcm, and the test
 * reads back what reached notification.db through a freshly built DAO and what the shadowed
 * NotificationManager holds. It then opens screens to check the inbox, the detail screen and the
 * unread badge. The helpers share AppTest's app and the main looper, which is idled after starts
 * and clicks so queued work runs before each assertion. push must come before posted or tap,
 * because both find the notification by its title. Calls such as dao().all.single() rely on each
 * test starting with no stored rows.
 */
package com.vellefen.custom.eatorelaundry

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessagingService
import com.vellefen.custom.eatorelaundry.database.dbApp
import com.vellefen.custom.eatorelaundry.fcm.ServiceFcm
import com.vellefen.custom.eatorelaundry.view.notification.NotifActivity
import com.vellefen.custom.eatorelaundry.view.notification.NotifDetail
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import unnamed.AppState
import unnamed.DatabaseFactory
import unnamed.InboxFragment
import unnamed.NotificationDao
import unnamed.SessionManager
import unnamed.ViewIds

/** Push messages, notification.db, the inbox, the detail screen and the unread badge. */
class NotificationsTest : AppTest() {
    /**
     * A drawable packaged with the app, so loading the picture needs no network.
     */
    private val image = "android.resource://com.vellefen.custom.eatorelaundry/drawable/ic_menu_promo"

    /**
     * A getter, so every use takes the shadow of the app's NotificationManager afresh; its lists
     * show what ServiceFcm posted or cancelled.
     */
    private val manager get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /**
     * Builds a new handle on every call. allowMainThreadQueries lets the test query from the main
     * thread, where Robolectric runs it.
     */
    private fun dao(): NotificationDao =
        DatabaseFactory.databaseBuilder(app, dbApp::class.java, "notification.db").allowMainThreadQueries().build().notificationDao

    /** Hands a push to ServiceFcm as FCM does; with an image from a worker thread (Glide loads it synchronously). */
    private fun push(title: String, jenis: String, image: String = "") {
        // The body carries HTML markup so tests can tell where it is rendered (the detail shows
        // "Promo Lebaran isi") and where it is kept raw (the big text). notransaksi and idx are
        // the same for every push.
        val data = mapOf("title" to title, "body" to "<b>$title</b> isi", "notransaksi" to "TRX003", "jenis" to jenis, "image" to image, "idx" to "7")
        // Without an image, delivery runs on the calling thread and the helper returns here.
        if (image.isEmpty()) return FirebaseMessagingService.deliver(app, ServiceFcm::class.java, data)
        var error: Throwable? = null
        // Anything the worker throws is captured, so it can be rethrown on the test thread instead
        // of being lost with the thread.
        val worker = Thread { try { FirebaseMessagingService.deliver(app, ServiceFcm::class.java, data) } catch (e: Throwable) { error = e } }
        worker.start()
        // Keeps running main-looper work that the delivery queues while the worker is alive; the
        // 10 ms sleep keeps the loop from spinning.
        while (worker.isAlive) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        error?.let { throw it }
    }

    /**
     * lastOrNull picks the latest post with this title, so a repeated title resolves to the newest
     * one. A missing title fails with a named AssertionError rather than a null error.
     */
    private fun posted(title: String): Notification =
        manager.allNotifications.lastOrNull { it.extras.getCharSequence(Notification.EXTRA_TITLE) == title } ?: throw AssertionError("no notification $title")

    /** Taps the posted notification: a new start of SplashScreen (as after the app was closed). */
    private fun tap(title: String) {
        // Cleared so the splash starts without a location already recorded, as it would after the
        // app was closed.
        AppState.locationReceived = false
        // savedIntent is the intent the notification's PendingIntent would fire; start launches
        // SplashScreen with it.
        start(SplashScreen::class.java, shadowOf(posted(title).contentIntent).savedIntent)
    }

    private fun signIn() {
        // Reads the seed customer PLG001. f uses !!, so a missing field fails at once.
        val p = FirebaseFirestore.getInstance().collection("pelanggan").document("PLG001").get().result
        fun f(key: String) = p.getString(key)!!
        // Arguments follow saveUser's order; the "langitude" key is used as stored.
        SessionManager(app).saveUser(f("alamat"), true, "PLG001", f("email"), f("gender"), f("hp"), f("langitude"), f("latitude"), f("nama"), f("uid"), f("url_image"))
    }

    /** The list of NotifActivity's INFO & PROMO tab. */
    private fun inboxList(screen: NotifActivity): RecyclerView {
        // Tab index 1 is the INFO & PROMO tab. Idling lets the pager attach its fragment before it
        // is looked up.
        screen.findViewById<TabLayout>(ViewIds.tabLayout).getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails unless exactly one InboxFragment is attached.
        return screen.supportFragmentManager.fragments.filterIsInstance<InboxFragment>().single().requireView().findViewById(ViewIds.recyclerView)
    }

    /** The inbox rows as laid out now (the pager's page is measured by hand). */
    private fun rows(list: RecyclerView): Map<String, View> {
        shadowOf(Looper.getMainLooper()).idle()
        // The list is given a fixed 720 x 1200 size, so the RecyclerView lays out its rows and
        // childCount counts them.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 1200)
        // Rows are keyed by title, so a duplicate title keeps only the last row.
        return (0 until list.childCount).map { list.getChildAt(it) }.associateBy { it.findViewById<TextView>(ViewIds.txttitle).text.toString() }
    }

    @Test
    fun pushIsStoredPostedListedAndOpensItsDetail() {
        // Passing an image takes the worker-thread path of push.
        push("Promo Lebaran", "Promo", image)

        val stored = dao().all.single()
        // A new push is stored with status 1, and its body keeps the markup; status 0 later means
        // read.
        assertEquals(listOf("Promo Lebaran", "<b>Promo Lebaran</b> isi", "Promo", image, 1), listOf(stored.title, stored.body, stored.jenis, stored.image, stored.status))
        // The system notification is posted under the database row's id.
        assertNotNull(manager.getNotification(null, stored.id))

        val list = inboxList(start(NotifActivity::class.java))
        // Clicking the row must both mark it read and cancel the system notification, as the next
        // two assertions check.
        rows(list).getValue("Promo Lebaran").findViewById<View>(ViewIds.main_layout).performClick()
        assertEquals(0, dao().findById(stored.id).status)
        assertNull("the system notification is cancelled", manager.getNotification(null, stored.id))

        val detail = nextScreen() as NotifDetail
        assertEquals("Promo Lebaran", detail.supportActionBar!!.title)
        assertEquals("Promo Lebaran isi", detail.findViewById<TextView>(ViewIds.txtlogs).text.toString())
        val picture = detail.findViewById<ImageView>(ViewIds.imageView)
        assertEquals(View.VISIBLE, picture.visibility)
        // The picture loads asynchronously, so the test polls instead of asserting at once.
        waitUntil("the image") { picture.drawable != null }
    }

    @Test
    fun channelStyleAndTargetFollowTheMessage() {
        // An empty data map must leave both the database and the NotificationManager untouched.
        FirebaseMessagingService.deliver(app, ServiceFcm::class.java, emptyMap())
        assertTrue("a message without data is ignored", dao().all.isEmpty() && manager.allNotifications.isEmpty())

        // Each message type maps to its own channel id; every channel must also exist on the
        // manager.
        val channels = mapOf("Order" to "notif001", "News" to "notif002", "Promo" to "notif003", "Chat" to "notif004", "Update" to "notif005", "Lain" to "notif999")
        for ((jenis, channel) in channels) {
            push("Pesan $jenis", jenis)
            val shown = posted("Pesan $jenis")
            assertEquals(channel, shown.channelId)
            assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel(channel))
            // Without an image, the style is BigTextStyle and its big text holds the raw markup.
            assertEquals(Notification.BigTextStyle::class.java.name, shown.extras.getString(Notification.EXTRA_TEMPLATE))
            assertEquals("<b>Pesan $jenis</b> isi", shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
            val target = shadowOf(shown.contentIntent).savedIntent
            // Only "Update" opens a VIEW intent; every other type goes through SplashScreen.
            if (jenis == "Update") assertEquals(Intent.ACTION_VIEW, target.action)
            else assertEquals(SplashScreen::class.java.name, target.component!!.className)
        }
        // Every push is stored, one row per message: six rows here.
        assertEquals(channels.size, dao().all.size)

        // Sent with no "image" key at all, unlike push's empty string; both give BigTextStyle.
        FirebaseMessagingService.deliver(app, ServiceFcm::class.java, mapOf("title" to "Tanpa gambar", "body" to "isi", "notransaksi" to "", "jenis" to "News", "idx" to "8"))
        assertEquals(Notification.BigTextStyle::class.java.name, posted("Tanpa gambar").extras.getString(Notification.EXTRA_TEMPLATE))

        push("Bergambar", "News", image)
        val picture = posted("Bergambar")
        // With an image, the style switches to BigPictureStyle and carries the decoded picture.
        assertEquals(Notification.BigPictureStyle::class.java.name, picture.extras.getString(Notification.EXTRA_TEMPLATE))
        assertNotNull(picture.extras.get(Notification.EXTRA_PICTURE))
    }

    @Test
    fun openingTheAppFromAPushMarksItReadAndOpensNewsOrPromo() {
        // A signed-in session lets SplashScreen go on to the home screen.
        signIn()
        push("Pesanan siap", "Order")
        push("Berita baru", "News")
        val news = dao().all.single { it.jenis == "News" }
        // SplashScreen routes to MainActivity (two outlets here)
        tap("Berita baru")
        // SplashScreen starts MainActivity first and then the detail, in that order.
        val home = nextScreen() as MainActivity
        val detail = nextScreen() as NotifDetail
        assertEquals("Berita baru", detail.supportActionBar!!.title)
        assertEquals(0, dao().findById(news.id).status)
        // The badge counts the Order push, which is still unread; the tapped News push was marked
        // read.
        assertEquals("1", home.findViewById<TextView>(R.id.notif_badge).text.toString())
        // The flag is cleared once the tapped push has been handled.
        assertFalse(AppState.fromNotification)

        // in Bandung (one outlet) SplashScreen routes to SingleOutlet
        setDeviceLocation(-6.9147, 107.6098)
        push("Promo Bandung", "Promo")
        tap("Promo Bandung")
        // With one outlet nearby, the detail follows SingleOutlet instead of MainActivity.
        assertTrue(nextScreen() is SingleOutlet)
        assertEquals("Promo Bandung", (nextScreen() as NotifDetail).supportActionBar!!.title)
        // Still 1 (the first Order push); the Bandung promo was marked read.
        assertEquals(1, dao().countUnread())

        // an order push is marked read but opens no detail
        push("Pesanan dijemput", "Order")
        tap("Pesanan dijemput")
        assertTrue(nextScreen() is SingleOutlet)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).nextStartedActivity)
        // The new Order push raised the count to 2, and the tap brought it back to 1.
        assertEquals(1, dao().countUnread())
    }

    @Test
    fun inboxLeavesOutOrdersMarksReadAndDeletes() {
        push("Pesanan diproses", "Order")
        val empty = inboxList(start(NotifActivity::class.java))
        // noData is a sibling of the list, reached through the list's parent.
        assertEquals(View.VISIBLE, (empty.parent as View).findViewById<View>(ViewIds.noData).visibility)

        push("Info libur", "News")
        push("Halo", "Chat")
        val screen = start(NotifActivity::class.java)
        val list = inboxList(screen)
        // Order pushes are left out of the rows but still count as unread: 3 is order, news and
        // chat.
        assertEquals(setOf("Info libur", "Halo"), rows(list).keys)
        assertEquals(3, dao().countUnread())

        rows(list).getValue("Halo").findViewById<View>(ViewIds.main_layout).performClick()
        assertNull("a chat opens nothing", shadowOf(screen).nextStartedActivity)
        // The chat row opens nothing, yet its click still marks it read.
        assertEquals(2, dao().countUnread())

        val info = dao().all.single { it.title == "Info libur" }
        // Delete removes the row from both the database and the list; the remaining rows keep
        // their insertion order.
        rows(list).getValue("Info libur").findViewById<View>(ViewIds.btnDelete).performClick()
        assertNull(dao().findById(info.id))
        assertEquals(listOf("Pesanan diproses", "Halo"), dao().all.map { it.title })
        assertEquals(setOf("Halo"), rows(list).keys)
    }

    @Test
    fun databaseOfAnotherSchemaIsRefused() {
        // openOrCreateDatabase needs the databases directory to exist.
        val file = app.getDatabasePath("notification.db").also { it.parentFile!!.mkdirs() }
        // The CREATE text has no closing parenthesis, so each case appends either a status column
        // or just ")".
        val table = "CREATE TABLE notification (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `body` TEXT NOT NULL, " +
            "`notransaksi` TEXT NOT NULL, `jenis` TEXT NOT NULL, `image` TEXT NOT NULL, `idx` TEXT NOT NULL, `waktu` TEXT NOT NULL"
        fun write(vararg sql: String) {
            app.deleteDatabase("notification.db")
            // Version 1 makes Room open the file as an existing database instead of creating one.
            SQLiteDatabase.openOrCreateDatabase(file, null).use { db -> sql.forEach { db.execSQL(it) }; db.version = 1 }
        }
        // Room reports a schema it cannot accept by throwing IllegalStateException on first use,
        // so refused only catches that.
        fun refused() = try { dao().countUnread(); false } catch (e: IllegalStateException) { true }
        val master = "CREATE TABLE room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)"

        write("$table, `status` INTEGER NOT NULL)", master, "INSERT INTO room_master_table VALUES(42, 'another')")
        assertTrue("a wrong identity hash", refused())
        write("$table, `status` INTEGER NOT NULL)", master, "INSERT INTO room_master_table VALUES(42, 'f629db91c9640b2ceb7a08ed615b14d6')")
        assertFalse("the legacy hash", refused())
        write("$table)")
        assertTrue("a table without status", refused())
        write("$table, `status` INTEGER NOT NULL)")
        assertFalse("the right layout", refused())
        // After the accepted open with no master table, the file holds the identity hash the
        // current schema uses.
        assertEquals("9e5ac3ef7ae6bd00a534232af0af5ba9",
            SQLiteDatabase.openDatabase(file.path, null, 0).use { db -> db.rawQuery("SELECT identity_hash FROM room_master_table", null).use { it.moveToFirst(); it.getString(0) } })
    }
}
