// Stand-in for Firebase Cloud Firestore's Query: field filters over one collection of the in-memory store.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val path: String,
    private val filters: List<(Map<String, Any?>) -> Boolean>
) {
    fun whereEqualTo(field: String, value: Any?): Query {
        val wanted = FirestoreValues.normalize(value)
        return where { data -> data.containsKey(field) && FirestoreValues.same(data[field], wanted) }
    }

    /** Like Firestore, an inequality only matches fields holding a value of the same kind (number, text, time...). */
    fun whereLessThanOrEqualTo(field: String, value: Any): Query {
        val bound = FirestoreValues.normalize(value)
        return where { data -> FirestoreValues.compare(data[field], bound)?.let { it <= 0 } ?: false }
    }

    fun get(): Task<QuerySnapshot> = firestore.task(::snapshot)

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration =
        firestore.listen({ docPath, before, after ->
            docPath.substringBeforeLast('/') == path && (before?.let(::matches) == true || after?.let(::matches) == true)
        }, ::snapshot, listener)

    /**
     * Filters combine freely here; the real service can refuse a combination without a composite
     * index with FAILED_PRECONDITION.
     */
    private fun where(filter: (Map<String, Any?>) -> Boolean) = Query(firestore, path, filters + filter)

    private fun matches(data: Map<String, Any?>) = filters.all { it(data) }

    /** The matching documents now; the back end stand-in reads them so, as the server, past the client's [FirebaseFirestore.failure]. */
    internal fun snapshot() = QuerySnapshot(firestore.select(path, ::matches))
}
