// Replacement for the laundry's back end (REST): serves ApiService's routes from stubs/data/backend.json and keeps the push messages sent to it.
package stubserver

import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.time.Clock
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Routes (under the base URL that Keys.getAPIUrl() gives the app):
 * - GET  config         the config rows {id, type, key, value}
 * - POST outlet         {"pemilik","lat","long"}: the owner's outlets within the search radius of the
 *                       point, nearest first, with distance, open, available and delivery fee worked out;
 *                       with an empty point (a customer just registered), all the owner's outlets
 * - POST outlet/detail  {"list": JSON array of outlet ids, as a string or an array}: those outlets
 * - POST fcm/send       a push message in FCM legacy form, kept; GET fcm/send lists them
 * Data: backend.json in the folder of system property stub.data.dir (default stubs/data); the outlets'
 * reviews also from the Firestore stand-in (outlet/{id}/review), where the app adds them.
 * Start in-process with start(port) (0 takes a free port) and stop(); or run main(port, dataDir).
 */
object BackendServer {
    private val gson = Gson()
    private val dayNames = listOf("senin", "selasa", "rabu", "kamis", "jumat", "sabtu", "minggu")
    private const val EARTH_RADIUS_KM = 6371.0

    private var server: HttpServer? = null
    private var data = JsonObject()
    private val config = CopyOnWriteArrayList<JsonObject>()
    private val messages = CopyOnWriteArrayList<JsonObject>()
    private var zone: ZoneId = ZoneId.of("Asia/Jakarta")

    /** The time that decides whether an outlet is open now; tests may fix it. */
    @Volatile var clock: Clock = Clock.systemUTC()

    /** Loads the data file afresh and serves it on the port (0: a free one); returns the port. */
    @Synchronized
    fun start(port: Int): Int {
        stop()
        val dir = File(System.getProperty("stub.data.dir", "stubs/data"))
        data = JsonParser().parse(File(dir, "backend.json").readText()).asJsonObject
        zone = ZoneId.of(data.get("timezone")?.asString ?: "Asia/Jakarta")
        config.clear()
        data.getAsJsonArray("config").forEach { config.add(it.asJsonObject.deepCopy()) }
        messages.clear()
        val http = HttpServer.create(InetSocketAddress(port), 0)
        http.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                reply(exchange, 400, envelope("0", e.toString(), JsonArray()))
            }
        }
        http.start()
        server = http
        return http.address.port
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Sets the value of the config row with this key (for example "maintenance" to "true"), or adds it. */
    fun setConfig(key: String, value: String) {
        val row = config.firstOrNull { it.get("key").asString == key }
        if (row != null) {
            row.addProperty("value", value)
        } else {
            val added = JsonObject()
            added.addProperty("id", "CFG" + (config.size + 1))
            added.addProperty("type", "app")
            added.addProperty("key", key)
            added.addProperty("value", value)
            config.add(added)
        }
    }

    /** The push messages received so far, as JSON text, oldest first. */
    fun messages(): List<String> = messages.map { it.toString() }

    /** args: [port (default 8089)] [data folder (default: property stub.data.dir)] */
    @JvmStatic
    fun main(args: Array<String>) {
        args.getOrNull(1)?.let { System.setProperty("stub.data.dir", it) }
        val port = start(args.firstOrNull()?.toInt() ?: 8089)
        println("BackendServer: listening on http://localhost:$port/ (data: ${System.getProperty("stub.data.dir", "stubs/data")})")
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/')
        val method = exchange.requestMethod
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        when {
            path == "config" && method == "GET" -> {
                val rows = JsonArray()
                config.forEach { rows.add(it.deepCopy()) }
                reply(exchange, 200, envelope("1", "success", rows))
            }
            path == "outlet" && method == "POST" -> {
                val request = JsonParser().parse(body).asJsonObject
                val lat = request.get("lat").asString
                val lon = request.get("long").asString
                reply(exchange, 200, envelope("1", "success", outletsNear(request.get("pemilik").asString,
                    lat.takeIf { it.isNotEmpty() }?.toDouble(), lon.takeIf { it.isNotEmpty() }?.toDouble())))
            }
            path == "outlet/detail" && method == "POST" -> {
                val list = JsonParser().parse(body).asJsonObject.get("list")
                val ids = (if (list.isJsonArray) list else JsonParser().parse(list.asString)).asJsonArray.map { it.asString }
                val result = JsonArray()
                outlets().filter { it.get("id").asString in ids }.forEach { result.add(withState(it, null)) }
                reply(exchange, 200, envelope("1", "success", result))
            }
            // Unlike FCM, the message is only stored. Nothing is delivered to any device, and no
            // server key in the Authorization header is checked.
            path == "fcm/send" && method == "POST" -> {
                messages.add(JsonParser().parse(body).asJsonObject)
                val answer = JsonObject()
                // The id is just the count of stored messages, so the first message gets 1. FCM's
                // legacy reply to a device token instead gives success and failure counts and a
                // results array.
                answer.addProperty("message_id", messages.size)
                reply(exchange, 200, answer)
            }
            // FCM has no such route. It reads back the stored messages, as messages() does
            // in-process.
            path == "fcm/send" && method == "GET" -> {
                val answer = JsonObject()
                val list = JsonArray()
                messages.forEach { list.add(it.deepCopy()) }
                answer.add("messages", list)
                reply(exchange, 200, answer)
            }
            else -> reply(exchange, 404, envelope("0", "not found: $method /$path", JsonArray()))
        }
    }

    private fun outlets(): List<JsonObject> = data.getAsJsonArray("outlets").map { it.asJsonObject }

    /** The owner's outlets within the search radius of the point, nearest first; without a point, all of them. */
    private fun outletsNear(owner: String, lat: Double?, lon: Double?): JsonArray {
        val radius = data.get("search_radius_km").asDouble
        val result = JsonArray()
        outlets().filter { it.get("pemilik").asString == owner }
            .map { it to if (lat == null || lon == null) null else distanceKm(lat, lon, it.get("latitude").asString.toDouble(), it.get("langitude").asString.toDouble()) }
            .filter { (_, distance) -> distance == null || distance <= radius }
            .sortedBy { it.second }
            .forEach { result.add(withState(it.first, it.second)) }
        return result
    }

    /** A copy of the outlet with the fields that depend on the point (distance) and on the time. */
    private fun withState(outlet: JsonObject, distance: Double?): JsonObject {
        val out = outlet.deepCopy()
        val now = ZonedDateTime.now(clock.withZone(zone))
        out.addProperty("jarak_sekarang", distance ?: 0.0)

        // Available while the outlet's active period runs.
        val until = outlet.get("aktif_sampai")?.takeUnless { it.isJsonNull }?.asString
        out.addProperty("available", until == null || Instant.parse(until).isAfter(now.toInstant()))

        // Open now: today's hours ["HH:mm", "HH:mm"]; "24:00" closes at midnight, and a closing
        // time before the opening time runs past midnight.
        val today = outlet.getAsJsonObject("jadwal")?.getAsJsonArray(dayNames[now.dayOfWeek.value - 1])
        val opens = today?.get(0)?.asString?.let(::minutes)
        val closes = today?.takeIf { it.size() > 1 }?.get(1)?.asString?.let(::minutes)
        val minute = now.hour * 60 + now.minute
        out.addProperty("open", opens != null && closes != null &&
                if (opens < closes) minute in opens until closes else minute >= opens || minute < closes)
        out.addProperty("isOpen24H", opens == 0 && closes == 24 * 60)

        // Delivery fee: type "2" takes the tariff row whose km range holds the distance (the first
        // row without a point), beyond the last row the last one; "1" is set by the outlet; else free.
        val jenis = outlet.get("ongkir_jenis")?.asString ?: "0"
        val tariffs = outlet.getAsJsonArray("ongkir_tarif")?.map { it.asJsonObject } ?: emptyList()
        val tariff = if (distance == null) tariffs.firstOrNull() else tariffs.lastOrNull {
            distance >= it.get("km_awal").asString.toDouble() && distance <= it.get("km_akhir").asString.toDouble()
        } ?: tariffs.lastOrNull()
        val fee = if (jenis == "2") tariff?.get("harga")?.asString ?: "0" else "0"
        out.addProperty("biaya_ongkir", fee)
        out.addProperty("free_ongkir", jenis != "1" && fee == "0")

        // Promo preview from the first two promos; rating from the reviews: the data file's and those
        // that the app has added to the Firestore stand-in's outlet/{id}/review.
        val promos = outlet.getAsJsonArray("promo")?.map { it.asJsonObject } ?: emptyList()
        out.addProperty("isPromo", promos.isNotEmpty())
        out.addProperty("preview_promo1", promos.getOrNull(0)?.get("nama")?.asString ?: "")
        out.addProperty("preview_promo2", promos.getOrNull(1)?.get("nama")?.asString ?: "")
        val reviews = out.getAsJsonArray("review") ?: JsonArray().also { out.add("review", it) }
        FirebaseFirestore.getInstance().collection("outlet").document(outlet.get("id").asString).collection("review").snapshot()
            .forEach { review -> reviews.add(gson.toJsonTree(review.data).asJsonObject.apply { addProperty("id", review.id) }) }
        val ratings = reviews.map { it.asJsonObject.get("rating").asDouble }
        out.addProperty("total_rating", if (ratings.isEmpty()) 0.0 else ratings.average())
        out.addProperty("total_review", ratings.size)
        return out
    }

    private fun minutes(time: String): Int? {
        val parts = time.split(":")
        if (parts.size != 2) return null
        val hours = parts[0].trim().toIntOrNull() ?: return null
        val mins = parts[1].trim().toIntOrNull() ?: return null
        return hours * 60 + mins
    }

    /** Great-circle distance in km (haversine). */
    private fun distanceKm(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2).pow(2)
        return 2 * EARTH_RADIUS_KM * asin(sqrt(a))
    }

    private fun envelope(value: String, message: String, result: JsonArray): JsonObject {
        val answer = JsonObject()
        answer.addProperty("value", value)
        answer.addProperty("message", message)
        answer.add("result", result)
        return answer
    }

    private fun reply(exchange: HttpExchange, status: Int, body: JsonElement) {
        val bytes = gson.toJson(body).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
