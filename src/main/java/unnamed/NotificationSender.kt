/*
 * send builds the JSON payload, posts it through the shared ApiService client and returns at once.
 * The answer arrives later on a background callback that only logs it. Nothing is returned or
 * retried, so a caller cannot learn whether delivery succeeded.
 */
package unnamed

import android.util.Log
import com.vellefen.custom.eatorelaundry.Keys
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject

/**
 * Sends a push message in the FCM legacy HTTP form, {"to": "/topics/<to>", "data": {...}}, to the
 * push endpoint of the back end. The data keys are the ones ServiceFcm reads.
 */
object NotificationSender {
    private val jsonType: MediaType = MediaType.get("application/json; charset=utf-8")

    /** The push endpoint, under the back end's base URL. */
    private const val PATH = "fcm/send"

    fun send(to: String?, title: String?, message: String?, id: String?, jenis: String?, image: String?, idx: String?) {
        val data = JSONObject()
        // Each null argument becomes an empty string, so every data key is present; a null title
        // gives "title": "" in the payload.
        data.put("title", title ?: "")
        data.put("body", message ?: "")
        data.put("notransaksi", id ?: "")
        data.put("jenis", jenis ?: "")
        data.put("image", image ?: "")
        data.put("idx", idx ?: "")
        val payload = JSONObject()
        payload.put("to", "/topics/$to")
        payload.put("data", data)

        // PATH is appended directly to Keys.getAPIUrl(), so that base must end with a slash for
        // the two to join into a valid path.
        val request = Request.Builder()
            .url(Keys.getAPIUrl() + PATH)
            .post(RequestBody.create(jsonType, payload.toString()))
            .build()
        // enqueue runs the call on OkHttp's dispatcher threads, so send does not block and can be
        // called from the main thread.
        ApiService.client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e("FCM", "send failed " + e.message)
            }

            override fun onResponse(call: Call, response: Response) {
                Log.e("FCM", "send " + response.code())
                // Closing the response frees its connection; the body is never read.
                response.close()
            }
        })
    }
}
