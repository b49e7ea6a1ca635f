// Stand-in for Cloud Storage for Firebase's UploadTask: a finished upload seen through play-services-tasks' Task.
package com.google.firebase.storage

import android.app.Activity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import java.util.concurrent.Executor

/** Listeners run on the main looper, like the real task's. */
class UploadTask internal constructor(private val task: Task<TaskSnapshot>) : Task<UploadTask.TaskSnapshot>() {

    class TaskSnapshot internal constructor(val bytesTransferred: Long)

    fun addOnProgressListener(listener: OnProgressListener<in TaskSnapshot>): UploadTask {
        /**
         * Progress is reported once, after success, with the full byte count, and never on
         * failure; the real task reports progress during the upload.
         */
        task.addOnSuccessListener { listener.onProgress(it) }
        return this
    }

    /**
     * Other Task methods, such as continueWith or addOnCanceledListener, keep play-services-tasks'
     * base versions, which throw UnsupportedOperationException.
     */
    override fun addOnCompleteListener(listener: OnCompleteListener<TaskSnapshot>): UploadTask {
        task.addOnCompleteListener { listener.onComplete(this) }
        return this
    }

    override fun addOnSuccessListener(listener: OnSuccessListener<in TaskSnapshot>): UploadTask = also { task.addOnSuccessListener(listener) }
    override fun addOnSuccessListener(activity: Activity, listener: OnSuccessListener<in TaskSnapshot>): UploadTask = also { task.addOnSuccessListener(activity, listener) }
    override fun addOnSuccessListener(executor: Executor, listener: OnSuccessListener<in TaskSnapshot>): UploadTask = also { task.addOnSuccessListener(executor, listener) }
    override fun addOnFailureListener(listener: OnFailureListener): UploadTask = also { task.addOnFailureListener(listener) }
    override fun addOnFailureListener(activity: Activity, listener: OnFailureListener): UploadTask = also { task.addOnFailureListener(activity, listener) }
    override fun addOnFailureListener(executor: Executor, listener: OnFailureListener): UploadTask = also { task.addOnFailureListener(executor, listener) }
    override fun getException(): Exception? = task.exception
    override fun getResult(): TaskSnapshot = task.result
    override fun <X : Throwable?> getResult(exceptionType: Class<X>): TaskSnapshot = task.getResult(exceptionType)
    override fun isCanceled(): Boolean = task.isCanceled
    override fun isComplete(): Boolean = task.isComplete
    override fun isSuccessful(): Boolean = task.isSuccessful
}
