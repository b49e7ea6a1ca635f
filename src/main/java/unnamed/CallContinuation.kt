package unnamed

import retrofit2.HttpException

class CallContinuation(
    @JvmField val continuation: ResultContinuation<Any?>
) : ApiCallback<Any?> {
    override fun onFailure(call: ApiCall<Any?>, t: Throwable) {
        // 请求失败，以异常恢复协程
        continuation.resumeWith(Result.failure(t))
    }

    override fun onResponse(call: ApiCall<Any?>, result: ApiResponse<Any?>) {
        // 请求成功，返回body
        if (result.isSuccessful()) {
            // An unsuccessful response resumes with HttpException instead, so its body is never
            // delivered.
            continuation.resumeWith(Result.success(result.body()))
        } else {
            // 响应不成功，以HttpException恢复协程
            continuation.resumeWith(Result.failure(HttpException(result)))
        }
    }
}
