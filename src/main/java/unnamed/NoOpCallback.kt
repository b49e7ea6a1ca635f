package unnamed

/**
 * Callback for a request whose answer is not used (MainActivity's outlet details request).
 */
class NoOpCallback : ApiCallback<OutletApi?> {
    override fun onFailure(call: ApiCall<OutletApi?>, t: Throwable) {
    }

    override fun onResponse(call: ApiCall<OutletApi?>, response: ApiResponse<OutletApi?>) {
    }
}
