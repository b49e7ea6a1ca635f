/*
 * Adapts a Retrofit Callback to a continuation: a failed call resumes it with the throwable as
 * failure, and any received response resumes it as success.
 */
package unnamed

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ContinuationCallbackAdapter(
    @JvmField val continuation: ResultContinuation<Any?>,
) : Callback<Any?> {
    override fun onFailure(call: Call<Any?>, throwable: Throwable) {
        continuation.resumeWith(Result.failure(throwable))
    }

    override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
        continuation.resumeWith(Result.success(response))
    }
}
