package unnamed

import retrofit2.HttpException

class CallContinuation(
    @JvmField val continuation: ResultContinuation
) : ResultCallback {
    override fun onFailure(call: Call, t: Throwable) {
        // 请求失败，以异常恢复协程
        continuation.resumeWith(FailedResult(t))
    }

    override fun onResponse(call: Call, result: ApiResponse) {
        // 请求成功，返回body
        if (result.isSuccessful()) {
            // An unsuccessful response resumes with HttpException instead, so its body is never
            // delivered.
            continuation.resumeWith(result.body)
        } else {
            // 响应不成功，以HttpException恢复协程
            continuation.resumeWith(FailedResult(HttpException(result)))
        }
    }
}
