/*
 * Handles each incoming data message by saving its fields as a new notification row, reading back
 * the highest row id, and posting a system notification keyed by that id. The message type picks
 * the notification channel and decides whether a tap opens the store listing or the app's splash
 * screen. Values that the app reads on launch are left in AppState. When an image URL is present,
 * Glide loads the bitmap synchronously and the notification uses a big-picture style; otherwise it
 * uses big text.
 */
package com.vellefen.custom.eatorelaundry.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationCompat.BigPictureStyle
import androidx.core.app.NotificationCompat.BigTextStyle
import androidx.core.app.NotificationManagerCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.FutureTarget
import com.vellefen.custom.eatorelaundry.R
import com.vellefen.custom.eatorelaundry.SplashScreen
import com.vellefen.custom.eatorelaundry.database.dbApp
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import unnamed.AppState
import unnamed.DatabaseFactory
import unnamed.NotificationEntity

class ServiceFcm : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        var title: String?
        var body: String?
        var jenis: String?
        var image: String?

        val data = remoteMessage.data

        // A message with an empty data map is neither stored nor shown.
        if (remoteMessage.data.isEmpty()) return
        Log.e("FCM", "Data Payload: " + remoteMessage.data)

        val model = NotificationEntity()
        model.title = data["title"]
        model.body = data["body"]
        model.notransaksi = data["notransaksi"]
        model.jenis = data["jenis"]
        // A message without an image key is stored and shown as one with a blank image.
        model.image = data["image"] ?: ""
        model.idx = data["idx"]
        val currentTime = Date()
        // Day/month/year with a 24-hour clock, formatted in Locale.US so the digits do not depend
        // on the device locale.
        val tanggal = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(currentTime)
        model.waktu = tanggal
        model.status = 1
        // A new database is built for every message and closed once the new row's id is read.
        // Main-thread queries are allowed because the insert below runs synchronously in this
        // callback.
        val dbBuilder = DatabaseFactory.databaseBuilder(applicationContext, dbApp::class.java, "notification.db")
        dbBuilder.allowMainThreadQueries = true
        val db = dbBuilder.build()
        val insertedId: String
        val notificationDao = db.notificationDao
        val models = arrayOf(model)
        // The insert below follows the same order as dbApp expects: the suspending-transaction
        // check, then begin, mark successful and end.
        notificationDao.database.assertNotSuspendingTransaction()
        notificationDao.database.beginTransaction()
        try {
            val adapter = notificationDao.insertionAdapter
            val statement = adapter.acquire()
            var index = 0
            // The loop runs once, for the single model. On failure, the statement is released
            // before the exception is rethrown, so it goes back to the adapter on both paths.
            while (index < 1) {
                try {
                    adapter.bind(statement, models[index])
                    statement.delegate.executeInsert()
                    index++
                } catch (e: Throwable) {
                    adapter.release(statement)
                    throw e
                }
            }
            adapter.release(statement)
            // Reached only when the insert did not throw. endTransaction in the finally block then
            // commits, and on any exception it ends the transaction without the success mark,
            // which rolls the insert back.
            notificationDao.database.setTransactionSuccessful()
        } finally {
            notificationDao.database.endTransaction()
        }
        title = data["title"]
        body = data["body"]
        jenis = data["jenis"]
        image = data["image"] ?: ""
        // The id of the row just inserted (the highest, as ids only grow) becomes the notification
        // id and AppState.notifId, the row that opening the app marks read and shows.
        insertedId = db.notificationDao.all.maxOf { it.id }.toString()
        DatabaseFactory.close(db)

        val map = HashMap<String, String>()
        // Types match exactly and are case-sensitive. For example, "Promo" uses channel notif003,
        // while "promo", null or any unlisted type falls to notif999.
        when {
            jenis == "Order" -> {
                map["id"] = "notif001"
                map["nama"] = "Notifikasi Order"
            }
            jenis == "News" -> {
                map["id"] = "notif002"
                map["nama"] = "Notifikasi Berita"
            }
            jenis == "Promo" -> {
                map["id"] = "notif003"
                map["nama"] = "Notifikasi Promosi"
            }
            jenis == "Chat" -> {
                map["id"] = "notif004"
                map["nama"] = "Notifikasi Livechat"
            }
            jenis == "Update" -> {
                map["id"] = "notif005"
                map["nama"] = "Notifikasi Updates"
            }
            else -> {
                map["id"] = "notif999"
                map["nama"] = "Notifikasi Unknown"
            }
        }


        // Every branch above sets both id and nama, so the non-null assertions on map cannot fail.
        val builder = NotificationCompat.Builder(this, map["id"]!!)
        builder.setSmallIcon(R.drawable.email)
        builder.setContentTitle(title)
        builder.setContentText(body)
        builder.setAutoCancel(true)
        builder.setChannelId(map["id"]!!)
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT)
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        // notifType is cleared here. Only the non-Update branch below sets it to the message type,
        // so for Update it stays empty.
        AppState.apply {
            fromNotification = true
            notifId = insertedId
            notifType = ""
        }

        // From Android 12 a PendingIntent must say whether it is mutable.
        val pendingFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE else 0
        // Update messages open an external ACTION_VIEW intent for the store listing instead of the
        // app.
        if (jenis == "Update") {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.example.shopapp")
            )
            val pending = PendingIntent.getActivity(this, 0, intent, pendingFlags)
            builder.setContentIntent(pending)
        } else {
            val intent = Intent(applicationContext, SplashScreen::class.java)
            // CLEAR_TOP makes a tap return to an existing splash screen in the task, clearing the
            // activities above it, rather than stacking another instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            val pending = PendingIntent.getActivity(this, 0, intent, pendingFlags)
            builder.setContentIntent(pending)
            AppState.notifType = jenis
            AppState.notificationBody = body
        }

        // A blank or missing image selects the big-text style instead.
        if (image.trim().isNotEmpty()) {

            // load the image as a bitmap synchronously at its original size
            val requestManager = Glide.with(applicationContext)
            val requestBuilder = requestManager.asBitmap()
                .load(image)
            val futureTarget: FutureTarget<Bitmap> = requestBuilder.submit()
            // Blocks until Glide has loaded the bitmap. If the load fails, get throws and the
            // exception leaves onMessageReceived, so the row stays stored but no notification is
            // posted.
            val myBitmap = futureTarget.get()
            builder.setLargeIcon(myBitmap)

            val bigPicStyle = BigPictureStyle()
            bigPicStyle.bigPicture(myBitmap)
            // A null big large icon hides the large icon while the notification is expanded.
            bigPicStyle.bigLargeIcon(null)

            builder.setStyle(bigPicStyle)

        } else {
            val bigTextStyleNotif = BigTextStyle()
            bigTextStyleNotif.bigText(body)
            builder.setStyle(bigTextStyleNotif)
        }


        // Channels exist only from Android 8. Creating one with an id that already exists does not
        // make a duplicate; only its name and description are updated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = this.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val channel = NotificationChannel(map["id"]!!, map["nama"]!!, NotificationManager.IMPORTANCE_DEFAULT)
            channel.description = map["nama"]!!
            channel.setShowBadge(true)
            notificationManager.createNotificationChannel(channel)
        }

        val notif = NotificationManagerCompat.from(this)
        // The row id becomes the notification id; for example, row 42 posts notification 42. Each
        // stored message therefore gets its own notification instead of replacing the previous
        // one.
        val notificationId = Integer.parseInt(insertedId)
        val notification = builder.build()
        notif.notify(null, notificationId, notification)
    }

    override fun onNewToken(token: String) {
        // The new token is only logged here; nothing else is done with it.
        Log.d("FCM", "Refreshed token: $token")
    }
}
