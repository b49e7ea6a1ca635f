/*
 * Sets up each case: a stub back end on an OS-chosen port, whose URL reaches the app through a
 * system property that the keys library reads. It also resets Firestore, the sign-in state and the
 * offline geocoder flag, grants location permission and places a fresh GPS fix. After each case it
 * waits until no HTTP call is still running. Its helpers drive the Robolectric main looper by
 * hand: waitUntil alternates short real sleeps, which let network threads answer, with jumps of
 * fake time. nextScreen and start turn started intents into set-up activities, and texts collects
 * the visible text of a view tree.
 */
package com.vellefen.custom.eatorelaundry

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import java.io.File
import java.io.IOException
import java.time.Duration
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import stubserver.BackendServer
import unnamed.ApiService

/** Robolectric's empty answer, or while [offline] the IOException of a geocoder without network; the tests' other geocoders answer through [answer]. */
@Implements(Geocoder::class)
class OfflineGeocoder {
    companion object {
        var offline = false

        /**
         * The flag is static and shared by every geocoder shadow, so startBackEnd resets it before
         * each case.
         */
        fun answer(found: () -> List<Address>): List<Address> = if (offline) throw IOException("geocoder offline") else found()
    }

    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> = answer { emptyList() }
}

/**
 * Base of the app's tests: the stub back end on a free port (the keys library's setting points the app
 * at it), the Firestore seed and the sign-in stand-in reset, location permission granted and a device
 * fix in South Jakarta, where the owner has two outlets.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
abstract class AppTest {
    protected val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackEnd() {
        // Port 0 lets the OS pick a free port; start returns the port chosen, which goes into the
        // URL.
        System.setProperty("keys.api.url", "http://localhost:${BackendServer.start(0)}/")
        System.loadLibrary("keys")
        FirebaseFirestore.reset()
        // Clears the flag in case an earlier case left it set.
        OfflineGeocoder.offline = false
        FirebaseAuth.getInstance().signOut()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        setDeviceLocation(-6.2610, 106.8140)
    }

    /** A case ends once the back end has answered each request that its screens sent, so that no answer lands in the next case. */
    @After
    fun backEndAnswered() = waitUntil("the back end's answers") { ApiService.client.dispatcher().runningCallsCount() == 0 }

    protected fun setDeviceLocation(latitude: Double, longitude: Double) {
        val manager = app.getSystemService(LocationManager::class.java)
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            // Stamped with the current time, so the fix counts as fresh when the app reads it.
            time = System.currentTimeMillis()
        }
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
    }

    /** Runs the main looper (clock included) until the condition holds; network answers arrive meanwhile. */
    protected fun waitUntil(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        // The condition is checked before any idling, so one already true returns at once. Each
        // round sleeps 20 ms of real time for background threads, then advances 250 ms of looper
        // time. The deadline is measured in wall-clock time, and fail throws to end the wait.
        while (!condition()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        }
    }

    /** Waits for the next activity the app starts and starts it the way the system would. */
    protected fun nextScreen(timeoutMs: Long = 15_000): Activity {
        var intent: Intent? = null
        // nextStartedActivity pops the queue, so the intent is captured inside the condition. The
        // loop ends only once the intent is set, which makes the !! below hold.
        waitUntil("a new screen", timeoutMs) { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        val started = intent!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(started.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, started).setup().get()
    }

    protected fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /** The texts that a screen shows, in layout order. */
    protected fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    protected fun texts(view: View): List<String> {
        // isShown also checks the ancestors, so text under a hidden parent is skipped; blank texts
        // are dropped.
        if (!view.isShown) return emptyList()
        if (view is TextView) return listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        if (view is ViewGroup) return (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        return emptyList()
    }

    protected fun savePng(activity: Activity, file: File) {
        val view = activity.window.decorView
        // Sizes are raised to at least 1, because a view that was never laid out has zero size and
        // a bitmap needs positive dimensions.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
