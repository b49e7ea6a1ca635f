// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: the app's service base, plus deliver() that hands it a message.
package com.google.firebase.messaging

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {
    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        /**
         * Hands a data message to the app's [serviceClass] as FCM does: the service is created on [context]'s
         * application, gets onMessageReceived on the calling thread, and is destroyed.
         */
        @JvmStatic
        fun deliver(context: Context, serviceClass: Class<out FirebaseMessagingService>, data: Map<String, String>) {
            val service = serviceClass.getDeclaredConstructor().newInstance()
            service.attachBaseContext(context.applicationContext)
            service.onCreate()
            try {
                // Real FCM calls onMessageReceived on a background thread, so delivering from the
                // main thread behaves differently.
                service.onMessageReceived(RemoteMessage(data))
            } finally {
                service.onDestroy()
            }
        }
    }
}
