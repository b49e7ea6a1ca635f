/*
 * Both handlers are empty, so failures and responses alike are dropped without logging and without
 * reading the body.
 */
package unnamed

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Callback for a request whose answer is not used (MainActivity's outlet details request).
 */
class NoOpCallback : Callback<OutletApi?> {
    override fun onFailure(call: Call<OutletApi?>, t: Throwable) {
    }

    override fun onResponse(call: Call<OutletApi?>, response: Response<OutletApi?>) {
    }
}
