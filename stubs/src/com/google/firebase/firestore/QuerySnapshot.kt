// Stand-in for Firebase Cloud Firestore's QuerySnapshot: the documents a query matched.
package com.google.firebase.firestore

/**
 * Has no documentChanges, metadata or toObjects, which the real QuerySnapshot offers.
 */
class QuerySnapshot internal constructor(private val snapshots: List<QueryDocumentSnapshot>) : Iterable<QueryDocumentSnapshot> {
    val documents: List<DocumentSnapshot> get() = snapshots

    val isEmpty: Boolean get() = snapshots.isEmpty()

    fun size(): Int = snapshots.size

    override fun iterator(): Iterator<QueryDocumentSnapshot> = snapshots.iterator()
}
