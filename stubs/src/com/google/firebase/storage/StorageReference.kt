// Stand-in for Cloud Storage for Firebase's StorageReference: a path in the stub bucket folder.
package com.google.firebase.storage

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.FileNotFoundException

class StorageReference internal constructor(private val storage: FirebaseStorage, private val path: String) {
    private val file get() = storage.root.resolve(path)

    fun child(pathString: String): StorageReference =
        StorageReference(storage, (path.split('/') + pathString.split('/')).filter { it.isNotEmpty() }.joinToString("/"))

    /** Writes [bytes] to this object's file, replacing what was there. */
    fun putBytes(bytes: ByteArray): UploadTask {
        // Writes synchronously before returning, while the real upload runs in the background and
        // reports progress as it goes.
        val task = try {
            file.parentFile?.mkdirs()
            file.writeBytes(bytes)
            Tasks.forResult(UploadTask.TaskSnapshot(bytes.size.toLong()))
        } catch (e: Exception) {
            Tasks.forException<UploadTask.TaskSnapshot>(e)
        }
        return UploadTask(task)
    }

    /** A file:// URL of the stored bytes; fails when nothing was stored here. */
    val downloadUrl: Task<Uri>
        get() = if (file.isFile) Tasks.forResult(Uri.fromFile(file))
        else Tasks.forException(FileNotFoundException("Object does not exist at location: $path"))
}
