/*
 * Runs a registration form that checks that name, phone and email are filled in, then queries the
 * Firestore "pelanggan" collection for a document whose "hp" equals the typed phone with "+62" in
 * front. If no match comes back, the same profile values are saved through SessionManager, copied
 * into AppState fields and packed into the map left in AppState.registerData, and the activity
 * finishes with RESULT_OK. Latitude, longitude and address come from a location result handled in
 * onActivityResult, so they hold their defaults unless that result arrives before saving.
 */
package com.vellefen.custom.eatorelaundry.view.login

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.location.Geocoder
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import cn.pedant.SweetAlert.SweetAlertDialog
import com.github.dhaval2404.imagepicker.ImagePicker
import com.vellefen.custom.eatorelaundry.R
import com.google.android.material.button.MaterialButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import java.io.IOException
import java.util.HashMap
import java.util.Locale
import unnamed.ActivityHelper
import unnamed.AppState
import unnamed.BaseActivity
import unnamed.SessionManager
import unnamed.ViewIds

class RegisterActivity : BaseActivity() {

    /**
     * Request code matched in onActivityResult for a location result whose intent carries
     * "latitude" and "longitude" doubles.
     */
    private val locationRequestCode: Int = 1
    /**
     * Passed to Geocoder so address lines come back in Indonesian; Java uses the language code
     * "in" for Indonesian.
     */
    private val indonesianLocale: Locale = Locale("in", "ID")

    /**
     * These values are saved exactly as they stand at save time, so an unset address is stored as
     * "-" and unset coordinates as empty strings.
     */
    private var gender = "-"
    private var latitude = ""
    private var longitude = ""
    private var address = "-"

    /**
     * Request code for the image picker; its RESULT_OK branch reads nothing, so imageUrl keeps its
     * current value.
     */
    private val filePickRequestCode = 91
    private var imageUrl = ""

    /**
     * Assigned in onCreate before the save listener is attached, so it is always initialised when
     * onSaveButtonClick runs.
     */
    private lateinit var registrationHelper: SessionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityHelper.setup(this)
        setContentView(R.layout.activity_register)

        findViewById<Toolbar>(ViewIds.toolbar).title = "Register"
        setSupportActionBar(findViewById(ViewIds.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        FirebaseAuth.getInstance()
        FirebaseFirestore.getInstance()

        registrationHelper = SessionManager(applicationContext)

        FirebaseStorage.getInstance().getReference()


        // Attached last, after registrationHelper exists.
        findViewById<MaterialButton>(ViewIds.btnSimpan).setOnClickListener { this.onSaveButtonClick(it) }
    }

    /**
     * Returns true for every item, so all menu events are consumed here; only the Up arrow
     * triggers back navigation.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed()
            finish()
        }
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }


    /**
     * Validates the form, then does an asynchronous duplicate-phone check; everything after
     * validation happens in the Firestore completion listener.
     */
    private fun onSaveButtonClick(view: View) {
        var isValid = true
        // Fields are checked in order; only the first empty one gets an error
        if (findViewById<EditText>(ViewIds.txtnama).text.toString() == "") {
            isValid = false
            findViewById<EditText>(ViewIds.txtnama).error = this.getString(R.string.masukkan_nama)
        } else {
            findViewById<EditText>(ViewIds.txtnama).error = null
            if (findViewById<EditText>(ViewIds.txthp).text.toString() == "") {
                isValid = false
                findViewById<EditText>(ViewIds.txthp).error = this.getString(R.string.masukkan_notelp)
            } else {
                findViewById<EditText>(ViewIds.txthp).error = null

                // Email is only checked for emptiness. With name "Ana" and an empty phone, the
                // phone gets the error and email is not checked at all.
                if (findViewById<EditText>(ViewIds.txtemail).text.toString() == "") {
                    isValid = false
                    findViewById<EditText>(ViewIds.txtemail).error = this.getString(R.string.masukkan_email)
                } else {
                    findViewById<EditText>(ViewIds.txtemail).error = null
                }
            }
        }

        // The progress dialog cannot be cancelled, so the form cannot be submitted again while the
        // query runs; each listener branch dismisses it.
        if (isValid) {

            val progressDialog = SweetAlertDialog(this@RegisterActivity, SweetAlertDialog.PROGRESS_TYPE)
            val color = Color.parseColor("#A5DC86")
            progressDialog.progressHelper.barColor = color
            progressDialog.setContentText("Loading")
            progressDialog.setCancelable(false)
            progressDialog.show()

            // Matches the exact string "+62" plus the raw input, so typing "81234" queries
            // "+6281234" while typing "081234" queries "+62081234".
            FirebaseFirestore.getInstance()
                    .collection("pelanggan")
                    .whereEqualTo("hp", "+62" + findViewById<EditText>(ViewIds.txthp).text.toString())
                    .get()
                    .addOnCompleteListener( {
                        // Query failure: nothing is saved and the exception message is shown.
                        if (!it.isSuccessful) {
                            progressDialog.dismiss()
                            Toast.makeText(this@RegisterActivity, it.exception?.message, Toast.LENGTH_LONG).show()
                        } else if (it.getResult().isEmpty) {
                            val userData = HashMap<String, Any>()
                            userData.put("nama", findViewById<EditText>(ViewIds.txtnama).text.toString())
                            userData.put("hp", "+62" + findViewById<EditText>(ViewIds.txthp).text)
                            userData.put("latitude", latitude)
                            userData.put("langitude", longitude)
                            userData.put("uid", "")
                            userData.put("url_image", imageUrl)
                            userData.put("gender", gender)
                            userData.put("email", findViewById<EditText>(ViewIds.txtemail).text.toString())
                            userData.put("alamat", this.address)
                            userData.put("data_aktif", true)

                            // Arguments are positional, and longitude is passed before latitude
                            // here, unlike the order in the map above.
                            registrationHelper.saveUser(this.address, true, "", findViewById<EditText>(ViewIds.txtemail).text.toString(),
                                    gender, "+62" + findViewById<EditText>(ViewIds.txthp).text, longitude, latitude,
                                    findViewById<EditText>(ViewIds.txtnama).text.toString(), "", imageUrl)


                            AppState.userName = findViewById<EditText>(ViewIds.txtnama).text.toString()
                            AppState.userPhone = "+62" + findViewById<EditText>(ViewIds.txthp).text
                            AppState.userEmail = findViewById<EditText>(ViewIds.txtemail).text.toString()
                            AppState.userAddress = this.address
                            AppState.userGender = gender
                            AppState.userImageUrl = imageUrl
                            AppState.userLatitude = latitude
                            AppState.userLongitude = longitude
                            // AppState.registerData holds the same map built above.
                            AppState.registerData = userData
                            // Set after all other AppState fields, so they are already filled by
                            // the time this flag is true.
                            AppState.isRegistering = true

                            // The result intent has no extras; the caller must read the registered
                            // values from AppState.
                            setResult(Activity.RESULT_OK, Intent())
                            finish()
                            progressDialog.dismiss()

                        } else {
                            progressDialog.dismiss()
                            Toast.makeText(this@RegisterActivity, this.getString(R.string.gunakan_nomor_lain), Toast.LENGTH_LONG).show()
                        }

                    })

        }
    }

    /**
     * The two request codes are handled independently, and super is called for every code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == filePickRequestCode) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    // Nothing is read from the pick; the branch only keeps RESULT_OK out of the
                    // cancel toast below.
                }


                // the picker reported an error
                ImagePicker.RESULT_ERROR -> {
                    // The picker's error text comes from the "extra.error" extra; a generic
                    // message is used when it is absent.
                    val exception: String? = data?.getStringExtra("extra.error")
                    Toast.makeText(this, exception ?: "Unknown Error!", Toast.LENGTH_SHORT).show()
                }

                else -> {
                    Toast.makeText(this, "Task Cancelled", Toast.LENGTH_SHORT).show()
                }
            }
        }

        if (requestCode == locationRequestCode && resultCode == RESULT_OK) {
            Log.e("CekGPS", "Change Location")
            // A missing extra defaults to 0.0, so latitude would become "0.0". The `!!` throws if
            // the result has no intent.
            latitude = data!!.getDoubleExtra("latitude", 0.0).toString()
            longitude = data.getDoubleExtra("longitude", 0.0).toString()

            val geocoder = Geocoder(applicationContext, indonesianLocale)
            // Asks for at most one match. An IOException, for example when no geocoding service is
            // reachable, is turned into null.
            val addresses = try { geocoder.getFromLocation(data.getDoubleExtra("latitude", 0.0),
                    data.getDoubleExtra("longitude", 0.0), 1) } catch (e: IOException) { null }
            // No match or no geocoder: the address stays unknown ("-").
            this.address = addresses?.firstOrNull()?.getAddressLine(0) ?: "-"
        }

        super.onActivityResult(requestCode, resultCode, data)
    }


}
