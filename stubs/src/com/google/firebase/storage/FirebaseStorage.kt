// Stand-in for Cloud Storage for Firebase: objects are files under <java.io.tmpdir>/stub-storage.
package com.google.firebase.storage

import java.io.File

class FirebaseStorage private constructor() {
    /**
     * Objects live in a local temp folder and are never uploaded to a bucket.
     */
    internal val root = File(System.getProperty("java.io.tmpdir"), "stub-storage")

    /** The bucket's root reference, read as `reference` or `getReference()`. */
    @get:JvmName("reference")
    val reference: StorageReference get() = StorageReference(this, "")

    fun getReference(): StorageReference = reference

    companion object {
        private val instance = FirebaseStorage()

        @JvmStatic
        fun getInstance(): FirebaseStorage = instance
    }
}
