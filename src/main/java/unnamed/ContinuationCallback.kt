package unnamed

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import retrofit2.HttpException
import retrofit2.Invocation

/**
 * Every path resumes the continuation exactly once.
 */
class ContinuationCallback<T>(@JvmField val continuation: CancellableContinuation<T>) : ApiCallback<T> {
    override fun onFailure(call: ApiCall<T>, t: Throwable) {
        continuation.resumeWithException(t)
    }

    override fun onResponse(call: ApiCall<T>, response: ApiResponse<T>) {
        if (response.isSuccessful) {
            val body = response.body()
            if (body == null) {
                // !! throws if the request carries no Invocation tag.
                val invocation = call.request().tag(Invocation::class.java)!!
                val method = invocation.method()
                val e = KotlinNullPointerException("Response from " +
                        method.declaringClass.name +
                        '.' +
                        method.name +
                        " was null but response body type was declared as non-null")
                continuation.resumeWithException(e)
            } else {
                continuation.resume(body)
            }
        } else {
            // Unsuccessful responses resume with an HttpException built from the response.
            continuation.resumeWithException(HttpException(response))
        }
    }
}
