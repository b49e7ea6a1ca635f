// Stand-in for Firebase Cloud Firestore's DocumentReference.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DocumentReference internal constructor(private val firestore: FirebaseFirestore, internal val path: String) {
    val id: String get() = path.substringAfterLast('/')

    fun collection(collectionPath: String): CollectionReference = CollectionReference(firestore, "$path/$collectionPath")

    fun get(): Task<DocumentSnapshot> = firestore.task(::snapshot)

    fun set(data: Any): Task<Void> = firestore.task { firestore.write(path, FirestoreValues.fields(data)); null }

    /** Sets the given fields, as field/value pairs; fails with NOT_FOUND when the document does not exist. */
    fun update(field: String, value: Any?, vararg moreFieldsAndValues: Any?): Task<Void> {
        firestore.failure?.let { return Tasks.forException(FirebaseFirestoreException(it)) }
        synchronized(firestore) {
            val current = firestore.read(path)
                ?: return Tasks.forException(FirebaseFirestoreException("NOT_FOUND: No document to update: $path"))
            // A dotted field name is stored as one literal top-level key here, whereas Firestore's
            // update reads it as a path into nested maps.
            val updated = LinkedHashMap(current)
            updated[field] = FirestoreValues.normalize(value)
            for (i in moreFieldsAndValues.indices step 2) {
                updated[moreFieldsAndValues[i] as String] = FirestoreValues.normalize(moreFieldsAndValues[i + 1])
            }
            firestore.write(path, updated)
        }
        return Tasks.forResult(null)
    }

    fun delete(): Task<Void> = firestore.task { firestore.write(path, null); null }

    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration =
        firestore.listen({ docPath, _, _ -> docPath == path }, ::snapshot, listener)

    private fun snapshot() = DocumentSnapshot(id, firestore.read(path))
}
