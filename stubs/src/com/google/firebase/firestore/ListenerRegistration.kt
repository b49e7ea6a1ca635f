// Stand-in for Firebase Cloud Firestore's ListenerRegistration.
package com.google.firebase.firestore

interface ListenerRegistration {
    fun remove()
}
