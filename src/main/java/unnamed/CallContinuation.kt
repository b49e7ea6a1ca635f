/*
 * Adapts a Retrofit callback to resume a continuation: a successful response resumes with its
 * body, a non-success status with HttpException, and a failure with the thrown error.
 */
package unnamed

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class CallContinuation(
    @JvmField val continuation: ResultContinuation<Any?>
) : Callback<Any?> {
    override fun onFailure(call: Call<Any?>, t: Throwable) {
        // 请求失败，以异常恢复协程
        continuation.resumeWith(Result.failure(t))
    }

    override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
        // 请求成功，返回body
        if (response.isSuccessful()) {
            continuation.resumeWith(Result.success(response.body()))
        } else {
            // 响应不成功，以HttpException恢复协程
            continuation.resumeWith(Result.failure(HttpException(response)))
        }
    }
}
