// Stand-in for Firebase Cloud Firestore's CollectionReference.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task

class CollectionReference internal constructor(firestore: FirebaseFirestore, path: String) :
    Query(firestore, path, emptyList()) {

    fun document(documentPath: String): DocumentReference = DocumentReference(firestore, "$path/$documentPath")

    /** Stores [data] (a map or an object) under a new 20-character id. */
    fun add(data: Any): Task<DocumentReference> = firestore.task {
        val id = (1..20).map { ID_CHARS.random() }.joinToString("")
        document(id).also { firestore.write(it.path, FirestoreValues.fields(data)) }
    }

    private companion object {
        const val ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    }
}
