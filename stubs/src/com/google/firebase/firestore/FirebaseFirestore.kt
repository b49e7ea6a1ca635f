// Stand-in for Firebase Cloud Firestore: an in-memory document store seeded from <stub.data.dir>/firestore-seed.json.
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File

/**
 * Documents are kept by their full path ("pelanggan/PLG001/langganan/LGN001") with normalized field values
 * (String, Long, Double, Boolean, Timestamp, lists and maps of these). Writes apply at once; snapshot
 * listeners get their snapshots posted to the main looper, as the real SDK delivers them.
 */
class FirebaseFirestore private constructor() {
    /**
     * Held only in process memory, so nothing survives a restart, whereas the real SDK keeps an
     * on-disk cache and syncs with the server.
     */
    private val documents = HashMap<String, Map<String, Any?>>()
    private val listeners = ArrayList<SnapshotListener<*>>()

    /**
     * Test hook: while set, every read and write fails with this message and each listener that fires gets it
     * as its error, as when the client is offline or the security rules refuse.
     */
    @Volatile
    var failure: String? = null

    /** Runs [work] and gives its result, or a failed task while [failure] is set. */
    internal fun <T> task(work: () -> T?): Task<T> =
        failure?.let { Tasks.forException<T>(FirebaseFirestoreException(it)) } ?: Tasks.forResult<T>(work())

    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, collectionPath)

    @Synchronized
    internal fun read(path: String): Map<String, Any?>? = documents[path]

    /** Documents directly under [collectionPath] that pass [filter], ordered by id as Firestore returns them. */
    @Synchronized
    internal fun select(collectionPath: String, filter: (Map<String, Any?>) -> Boolean): List<QueryDocumentSnapshot> =
        documents.filterKeys { it.substringBeforeLast('/') == collectionPath }
            .filterValues(filter).toSortedMap()
            .map { (path, data) -> QueryDocumentSnapshot(path.substringAfterLast('/'), data) }

    /** Stores [data] at [path] (null deletes) and notifies every listener whose result it touches. */
    @Synchronized
    internal fun write(path: String, data: Map<String, Any?>?) {
        val before = documents[path]
        if (data == null) documents.remove(path) else documents[path] = data
        listeners.filter { it.affectedBy(path, before, data) }.forEach { it.fire() }
    }

    @Synchronized
    internal fun <T> listen(
        affectedBy: (String, Map<String, Any?>?, Map<String, Any?>?) -> Boolean,
        snapshot: () -> T,
        listener: EventListener<T>
    ): ListenerRegistration = SnapshotListener(this, affectedBy, snapshot, listener).also {
        listeners.add(it)
        it.fire()
    }

    @Synchronized
    internal fun unlisten(registration: SnapshotListener<*>) {
        listeners.remove(registration)
    }

    @Synchronized
    private fun load() {
        listeners.forEach { it.active = false }
        listeners.clear()
        documents.clear()
        failure = null
        val file = File(System.getProperty("stub.data.dir", "stubs/data"), "firestore-seed.json")
        if (!file.isFile) {
            Log.w("FirebaseFirestore", "no seed at ${file.absolutePath}, starting empty")
            return
        }
        for ((path, fields) in FirestoreValues.readSeed(file)) documents[path] = fields
    }

    companion object {
        private var instance: FirebaseFirestore? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseFirestore = instance ?: FirebaseFirestore().also {
            it.load()
            instance = it
        }

        /** Test hook: drops every document and listener and loads the seed file again. */
        @JvmStatic
        fun reset() = getInstance().load()
    }
}

/** One registered snapshot listener: [fire] takes the current snapshot and posts it to the main looper. */
internal class SnapshotListener<T>(
    private val firestore: FirebaseFirestore,
    val affectedBy: (String, Map<String, Any?>?, Map<String, Any?>?) -> Boolean,
    private val snapshot: () -> T,
    private val listener: EventListener<T>
) : ListenerRegistration {
    @Volatile
    var active = true

    fun fire() {
        // While failure is set, each firing hands the listener the error but leaves it registered,
        // so later writes fire it again; a real listener gets no further events after an error.
        val error = firestore.failure?.let(::FirebaseFirestoreException)
        val value = if (error == null) snapshot() else null
        Handler(Looper.getMainLooper()).post { if (active) listener.onEvent(value, error) }
    }

    override fun remove() {
        active = false
        firestore.unlisten(this)
    }
}
