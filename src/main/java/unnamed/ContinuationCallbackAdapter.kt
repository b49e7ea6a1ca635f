package unnamed

/**
 * Each callback resumes the continuation, so exactly one of them may fire per call.
 */
class ContinuationCallbackAdapter(
    @JvmField val continuation: ResultContinuation<Any?>,
) : ApiCallback {
    override fun onFailure(call: ApiCall, throwable: Throwable) {
        continuation.resumeWith(Result.failure(throwable))
    }

    override fun onSuccess(call: ApiCall, response: ApiResponse) {
        continuation.resumeWith(Result.success(response))
    }
}
