// Stand-in for Cloud Storage for Firebase's OnProgressListener.
package com.google.firebase.storage

fun interface OnProgressListener<ProgressT> {
    fun onProgress(snapshot: ProgressT)
}
