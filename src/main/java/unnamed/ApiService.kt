/*
 * call() builds a fresh Retrofit around the shared OkHttpClient each time. String request bodies
 * pass through jsonStringConverter before Gson, because Retrofit asks converter factories in the
 * order they were added and the first one to return a converter wins. Callers enqueue the returned
 * Call and receive the answer through a Callback on the main looper.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import com.vellefen.custom.eatorelaundry.Keys
import java.lang.reflect.Type
import java.util.concurrent.Executor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The back end's REST API. The JSON request strings are sent as they are, as the request body.
 */
interface ApiService {

    /**
     * Callers read the answer with response.body(), which Retrofit leaves null on a non-2xx
     * response.
     */
    @GET("config")
    fun getConfig(): Call<ConfigApi?>

    /** json: {"pemilik": owner id, "lat", "long"}; answers the owner's outlets near the point. */
    @POST("outlet")
    fun getOutlet(@Body json: String): Call<OutletApi?>

    /** json: {"list": a JSON array of outlet ids, as a string}; answers those outlets. */
    @POST("outlet/detail")
    fun getDetailOutlet(@Body json: String): Call<OutletApi?>

    companion object {
        /** One client for every call, so connections and threads are shared. */
        val client: OkHttpClient = OkHttpClient()

        // Parsed once, when the companion loads; MediaType.get throws on a malformed string.
        private val jsonType: MediaType = MediaType.get("application/json; charset=utf-8")

        /** Sends a String body as the JSON text it holds, not as a quoted JSON string. */
        private val jsonStringConverter = object : Converter.Factory() {
            override fun requestBodyConverter(
                type: Type,
                parameterAnnotations: Array<Annotation>,
                methodAnnotations: Array<Annotation>,
                retrofit: Retrofit
            ): Converter<*, RequestBody>? =
                if (type == String::class.java) Converter<String, RequestBody> { RequestBody.create(jsonType, it) } else null
        }

        /** Answers are handed to the callbacks on the main thread, as Retrofit does on a device. */
        private val mainThread = Executor { command -> Handler(Looper.getMainLooper()).post(command) }

        /** The base URL is read on every call, so a changed setting takes effect at once. */
        fun call(): ApiService = Retrofit.Builder()
            .baseUrl(Keys.getAPIUrl())
            .client(client)
            .callbackExecutor(mainThread)
            .addConverterFactory(jsonStringConverter)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
