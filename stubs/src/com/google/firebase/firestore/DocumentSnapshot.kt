// Stand-in for Firebase Cloud Firestore's DocumentSnapshot and QueryDocumentSnapshot.
package com.google.firebase.firestore

import com.google.firebase.Timestamp

/**
 * Has no reference or metadata such as isFromCache, unlike the real snapshot.
 */
open class DocumentSnapshot internal constructor(val id: String, private val fields: Map<String, Any?>?) {
    fun exists(): Boolean = fields != null

    /** A copy of the document's fields, or null when it does not exist. */
    val data: Map<String, Any?>? get() = fields?.let { FirestoreValues.fields(it) }

    /** The value at [field]; a dotted path reads inside maps. */
    fun get(field: String): Any? =
        FirestoreValues.normalize(field.split('.').fold(fields as Any?) { value, key -> (value as? Map<*, *>)?.get(key) })

    fun getString(field: String): String? = get(field) as String?

    fun getTimestamp(field: String): Timestamp? = get(field) as Timestamp?

    /** Maps the fields onto a new [valueType] (built with its no-argument constructor) by field name. */
    open fun <T> toObject(valueType: Class<T>): T? = fields?.let { FirestoreValues.toObject(it, valueType) }
}

class QueryDocumentSnapshot internal constructor(id: String, fields: Map<String, Any?>) : DocumentSnapshot(id, fields) {
    override fun <T> toObject(valueType: Class<T>): T = super.toObject(valueType)!!
}
