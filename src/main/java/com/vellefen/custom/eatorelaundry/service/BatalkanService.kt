/*
 * Runs as a foreground service whose work is to react when the app's task is removed. If the
 * current order in AppState is still "Pending", it marks that Firestore transaction as cancelled
 * by the customer and sends a notice to the outlet's topic. It enters the foreground in onCreate
 * with a minimal notification, and it stops on the stop action, once the cancel write completes,
 * or at once when no order is pending.
 */
package com.vellefen.custom.eatorelaundry.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.firestore.FirebaseFirestore
import unnamed.AppState
import unnamed.NotificationSender

class BatalkanService: Service() {
    /**
     * The intent action that makes onStartCommand leave the foreground and stop.
     */
    val stopAction = "ACTION_STOP_FOREGROUND_SERVICE"

    override fun onCreate() {
        super.onCreate()

        // Below Android 8 the id stays empty; NotificationCompat ignores the channel id on those
        // versions.
        var channelId = ""

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = "my_service"
            // IMPORTANCE_NONE and VISIBILITY_SECRET keep the foreground notification out of sight,
            // including on the lock screen.
            val service_channel = NotificationChannel(channelId,"My Background Service",NotificationManager.IMPORTANCE_NONE)
            service_channel.lightColor = Color.BLUE
            service_channel.lockscreenVisibility = Notification.VISIBILITY_SECRET
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(service_channel)
        }
        val builder: NotificationCompat.Builder = NotificationCompat.Builder(this, channelId).apply {
            setOngoing(false)
            setPriority(Notification.PRIORITY_MIN)
            setCategory(Notification.CATEGORY_SERVICE)
        }

        // Called in onCreate, so the service is in the foreground as soon as it exists, before any
        // start command is handled.
        startForeground(101, builder.build())
    }

    /**
     * The service cannot be bound; it only runs when started.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.e("BatalkanService","Service Destroyed")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.e("BatalkanService","Service Started")
        // A null intent or any other action only logs, and the service keeps running.
        if (intent != null && intent.action == stopAction) {
            Log.e("BatalkanService","Stop foreground service.")

            // Stop foreground service and remove the notification.
            stopForeground(true)
            // Stop the foreground service.
            stopSelf()
        }
        // After the process is killed, the system does not recreate the service unless a new start
        // intent arrives.
        return START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        val currentStatus = AppState.orderStatus

        // Only the exact status "Pending" triggers the cancel; any other value stops the service
        // at once.
        if (currentStatus == "Pending") {
            val transaksi = FirebaseFirestore.getInstance().collection("transaksi")
            // A single update writes all four cancellation fields, with the canceller shown as
            // Customer.
            transaksi.document(AppState.orderId)
                .update(
                    "status_pengerjaan", "Dibatalkan",
                    "dibatalkan", "",
                    "dibatalkan_nama", "Customer",
                    "alasan_dibatalkan", "dibatalkan oleh pelanggan"
                )
                .addOnSuccessListener {
                    val title = "[" + AppState.selectedPesanan.no_nota + "] Pesanan Dibatalakan"
                    val orderMsg = "Pesanan Dibatalkan oleh " + AppState.userName + ". Mungkin terlalu lama menunggu konfirmasi dari outlet!!"
                    val outletTopic = AppState.outletId
                    val orderId = AppState.orderId

                    // The message is sent to the outlet's topic with type "Order", so it
                    // lands on the notif001 channel on the receiving side.
                    NotificationSender.send(outletTopic, title, orderMsg, orderId, "Order", "", "0")
                    Log.e("destroy ---> ", AppState.selectedPesanan.no_nota)
                    Log.e("destroy ---> ", AppState.outletName)
                    Log.e("destroy ---> ", AppState.outletId)
                    Log.e("destroy ---> ", AppState.orderId)
                    // Removes the foreground notification once the cancel is saved; the stop
                    // itself happens in the completion listener.
                    stopForeground(true)
                }
                .addOnFailureListener {
                    Log.e("BatalkanService", "Cancel not saved", it)
                }
                // The service, and so the process, is kept until the update has completed.
                .addOnCompleteListener { stopSelf() }
        } else {
            stopSelf()
        }
    }
}
