// Stand-in for Firebase Cloud Messaging's RemoteMessage: a data message.
package com.google.firebase.messaging

/**
 * Holds only the data payload; the real message also carries sender, message id and notification.
 */
class RemoteMessage(val data: Map<String, String>)
