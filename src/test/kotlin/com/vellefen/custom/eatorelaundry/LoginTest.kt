/*
 * Drives LoginActivity and RegisterActivity under Robolectric through phone sign-in, registration,
 * the language switch and the double-back exit. Each test checks the session, the shared AppState
 * and the next screen that each path leaves behind. Every test starts from a fresh LoginActivity,
 * built after the registration state in AppState is cleared and Indonesian is stored as the chosen
 * language. Helpers type text, click and then drain the main looper, and they wait on asynchronous
 * lookups with waitUntil. askCode must run before enterCode, because the code panel and
 * PhoneAuthProvider.lastSentCode exist only after a number is submitted.
 */
package com.vellefen.custom.eatorelaundry

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import com.vellefen.custom.eatorelaundry.view.login.LoginActivity
import com.vellefen.custom.eatorelaundry.view.login.RegisterActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import unnamed.AppState
import unnamed.SessionManager
import unnamed.ViewIds

/** Login by phone number and SMS code, the language switch, registration, leaving by double back. */
class LoginTest : AppTest() {
    /**
     * The controller is kept instead of the activity because a language switch recreates the
     * screen. login always reads controller.get(), so it follows the current instance, as the
     * assertNotSame in the language test shows.
     */
    private lateinit var controller: ActivityController<LoginActivity>
    private val login: LoginActivity get() = controller.get()

    @Before
    fun openLogin() {
        // AppState outlives a single test, so the registering flag and the form data are reset to
        // keep an earlier test's registration from carrying into this one.
        AppState.isRegistering = false
        AppState.registerData = HashMap()
        // The language is stored before the activity is built, so the screen starts in Indonesian,
        // with "Masuk" on the sign-in button.
        language("id")
        controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
    }

    /**
     * Reads the SELECTED_LANGUAGE key from the preferences file named after app_name, first
     * writing it when code is given. commit() writes synchronously, so the value is in place
     * before an activity reads it.
     */
    private fun language(code: String? = null): String? {
        val prefs = app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE)
        if (code != null) prefs.edit().putString("SELECTED_LANGUAGE", code).commit()
        return prefs.getString("SELECTED_LANGUAGE", null)
    }

    /**
     * Runs every task already queued on the main looper, so posted UI work and callbacks finish
     * before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun click(screen: Activity, id: Int) {
        screen.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Only sets the text, without clicking or idling; the value is read when the next button is
     * clicked.
     */
    private fun type(screen: Activity, id: Int, text: String) = screen.findViewById<EditText>(id).setText(text)

    /**
     * The code panel counts as shown only when it is VISIBLE; GONE and INVISIBLE both count as
     * hidden.
     */
    private fun codePanelShown() = login.findViewById<View>(ViewIds.contKode).visibility == View.VISIBLE

    /**
     * The number is typed without its country prefix; the uid and the logs show it stored as +62
     * followed by the digits. The wait needs both the panel and a sent code, because the lookup
     * and the send finish asynchronously.
     */
    private fun askCode(number: String) {
        type(login, ViewIds.txttelp, number)
        click(login, ViewIds.btnlogin)
        waitUntil("the code panel") { codePanelShown() && PhoneAuthProvider.lastSentCode != null }
    }

    private fun enterCode(code: String) {
        // Idles first so pending work from the previous step, such as a resend, completes before
        // the code is typed.
        idle()
        type(login, ViewIds.txtkode, code)
        click(login, ViewIds.btnkode)
    }

    /** The class name of the next screen the app opens. */
    private fun opened(): String {
        // peekNextStartedActivity leaves the intent queued during the wait, and
        // nextStartedActivity then removes it. Two calls in a row therefore return two successive
        // screens, such as RegisterActivity and then MainActivity.
        waitUntil("the next screen") { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity.component!!.shortClassName.substringAfterLast('.')
    }

    @Test
    fun registeredNumberSignsInWithTheSentCode() {
        askCode("81234567890")
        enterCode(PhoneAuthProvider.lastSentCode!!)

        // PLG001's stored point is in South Jakarta: two outlets, the multi-outlet home.
        assertEquals("MainActivity", opened())
        assertTrue(login.isFinishing)
        // The expected uid is derived from the full number with FirebaseAuth.uidFor, so the check
        // proves the sign-in used +6281234567890.
        assertEquals(FirebaseAuth.uidFor("+6281234567890"), FirebaseAuth.getInstance().currentUser!!.uid)
        val session = SessionManager(app)
        assertTrue(session.isLoggedIn())
        assertEquals("PLG001", session.userDetails["user_docid"])
        assertEquals("+6281234567890", session.userDetails["user_hp"])
        assertEquals("PLG001" to "Budi Santoso", AppState.userDocId to AppState.userName)
        assertEquals(listOf("OTL001", "OTL002"), AppState.outlets.map { it.id })
    }

    @Test
    fun wrongCodeSignsNobodyInAndTheResentCodeDoes() {
        // The customer's stored point in Bandung, where the owner has one outlet.
        FirebaseFirestore.getInstance().collection("pelanggan").document("PLG001").update("latitude", "-6.9147", "langitude", "107.6098")
        askCode("81234567890")
        val sent = PhoneAuthProvider.lastSentCode!!
        // Guarantees a code that differs from the sent one: if the sent code is 000000, 111111 is
        // typed instead.
        enterCode(if (sent == "000000") "111111" else "000000")
        waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() != null }
        // After a wrong code the progress dialog is closed and nothing is signed in, stored or
        // started, while the code panel stays open for another try.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertFalse(SessionManager(app).isLoggedIn())
        assertNull(shadowOf(app).peekNextStartedActivity())
        assertTrue(codePanelShown())

        // A resend logs the number and the new code under the PhoneAuthProvider tag. Only the last
        // entry is checked, so earlier sends cannot match.
        click(login, ViewIds.resend)
        assertTrue(ShadowLog.getLogsForTag("PhoneAuthProvider").last().msg.endsWith("+6281234567890: ${PhoneAuthProvider.lastSentCode} (resent)"))
        enterCode(PhoneAuthProvider.lastSentCode!!)
        // The stored point was moved to Bandung, where there is one outlet, so the single-outlet
        // screen opens instead of MainActivity.
        assertEquals("SingleOutlet", opened())
        assertEquals(listOf("OTL003"), AppState.outlets.map { it.id })
        assertTrue(SessionManager(app).isLoggedIn())
    }

    @Test
    fun emptyAndUnknownNumbersShowTheirMessages() {
        // The number field is still empty here, so the empty-number message appears.
        click(login, ViewIds.btnlogin)
        assertEquals(login.getString(R.string.silahkan_masukkan_nohp), ShadowToast.getTextOfLatestToast())

        // The last sent code is remembered so that the later assert proves an unknown number sends
        // no code.
        val before = PhoneAuthProvider.lastSentCode
        type(login, ViewIds.txttelp, "89999999999")
        click(login, ViewIds.btnlogin)
        waitUntil("the unknown-number message") { ShadowToast.getTextOfLatestToast() == login.getString(R.string.Nohp_belum_terdaftar) }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(codePanelShown())
        assertEquals(before, PhoneAuthProvider.lastSentCode)

        // The lookup fails (offline): its error is shown and the dialog closes.
        FirebaseFirestore.getInstance().failure = "UNAVAILABLE: offline"
        click(login, ViewIds.btnlogin)
        waitUntil("the lookup's error") { ShadowToast.getTextOfLatestToast() == "UNAVAILABLE: offline" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(codePanelShown())
    }

    @Test
    fun languageLabelsStoreTheChoiceAndRecreateTheScreenInIt() {
        val indonesian = login
        assertEquals("Masuk", indonesian.findViewById<TextView>(ViewIds.btnlogin).text.toString())
        // Clicking the English label stores "en" and recreates the activity. The old instance was
        // kept so the test can prove that a new one replaced it.
        click(indonesian, ViewIds.btnEnglish)
        assertEquals("en", language())
        assertNotSame(indonesian, login)
        assertEquals("Sign in", login.findViewById<TextView>(ViewIds.btnlogin).text.toString())

        click(login, ViewIds.btnIndonesia)
        assertEquals("id", language())
        assertEquals("Masuk", login.findViewById<TextView>(ViewIds.btnlogin).text.toString())
    }

    @Test
    fun registerRefusesMissingFieldsAndTakenNumbersThenCreatesTheCustomerAfterTheCodeAndOpensTheHome() {
        // Register starts RegisterActivity for a result with request code 88. That intent is used
        // to build a RegisterActivity directly, so its result can be handed back to the login
        // screen by hand.
        click(login, ViewIds.btnRegister)
        val request = shadowOf(login).nextStartedActivityForResult
        assertEquals(88, request.requestCode)
        val register = Robolectric.buildActivity(RegisterActivity::class.java, request.intent).setup().get()
        fun error(id: Int) = register.findViewById<EditText>(id).error?.toString()

        // Save checks name, phone and email in that order and flags only the first empty field. It
        // clears the error on fields already filled, as the null name error after the second save
        // shows.
        click(register, ViewIds.btnSimpan)
        assertEquals(register.getString(R.string.masukkan_nama), error(ViewIds.txtnama))
        type(register, ViewIds.txtnama, "Sari Dewi")
        click(register, ViewIds.btnSimpan)
        assertEquals(register.getString(R.string.masukkan_notelp), error(ViewIds.txthp))
        assertNull(error(ViewIds.txtnama))
        type(register, ViewIds.txthp, "81234567890")
        click(register, ViewIds.btnSimpan)
        assertEquals(register.getString(R.string.masukkan_email), error(ViewIds.txtemail))

        type(register, ViewIds.txtemail, "sari@example.com")
        FirebaseFirestore.getInstance().failure = "UNAVAILABLE: offline"
        click(register, ViewIds.btnSimpan)
        waitUntil("the lookup's error") { ShadowToast.getTextOfLatestToast() == "UNAVAILABLE: offline" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        FirebaseFirestore.getInstance().failure = null
        // Once lookups work again, 81234567890 is found as an existing customer, so the form stays
        // open and shows the use-another-number message.
        click(register, ViewIds.btnSimpan)
        waitUntil("the taken-number message") { ShadowToast.getTextOfLatestToast() == register.getString(R.string.gunakan_nomor_lain) }
        assertFalse(register.isFinishing)

        // A number that no customer has passes the check, and the form finishes with RESULT_OK.
        // Delivering that result to the login screen brings up its code panel.
        type(register, ViewIds.txthp, "81300000001")
        click(register, ViewIds.btnSimpan)
        waitUntil("the form to close") { register.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(register).resultCode)
        shadowOf(login).receiveResult(request.intent, shadowOf(register).resultCode, shadowOf(register).resultIntent)
        waitUntil("the code panel") { codePanelShown() }
        // Resend goes to the registered number (the login's number field is empty).
        idle()
        click(login, ViewIds.resend)
        assertTrue(ShadowLog.getLogsForTag("PhoneAuthProvider").last().msg.endsWith("+6281300000001: ${PhoneAuthProvider.lastSentCode} (resent)"))
        // Writing the customer fails: the error is shown, the dialog closes, the code can be sent again.
        FirebaseFirestore.getInstance().failure = "UNAVAILABLE: offline"
        // The customer is written only after the code is accepted. The first write fails, and the
        // same code is entered again once failure is cleared.
        enterCode(PhoneAuthProvider.lastSentCode!!)
        waitUntil("the write's error") { ShadowToast.getTextOfLatestToast() == "UNAVAILABLE: offline" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        FirebaseFirestore.getInstance().failure = null
        enterCode(PhoneAuthProvider.lastSentCode!!)

        // The query uses the full +62 number and must find exactly one document despite the failed
        // first write.
        val customers = FirebaseFirestore.getInstance().collection("pelanggan").whereEqualTo("hp", "+6281300000001")
        // The write lands asynchronously, so the query is repeated until a document appears.
        waitUntil("the new customer") { !customers.get().result.isEmpty }
        val created = customers.get().result.documents.single()
        assertEquals("Sari Dewi", created.getString("nama"))
        assertEquals(FirebaseAuth.uidFor("+6281300000001"), created.getString("uid"))
        val session = SessionManager(app).userDetails
        assertEquals(created.id, session["user_docid"])
        assertEquals(created.getString("uid"), session["user_uid"])

        // No point yet: the back end answers with all the owner's outlets, so the multi-outlet home opens.
        assertEquals("RegisterActivity", opened())
        assertEquals("MainActivity", opened())
        assertTrue(login.isFinishing)
        assertEquals(listOf("OTL001", "OTL002", "OTL003"), AppState.outlets.map { it.id })
    }

    @Test
    fun registerKeepsAPickedPointThatHasNoAddress() {
        click(login, ViewIds.btnRegister)
        val register = Robolectric.buildActivity(RegisterActivity::class.java, shadowOf(login).nextStartedActivityForResult.intent).setup().get()
        // RegisterActivity receives the point through its activity result for request code 1, with
        // the coordinates as latitude and longitude extras.
        val pick = Intent("pick")
        register.startActivityForResult(pick, 1)
        // Robolectric's geocoder knows no address for the point.
        shadowOf(register).receiveResult(pick, Activity.RESULT_OK, Intent().putExtra("latitude", -6.9147).putExtra("longitude", 107.6098))
        type(register, ViewIds.txtnama, "Sari Dewi")
        type(register, ViewIds.txthp, "81300000001")
        type(register, ViewIds.txtemail, "sari@example.com")
        click(register, ViewIds.btnSimpan)
        waitUntil("the form to close") { register.isFinishing }
        // When no address is found, the address is stored as "-", and both coordinates are kept as
        // strings.
        assertEquals(listOf("-", "-6.9147", "107.6098"), listOf(AppState.userAddress, AppState.userLatitude, AppState.userLongitude))
    }

    @Test
    fun doubleBackLeavesAndSingleBackShowsTheHint() {
        // A first press only shows the hint and does not finish the screen.
        login.onBackPressed()
        assertEquals(login.getString(R.string.tekan2x), ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing)
        // Advancing 2100 ms ends the two-second window. The next press counts as a new first press
        // and shows the hint again, and the press right after it finishes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        login.onBackPressed()
        assertFalse(login.isFinishing)
        assertEquals(2, ShadowToast.shownToastCount())
        login.onBackPressed()
        assertTrue(login.isFinishing)
    }
}
