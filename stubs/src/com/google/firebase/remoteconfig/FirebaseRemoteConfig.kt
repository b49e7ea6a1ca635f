// Stand-in for Firebase Remote Config: in-app defaults plus values "fetched" from <stub.data.dir>/remote-config.json.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.gson.JsonParser
import java.io.File

/** A key reads the activated fetched value, else the default; fetch takes the file's values, activate makes them current. */
class FirebaseRemoteConfig private constructor() {
    private val defaults = HashMap<String, String>()
    private var fetched: Map<String, String>? = null
    private var active: Map<String, String> = emptyMap()

    /**
     * The settings are dropped, so a minimum fetch interval set through them has no effect.
     */
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> = Tasks.forResult(null)

    @Synchronized
    fun setDefaultsAsync(defaults: Map<String, Any>): Task<Void> {
        this.defaults.clear()
        defaults.forEach { (key, value) -> this.defaults[key] = value.toString() }
        return Tasks.forResult(null)
    }

    /** Reads the config file; without the file there is nothing new to fetch. */
    @Synchronized
    fun fetch(minimumFetchIntervalInSeconds: Long): Task<Void> {
        // The interval argument is ignored and every fetch rereads the file, whereas the real
        // fetch within the interval returns cached values without a network request.
        val file = File(System.getProperty("stub.data.dir", "stubs/data"), "remote-config.json")
        return try {
            fetched = if (!file.isFile) emptyMap() else JsonParser().parse(file.readText()).asJsonObject.entrySet()
                .associate { (key, value) -> key to if (value.isJsonPrimitive) value.asString else value.toString() }
            Tasks.forResult(null)
        } catch (e: Exception) {
            Tasks.forException(e)
        }
    }

    /** True when fetched values replaced the active ones. */
    @Synchronized
    fun activate(): Task<Boolean> {
        val values = fetched ?: return Tasks.forResult(false)
        fetched = null
        val changed = values != active
        active = values
        return Tasks.forResult(changed)
    }

    fun fetchAndActivate(): Task<Boolean> {
        val fetch = fetch(0)
        return if (fetch.isSuccessful) activate() else Tasks.forException(fetch.exception!!)
    }

    @Synchronized
    private fun value(key: String): String? = active[key] ?: defaults[key]

    /** Like Remote Config, "1", "true", "t", "yes", "y" and "on" read as true. */
    fun getBoolean(key: String): Boolean = value(key)?.lowercase() in setOf("1", "true", "t", "yes", "y", "on")

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
