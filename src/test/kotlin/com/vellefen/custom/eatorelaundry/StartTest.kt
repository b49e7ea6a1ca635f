/*
 * Tests how SplashScreen routes the user: by the config rows of the stub back end (maintenance,
 * forced update), by remote config when the back end is down, and by a saved session together with
 * the outlets near the device. PointGeocoder writes the looked-up point into the address line, so
 * the saved address shows which coordinates the splash used. Each test resets the clock and
 * configLoaded, so the config is fetched again. splashOpens drains every started intent, so each
 * call sees only the screens from its own start.
 */
package com.vellefen.custom.eatorelaundry

import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.view.View
import android.widget.TextView
import com.google.firebase.messaging.FirebaseMessaging
import com.vellefen.custom.eatorelaundry.view.support.CheckVersion
import java.io.File
import java.nio.file.Files
import java.time.Clock
import java.time.Instant
import java.time.ZoneOffset
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.BackendServer
import unnamed.AppState
import unnamed.SessionManager
import unnamed.ViewIds

/** Test geocoder: the address line names the point it was asked for, so the stored address shows which point was looked up. */
@Implements(Geocoder::class)
class PointGeocoder {
    /**
     * This is wrapped in OfflineGeocoder.answer so the offline switch still applies under this
     * geocoder. Double formatting drops trailing zeros, so -6.2610 becomes "Titik -6.261,…".
     */
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        OfflineGeocoder.answer { listOf(Address(Locale("in", "ID")).apply { setAddressLine(0, "Titik $latitude,$longitude") }) }
}

/** The start: SplashScreen's config check, its fallback, and the routes with and without a saved session. */
@Config(shadows = [PointGeocoder::class])
class StartTest : AppTest() {

    @Before
    fun freshStart() {
        // The real clock keeps every outlet inside its active period.
        BackendServer.clock = Clock.systemUTC()
        AppState.configLoaded = false
    }

    /** Starts SplashScreen and returns the class names of the screens it opens next. */
    private fun splashOpens(): List<String> {
        val splash = start(SplashScreen::class.java)
        // The splash may take up to 20 s to open its next screen.
        waitUntil("the splash's next screen", 20_000) { shadowOf(app).peekNextStartedActivity() != null }
        // The splash either finishes itself or starts the next screen on a cleared task.
        assertTrue(splash.isFinishing || shadowOf(app).peekNextStartedActivity()!!.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // All started intents are drained so the next call starts empty; only the simple class
        // names are kept.
        return generateSequence { shadowOf(app).nextStartedActivity }.map { it.component!!.shortClassName.substringAfterLast('.') }.toList()
    }

    /**
     * This reads the language that the splash stores in the app's preferences.
     */
    private fun language() = app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).getString("SELECTED_LANGUAGE", null)

    @Test
    fun withoutSessionTheAppEndsOnLogin() {
        val opened = splashOpens()
        assertTrue(opened.toString(), "LoginActivity" in opened)
        // Without a saved choice the language becomes "id" and the app-wide topics are subscribed.
        assertEquals("id", language())
        assertTrue(FirebaseMessaging.topics.containsAll(listOf("vellefen", "bilasclient")))
    }

    @Test
    fun configRowsOpenMaintenanceOrTheForcedUpdate() {
        // With maintenance on, Maintenance is the only screen opened.
        BackendServer.setConfig("maintenance", "true")
        assertEquals(listOf("Maintenance"), splashOpens())

        // Maintenance off, a newer version_code than the app's versionCode 1: the update screen with its name and log.
        BackendServer.setConfig("maintenance", "false")
        BackendServer.setConfig("version_code", "2")
        BackendServer.setConfig("version_name", "1.1")
        BackendServer.setConfig("log_update", "<b>Perbaikan</b> login")
        assertEquals(listOf("CheckVersion"), splashOpens())
        val update = start(CheckVersion::class.java)
        assertEquals("Update 1.1", update.findViewById<TextView>(ViewIds.txtversibaru).text.toString())
        // log_update is rendered as HTML, so the tags disappear from the text.
        assertEquals("Perbaikan login", update.findViewById<TextView>(ViewIds.txtlogs).text.toString())
        assertEquals(View.VISIBLE, update.findViewById<View>(ViewIds.viewButton).visibility)
        assertEquals(View.GONE, update.findViewById<View>(ViewIds.viewCheck).visibility)

        // The loaded config back at the app's own version: the screen claims no update.
        BackendServer.setConfig("version_code", "1")
        // Login opening again shows the config was loaded with version_code 1.
        assertTrue("LoginActivity" in splashOpens())
        val current = start(CheckVersion::class.java)
        assertEquals("No Update", current.findViewById<TextView>(ViewIds.txtversibaru).text.toString())
        assertEquals(View.GONE, current.findViewById<View>(ViewIds.viewButton).visibility)
    }

    @Test
    fun checkButtonAsksAgainAndSaysWhenThereIsNoUpdate() {
        val screen = start(CheckVersion::class.java)
        assertEquals("No Update", screen.findViewById<TextView>(ViewIds.txtversibaru).text.toString())
        // The check shows a progress dialog that closes when the no-update toast appears.
        screen.findViewById<View>(ViewIds.btnCheck).performClick()
        val progress = ShadowDialog.getLatestDialog()
        assertTrue(progress.isShowing)
        waitUntil("the no-update message") { ShadowToast.getTextOfLatestToast() == "No Update Available" }
        assertFalse(progress.isShowing)
        assertEquals(View.VISIBLE, screen.findViewById<View>(ViewIds.viewCheck).visibility)

        // A newer version_code makes the same button switch the screen to the update view.
        BackendServer.setConfig("version_code", "2")
        BackendServer.setConfig("version_name", "1.1")
        screen.findViewById<View>(ViewIds.btnCheck).performClick()
        waitUntil("the update view") { screen.findViewById<TextView>(ViewIds.txtversibaru).text.toString() == "Update 1.1" }
        assertEquals(View.VISIBLE, screen.findViewById<View>(ViewIds.viewButton).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(ViewIds.viewCheck).visibility)
    }

    @Test
    fun savedSessionIsRestoredAndRoutedByTheOutletsNearTheDevice() {
        app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit().putString("SELECTED_LANGUAGE", "id").commit()
        SessionManager(app).saveUser("Jl. Kemang Raya No. 10", true, "PLG001", "budi.santoso@example.com", "Laki-laki",
            "+6281234567890", "106.8140", "-6.2610", "Budi Santoso", "6269889a229139599fc5a65f37d4", "")

        // South Jakarta: two outlets in reach, the multi-outlet home.
        assertEquals(listOf("MainActivity"), splashOpens())
        assertEquals("PLG001", AppState.userDocId)
        assertEquals("Budi Santoso", AppState.userName)
        assertEquals("+6281234567890", AppState.userPhone)
        assertEquals("-6.2610" to "106.8140", AppState.userLatitude to AppState.userLongitude)
        assertTrue(FirebaseMessaging.topics.containsAll(listOf("vellefen", "bilasclient", "PLG001")))
        // The selected point went through Double, so it reads -6.261 and 106.814, while the user's
        // saved strings keep -6.2610.
        assertEquals("Titik -6.261,106.814", AppState.selectedAddress)
        assertEquals("-6.261" to "106.814", AppState.selectedLatitude to AppState.selectedLongitude)
        // Two outlets in reach means the multi-outlet home, so isSingleOutlet is false.
        assertEquals(listOf("OTL001", "OTL002"), AppState.outlets.map { it.id })
        assertFalse(AppState.isSingleOutlet)
        // The orders are the customer's two subscriptions, loaded during the start.
        assertEquals(listOf("LGN001", "LGN002"), AppState.orders.map { it.id })

        // Bandung: one outlet, the single-outlet home.
        setDeviceLocation(-6.9147, 107.6098)
        assertEquals(listOf("SingleOutlet"), splashOpens())
        assertEquals(listOf("OTL003"), AppState.outlets.map { it.id })
        assertTrue(AppState.isSingleOutlet)

        // The geocoder offline: the start goes on with the point unlocated.
        OfflineGeocoder.offline = true
        assertEquals(listOf("SingleOutlet"), splashOpens())
        assertEquals("Unlocated", AppState.selectedAddress)

        // After every outlet's active period (aktif_sampai 2030-12-31) has run out.
        BackendServer.clock = Clock.fixed(Instant.parse("2031-02-01T03:00:00Z"), ZoneOffset.UTC)
        assertEquals(listOf("OutletNonAktif"), splashOpens())
    }

    @Test
    fun unreachableBackEndLeavesTheDecisionToRemoteConfig() {
        // The data directory is saved and restored in finally, so later tests read their stubs
        // again.
        val dataDir = System.getProperty("stub.data.dir", "stubs/data")
        val dir = Files.createTempDirectory("remote-config").toFile()
        try {
            // The stub data points to an empty temporary directory that holds only the
            // remote-config file.
            System.setProperty("stub.data.dir", dir.path)
            app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit().putString("SELECTED_LANGUAGE", "id").commit()
            // With the back end stopped, the splash falls back to remote config.
            BackendServer.stop()
            File(dir, "remote-config.json").writeText("""{"app_maintenance": true}""")
            assertEquals(listOf("Maintenance"), splashOpens())

            // Nothing fetched: the defaults (the app's own version, no maintenance) let the start go on.
            File(dir, "remote-config.json").delete()
            assertEquals(listOf("LoginActivity"), splashOpens())
        } finally {
            System.setProperty("stub.data.dir", dataDir)
            // The temporary directory is removed even when an assertion fails.
            dir.deleteRecursively()
        }
    }
}
