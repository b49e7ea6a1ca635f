/*
 * Signs a customer in with Firebase phone authentication, and also completes a new registration. A
 * login first looks the number up in the Firestore pelanggan collection with a +62 prefix. A match
 * starts SMS verification and swaps the login card for the code entry view. A RESULT_OK from
 * RegisterActivity starts verification for the number held in AppState.registerData. The
 * verification callbacks store the id and resend token that the verify and resend buttons use.
 * After sign-in the user is saved to SessionManager, and fetchOutlets chooses the next screen from
 * the number of outlets.
 */
package com.vellefen.custom.eatorelaundry.view.login

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import cn.pedant.SweetAlert.SweetAlertDialog
import com.bumptech.glide.Glide
import com.vellefen.custom.eatorelaundry.MainActivity
import com.vellefen.custom.eatorelaundry.R
import com.vellefen.custom.eatorelaundry.SingleOutlet
import com.google.android.gms.tasks.Task
import com.google.android.material.button.MaterialButton
import com.google.firebase.FirebaseException
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import java.net.HttpURLConnection
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import unnamed.ApiService
import unnamed.AppState
import unnamed.BaseActivity
import unnamed.ActivityHelper
import unnamed.OutletApi
import unnamed.SessionManager
import unnamed.UserModel
import unnamed.ViewIds

class LoginActivity : BaseActivity() {
    private lateinit var auth: FirebaseAuth
    /**
     * Empty until onCodeSent runs. While it is empty, onVerifyClicked refuses to build a
     * credential.
     */
    private var verificationId: String = ""
    /**
     * Null until the first code is sent. Resend passes it to verifyPhoneNumber as the
     * force-resending token.
     */
    private var resendToken: PhoneAuthProvider.ForceResendingToken? = null
    /**
     * Holds at most one countdown. startResendTimer and resetResendView cancel it through this
     * field, and onDestroy stops it.
     */
    private var countDownTimer: CountDownTimer? = null
    private var smsCode: String = ""
    /**
     * Set by the first back press and cleared 2000 ms later. A second press within that window
     * exits.
     */
    private var exitPending = false
    private lateinit var sessionManager: SessionManager
    /**
     * Set only by a successful phone lookup. The non-registration sign-in path reads it, so that
     * path depends on an earlier lookup.
     */
    private lateinit var customer: UserModel
    /**
     * Every verifyPhoneNumber call in this class uses this one object, so login, resend and
     * registration all report into the same fields.
     */
    private val verificationCallbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks =
        object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            override fun onCodeSent(
                verificationId: String,
                token: PhoneAuthProvider.ForceResendingToken,
            ) {
                super.onCodeSent(verificationId, token)
                // Writes the activity's field, not the parameter of the same name, so a later
                // onVerifyClicked can use it.
                this@LoginActivity.verificationId = verificationId
                resendToken = token
            }

            // Runs when the code is verified without typing. The countdown is stopped, the code is
            // shown in the field, and sign-in starts without the verify button.
            override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                smsCode = credential.smsCode.toString()
                runOnUiThread {
                    resetResendView(this@LoginActivity)
                }
                findViewById<EditText>(ViewIds.txtkode).setText(smsCode)
                signInWithCredential(credential)
            }

            // Only a toast is shown. No field or view is reset, so the screen stays as it was.
            override fun onVerificationFailed(e: FirebaseException) {
                Toast.makeText(applicationContext, e.message, Toast.LENGTH_LONG).show()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityHelper.setup(this)
        setContentView(R.layout.activity_login)
        val sharedPref: SharedPreferences =
            getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE)
        // Same preference file and key that setLanguage and SettingActivity write.
        val language: String? = sharedPref.getString("SELECTED_LANGUAGE", "")
        Log.e("lokal", language.toString())
        findViewById<TextView>(ViewIds.btnIndonesia).setOnClickListener {
            onIndonesiaClicked(language, this, it)
        }
        findViewById<TextView>(ViewIds.btnEnglish).setOnClickListener {
            onEnglishClicked(language, this, it)
        }
        findViewById<TextView>(ViewIds.txtnamaoutlet).text = getString(R.string.nama_aplikasi)
        Glide.with(this).load(getString(R.string.logo_kustom))
            .into(findViewById<ImageView>(ViewIds.logoLogin))
        // Blackens the label of the language not in use. For example, "id" blackens English, and
        // any other value, including an empty one, blackens Indonesian.
        if (language == "id") {
            findViewById<TextView>(ViewIds.btnEnglish).setTextColor(ContextCompat.getColor(this, R.color.black));
        } else {
            findViewById<TextView>(ViewIds.btnIndonesia).setTextColor(ContextCompat.getColor(this, R.color.black));
        }
        auth = FirebaseAuth.getInstance()
        val db = FirebaseFirestore.getInstance()
        sessionManager = SessionManager(applicationContext)
        findViewById<TextView>(ViewIds.btnRegister).setOnClickListener {
            onRegisterClicked(this, it)
        }
        findViewById<MaterialButton>(ViewIds.btnlogin).setOnClickListener {
            onLoginClicked(this, it)
        }
        findViewById<TextView>(ViewIds.resend).setOnClickListener {
            onResendClicked(this, it)
        }
        findViewById<MaterialButton>(ViewIds.btnkode).setOnClickListener {
            onVerifyClicked(this, it)
        }
    }

    /**
     * These handlers take the activity as a parameter and read or write its private members
     * directly, which a companion object is allowed to do.
     */
    companion object {
        /**
         * Any value other than "id", including an empty one, switches to Indonesian. English is
         * offered only when the current value is "id".
         */
        private fun onIndonesiaClicked(language: String?, activity: LoginActivity, view: View) {
            if (language != "id") {
                activity.setLanguage("id")
            }
        }

        private fun onEnglishClicked(language: String?, activity: LoginActivity, view: View) {
            if (language == "id") {
                activity.setLanguage("en")
            }
        }

        private fun onRegisterClicked(activity: LoginActivity, view: View) {
            // Request code 88 is matched in onActivityResult, which starts verification once
            // registration returns RESULT_OK.
            activity.startActivityForResult(Intent(activity, RegisterActivity::class.java), 88)
        }

        private fun onLoginClicked(activity: LoginActivity, view: View) {
            // Only an empty field is rejected. Any other input is looked up as typed after the
            // prefix, so 81234 becomes +6281234.
            if (activity.findViewById<EditText>(ViewIds.txttelp).text == null || activity.findViewById<EditText>(ViewIds.txttelp).text.length == 0) {
                Toast.makeText(activity, activity.getString(R.string.silahkan_masukkan_nohp), Toast.LENGTH_LONG).show()
            } else {
                val dialog = SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE)
                dialog.getProgressHelper().barColor = Color.parseColor("#A5DC86")
                dialog.setContentText("Loading")
                // Cannot be cancelled by the user, so it stays until onPhoneQueryComplete
                // dismisses it, which every branch there does.
                dialog.setCancelable(false)
                dialog.show()
                val phone: String =
                    activity.findViewById<EditText>(ViewIds.txttelp).text.toString()
                val db = FirebaseFirestore.getInstance()
                db.collection("pelanggan")
                    .whereEqualTo("hp", "+62" + phone)
                    .get()
                    .addOnCompleteListener { task ->
                        onPhoneQueryComplete(activity, dialog, task)
                    }
            }
        }

        /**
         * Has three outcomes. A failed query shows its error, no match shows the not-registered
         * message, and a match starts verification.
         */
        private fun onPhoneQueryComplete(
            activity: LoginActivity,
            dialog: SweetAlertDialog,
            task: Task<QuerySnapshot>
        ) {
            if (!task.isSuccessful) {
                dialog.dismiss()
                Toast.makeText(activity, task.exception?.message, Toast.LENGTH_LONG).show()
            } else if (!task.result.isEmpty) {
                // Each matching document repeats the steps below. With several matches,
                // verification is requested once per document and customer ends as the last one.
                for (document in task.result) {
                    val user = document.toObject(UserModel::class.java)
                    user.docid = document.id
                    activity.customer = user
                    val phoneNumber = "+62" +
                        activity.findViewById<EditText>(ViewIds.txttelp).text.toString()
                    // The 90 second timeout equals the resend countdown. The result arrives
                    // through verificationCallbacks, which store the id the verify button needs.
                    PhoneAuthProvider.getInstance().verifyPhoneNumber(
                        phoneNumber, 90, TimeUnit.SECONDS,
                        activity,
                        activity.verificationCallbacks
                    )
                    dialog.dismiss()
                    activity.startResendTimer()
                    // Hides the login card, background and register link and shows the code entry.
                    // The language switches are hidden too, so setLanguage's recreate cannot run
                    // while a code is awaited.
                    activity.findViewById<CardView>(ViewIds.contLogin).visibility = View.GONE
                    activity.findViewById<ImageView>(ViewIds.dashboardbg).visibility = View.GONE
                    activity.findViewById<LinearLayout>(ViewIds.register).visibility = View.GONE
                    activity.findViewById<TextView>(ViewIds.hai).setTextColor(
                        ContextCompat.getColor(
                            activity,
                            R.color.black
                        )
                    )
                    activity.findViewById<TextView>(ViewIds.txtnamaoutlet)
                        .setTextColor(ContextCompat.getColor(activity, R.color.black))
                    activity.findViewById<LinearLayout>(ViewIds.contKode).visibility = View.VISIBLE
                    activity.findViewById<TextView>(ViewIds.btnEnglish).visibility = View.GONE
                    activity.findViewById<TextView>(ViewIds.btnIndonesia).visibility = View.GONE
                    activity.findViewById<TextView>(ViewIds.btnSlash).visibility = View.GONE
                    dialog.dismiss()
                }
            } else {
                Toast.makeText(
                    activity,
                    activity.getString(R.string.Nohp_belum_terdaftar),
                    Toast.LENGTH_LONG
                ).show()
                dialog.dismiss()
            }
        }

        private fun onResendClicked(activity: LoginActivity, view: View) {
            // Uses the number being registered, else the number currently in the field. A null
            // token, before any code was sent, makes this a plain new request.
            val phoneNumber = if (AppState.isRegistering) AppState.registerData.getValue("hp").toString() else "+62" +
                activity.findViewById<EditText>(ViewIds.txttelp).text
            // Read fresh on each tap, so the latest token from onCodeSent is used.
            val token = activity.resendToken
            PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber, 90, TimeUnit.SECONDS,
                activity,
                activity.verificationCallbacks, token
            )
            activity.startResendTimer()
        }

        /**
         * Called from onVerificationCompleted through runOnUiThread. It restores the resend label
         * and stops the countdown so later ticks cannot overwrite that label.
         */
        private fun resetResendView(activity: LoginActivity) {
            activity.findViewById<TextView>(ViewIds.resend)
                .setText(activity.getString(R.string.kirim_ulang))
            activity.countDownTimer?.cancel()
        }

        private fun onVerifyClicked(activity: LoginActivity, view: View) {
            val verifyId = activity.verificationId
            val kode = activity.findViewById<EditText>(ViewIds.txtkode).text.toString()
            activity.findViewById<EditText>(ViewIds.txtkode).setText(kode)
            // A credential needs both, or getCredential throws.
            if (verifyId.isEmpty() || kode.isEmpty()) {
                Toast.makeText(activity, activity.getString(R.string.notnull), Toast.LENGTH_LONG).show()
                return
            }
            val phoneAuthCredential = PhoneAuthProvider.getCredential(verifyId, kode)
            activity.signInWithCredential(phoneAuthCredential)
        }

        /**
         * On success there are two paths. During registration a new pelanggan document is created
         * and its generated id is saved as the user's document id. Otherwise the customer found by
         * the lookup is saved. Both paths then call fetchOutlets, which decides the next screen.
         */
        private fun onSignInComplete(
            activity: LoginActivity,
            dialog: SweetAlertDialog,
            task: Task<AuthResult>
        ) {
            if (task.isSuccessful) {
                if (AppState.isRegistering) {

                    // The new document takes the uid of the Firebase user just signed in, while
                    // the session stores the id Firestore generates for the document.
                    val currentUser = activity.auth.currentUser
                    val uid = currentUser?.uid
                    // Buat objek user
                    val user = hashMapOf(
                        "nama" to AppState.registerData.getValue("nama"),
                        "hp" to AppState.registerData.getValue("hp"),
                        "latitude" to AppState.registerData.getValue("latitude"),
                        "langitude" to AppState.registerData.getValue("langitude"),
                        "uid" to uid.toString(),
                        "url_image" to AppState.registerData.getValue("url_image"),
                        "gender" to AppState.registerData.getValue("gender"),
                        "email" to AppState.registerData.getValue("email"),
                        "alamat" to AppState.registerData.getValue("alamat"),
                        "data_aktif" to AppState.registerData.getValue("data_aktif"),
                        "from_customer" to true
                    )


                    // Akses Firestore
                    val db = FirebaseFirestore.getInstance()

// Tambahkan user ke koleksi "pelanggan"
                    db.collection("pelanggan")
                        .add(user)
                        .addOnSuccessListener { documentReference ->
                            activity.sessionManager.saveUser(
                                AppState.registerData.getValue("alamat") as String,
                                AppState.registerData.getValue("data_aktif") as Boolean,
                                documentReference.id,
                                AppState.registerData.getValue("email") as String,
                                AppState.registerData.getValue("gender") as String,
                                AppState.registerData.getValue("hp") as String,
                                AppState.registerData.getValue("langitude") as String,
                                AppState.registerData.getValue("latitude") as String,
                                AppState.registerData.getValue("nama") as String,
                                uid.toString(),
                                AppState.registerData.getValue("url_image") as String
                            )
                            dialog.dismiss()
                            val ownerId = activity.getString(R.string.id_kustom)
                            // The outlet search uses the location already held in AppState.
                            activity.fetchOutlets(ownerId, AppState.userLatitude, AppState.userLongitude)
                            // registerData is cleared and isRegistering reset only after a
                            // successful write, so a failed write keeps them for another attempt.
                            AppState.registerData.clear()
                            AppState.isRegistering = false
                        }
                        .addOnFailureListener { e ->
                            // Nothing is saved; the code can be entered again.
                            dialog.dismiss()
                            Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
                        }
                } else {
                    // Saves the looked-up customer to the session and copies the same fields into
                    // AppState. Outlets are then searched around the customer's stored latitude
                    // and langitude.
                    activity.sessionManager.saveUser(
                        activity.customer.alamat,
                        activity.customer.data_aktif,
                        activity.customer.docid,
                        activity.customer.email,
                        activity.customer.gender,
                        activity.customer.hp,
                        activity.customer.langitude,
                        activity.customer.latitude,
                        activity.customer.nama,
                        activity.customer.uid,
                        activity.customer.url_image
                    )
                    AppState.userDocId = activity.customer.docid
                    AppState.userName = activity.customer.nama
                    AppState.userPhone = activity.customer.hp
                    AppState.userEmail = activity.customer.email
                    AppState.userAddress = activity.customer.alamat
                    AppState.userGender = activity.customer.gender
                    AppState.userImageUrl = activity.customer.url_image
                    AppState.userLatitude = activity.customer.latitude
                    AppState.userLongitude = activity.customer.langitude
                    AppState.userUid = activity.customer.uid
                    dialog.dismiss()
                    activity.fetchOutlets(
                        activity.getString(R.string.id_kustom),
                        activity.customer.latitude,
                        activity.customer.langitude
                    )
                }
            } else {
                // A wrong or expired code: nobody is signed in and the code can be typed again.
                dialog.dismiss()
                Toast.makeText(activity, task.exception?.message, Toast.LENGTH_LONG).show()
            }
        }

        /**
         * Posted from onBackPressed to run after 2000 ms. It reaches exitPending through the
         * activity it is given.
         */
        private fun resetExitPending(activity: LoginActivity) {
            activity.exitPending = false
        }
    }

    /**
     * Stores the code where onCreate and SettingActivity read it. recreate() then rebuilds this
     * screen so onCreate picks up the new value.
     */
    private fun setLanguage(languageCode: String) {
        val sharedPref: SharedPreferences =
            getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE)
        val editor = sharedPref.edit()
        editor.putString("SELECTED_LANGUAGE", languageCode)
        editor.apply()
        recreate()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as a cancelled registration, leaves the login view unchanged.
        if (requestCode == 88 && resultCode == Activity.RESULT_OK) {
            // getValue throws NoSuchElementException if registerData has no hp entry.
            val phone = AppState.registerData.getValue("hp").toString()
            Log.e("cek phone", phone)
            // Unlike the login path, the number is used exactly as stored, with no +62 prefix
            // added.
            PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phone,
                90L,
                TimeUnit.SECONDS,
                this,
                verificationCallbacks
            )
            startResendTimer()
            // Same view swap as after a successful login lookup.
            findViewById<CardView>(ViewIds.contLogin).visibility = View.GONE
            findViewById<ImageView>(ViewIds.dashboardbg).visibility = View.GONE
            findViewById<LinearLayout>(ViewIds.register).visibility = View.GONE
            findViewById<TextView>(ViewIds.hai).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.black
                )
            )
            findViewById<TextView>(ViewIds.txtnamaoutlet)
                .setTextColor(ContextCompat.getColor(this, R.color.black))
            findViewById<LinearLayout>(ViewIds.contKode).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.btnEnglish).visibility = View.GONE
            findViewById<TextView>(ViewIds.btnIndonesia).visibility = View.GONE
            findViewById<TextView>(ViewIds.btnSlash).visibility = View.GONE

        }
    }

    /**
     * Posts the owner id and location as JSON, and the reply decides where to go. One outlet sets
     * isSingleOutlet and opens SingleOutlet. More than one opens MainActivity. Both of these
     * finish this screen. An empty list, a non-200 reply or a network failure leaves the user
     * here, and a failure is only logged.
     */
    private fun fetchOutlets(pemilik: String, lat: String, long: String) {
        val jsonData = JSONObject()
        jsonData.put("pemilik", pemilik)
        jsonData.put("lat", lat)
        jsonData.put("long", long)
        ApiService.call().getOutlet(jsonData.toString()).enqueue(object : Callback<OutletApi?> {
            override fun onFailure(call: Call<OutletApi?>, error: Throwable) {
                Log.e("FetchData", "error " + error.message)
            }

            override fun onResponse(call: Call<OutletApi?>, response: Response<OutletApi?>) {
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    AppState.outletsLoaded = true
                    AppState.outlets = response.body()!!.result!!
                    if (AppState.outlets.size == 1) {
                        AppState.isSingleOutlet = true

                        val intent =
                            Intent(applicationContext, SingleOutlet::class.java)
                        intent.addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP
                        )
                        startActivity(intent)
                        this@LoginActivity.finish()
                    }
                    if (AppState.outlets.size > 1) {
                        val intent = Intent(applicationContext, MainActivity::class.java)
                        intent.addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP
                        )
                        startActivity(intent)
                        this@LoginActivity.finish()
                    }
                }
            }
        })
    }

    private fun startResendTimer() {
        // 90 000 ms counted down in 1 000 ms ticks. Whole hours are removed from the minutes and
        // whole minutes from the seconds. For example, 75 000 ms gives 1 and 15, shown as "01:15".
        // A countdown still running is stopped first, so only one writes the label.
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(90000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished))
                val seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
                val timeLeftFormatted = String.format("%02d:%02d", minutes, seconds)
                findViewById<TextView>(ViewIds.resend).setText(timeLeftFormatted)
            }

            // At zero the label goes back to the resend text.
            override fun onFinish() {
                countDownTimer?.cancel()
                findViewById<TextView>(ViewIds.resend).setText(getString(R.string.kirim_ulang))
            }
        }
        countDownTimer?.start()
    }

    /**
     * Used for both typed codes and automatic verification. The progress dialog cannot be
     * cancelled by the user and is handed to onSignInComplete, which dismisses it on every
     * outcome.
     */
    private fun signInWithCredential(credential: PhoneAuthCredential) {
        val dialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
        dialog.getProgressHelper().barColor = Color.parseColor("#A5DC86")
        dialog.setContentText("Loading")
        dialog.setCancelable(false)
        dialog.show()
        // Because the listener is registered with this activity, it is removed if the activity
        // stops before the task ends.
        auth.signInWithCredential(credential).addOnCompleteListener(this) { task ->
            onSignInComplete(this, dialog, task)
        }
    }

    /**
     * Stops the countdown so no tick writes to the views after the activity is destroyed.
     */
    override fun onDestroy() {
        countDownTimer?.cancel()
        super.onDestroy()
    }

    /**
     * The first press only arms the exit and shows a hint. A second press within 2000 ms goes
     * back.
     */
    override fun onBackPressed() {
        if (exitPending) {
            super.onBackPressed()
            return
        }
        exitPending = true
        Toast.makeText(this, getString(R.string.tekan2x), Toast.LENGTH_SHORT).show()
        Handler().postDelayed({ resetExitPending(this@LoginActivity) }, 2000)
    }
}
