// Stand-in for Firebase Cloud Firestore's EventListener (snapshot listener callback).
package com.google.firebase.firestore

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}
