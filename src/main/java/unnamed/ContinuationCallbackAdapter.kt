package unnamed

/**
 * Each callback resumes the continuation, so exactly one of them may fire per call.
 */
class ContinuationCallbackAdapter(
    @JvmField val continuation: ResultContinuation<Any?>,
) : ApiCallback<Any?> {
    override fun onFailure(call: ApiCall<Any?>, throwable: Throwable) {
        continuation.resumeWith(Result.failure(throwable))
    }

    override fun onResponse(call: ApiCall<Any?>, response: ApiResponse<Any?>) {
        continuation.resumeWith(Result.success(response))
    }
}
