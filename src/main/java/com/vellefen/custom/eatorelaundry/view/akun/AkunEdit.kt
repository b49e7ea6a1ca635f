/*
 * Lets the signed-in customer change their name, phone, email, address, map location, gender and
 * photo, then saves them in one Firestore update. onCreate fills the form and the latitude,
 * longitude, gender and photoUrl fields from AppState. The location picker, image picker and radio
 * group then change those fields; they come back through onActivityResult and onGenderChanged. A
 * photo is uploaded as soon as it is picked, and photoUrl changes only when its download URL
 * arrives. saveProfile later writes whatever the fields hold at that moment.
 */
package com.vellefen.custom.eatorelaundry.view.akun

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.location.Geocoder
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import unnamed.BaseActivity
import androidx.appcompat.widget.Toolbar
import cn.pedant.SweetAlert.SweetAlertDialog
import com.vellefen.custom.eatorelaundry.R
import com.bumptech.glide.Glide
import com.github.dhaval2404.imagepicker.ImagePicker
import com.google.android.gms.tasks.Task
import com.google.android.material.button.MaterialButton
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import com.schibstedspain.leku.LocationPickerActivity
import de.hdodenhof.circleimageview.CircleImageView
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Locale
import unnamed.AppState
import unnamed.ViewIds

/**
 * Edits the signed-in customer's document in the "pelanggan" collection, keyed by AppState.userDocId.
 * AppState and the "VellefenClient" preferences are updated only after Firestore confirms the write.
 */
class AkunEdit : BaseActivity() {
    /**
     * Request codes that let onActivityResult tell the location picker's result (90) from the
     * image picker's result (91).
     */
    val locationRequestCode = 90
    val imageRequestCode = 91
    /**
     * Indonesian locale passed to the Geocoder, so the address lines it returns use that locale.
     */
    val locale = Locale("in", "ID")
    /**
     * Coordinates are kept as the text of a Double, for example 0.0 becomes "0.0", because they
     * are stored that way in Firestore, AppState and preferences.
     */
    var latitude = ""
    var longitude = ""
    var gender = ""
    var photoUrl = ""
    /**
     * Set in onCreate, before any listener that uploads can fire.
     */
    lateinit var storageRef: StorageReference

    fun openLocationPicker(view: View) {
        startActivityForResult(
            LocationPickerActivity.Builder()
                .withSatelliteViewHidden()
                .withCityHidden()
                .withZipCodeHidden()
                .withUnnamedRoadHidden()
                .build(applicationContext),
            locationRequestCode
        )
    }

    /**
     * Crops to a square; the result returns to onActivityResult under imageRequestCode.
     */
    fun showImagePicker(view: View) {
        ImagePicker.with(this)
            .crop(1f, 1f)
            .compress(100)
            .start(imageRequestCode)
    }

    /**
     * Any other radio id leaves gender as it was, including the value loaded from AppState.
     */
    fun onGenderChanged(group: RadioGroup, id: Int) {
        when (id) {
            R.id.radio1 -> gender = "Laki-laki"
            R.id.radio2 -> gender = "Perempuan"
        }
    }

    fun saveProfile(view: View) {
        val nama = findViewById<EditText>(ViewIds.txtnama).text.toString()
        val hp = findViewById<EditText>(ViewIds.txthp).text.toString()
        val email = findViewById<EditText>(ViewIds.txtemail).text.toString()
        val alamat = findViewById<EditText>(ViewIds.txtalamat).text.toString()

        // Checks run in the order nama, email, hp; the first empty field gets the error and the
        // save stops there. An empty address is allowed.
        if (nama.isEmpty()) {
            findViewById<EditText>(ViewIds.txtnama).error = resources.getString(R.string.notnull)
            return
        }
        if (email.isEmpty()) {
            findViewById<EditText>(ViewIds.txtemail).error = resources.getString(R.string.notnull)
            return
        }
        if (hp.isEmpty()) {
            findViewById<EditText>(ViewIds.txthp).error = resources.getString(R.string.notnull)
            return
        }

        // The dialog cannot be cancelled while the write is pending; the success and failure
        // handlers later turn this same dialog into a result dialog.
        val pDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE).apply {
            progressHelper.barColor = Color.parseColor("#A5DC86")
            contentText = "Loading"
            setCancelable(false)
            show()
        }

        // update() changes only these keys in an existing document and fails if the document does
        // not exist. The phone is saved with "+62" put in front, so the field holds only the
        // digits that follow it.
        FirebaseFirestore.getInstance().collection("pelanggan").document(AppState.userDocId!!).update(
            "nama", nama,
            "hp", "+62" + hp,
            "email", email,
            "alamat", alamat,
            "latitude", latitude,
            "langitude", longitude,
            "gender", gender,
            "url_image", photoUrl
        ).addOnSuccessListener {
            // Re-reads the fields when the write succeeds, adding the same "+62" to the phone, so
            // AppState matches what was written.
            AppState.apply {
                this.userName = findViewById<EditText>(ViewIds.txtnama).text.toString()
                this.userEmail = findViewById<EditText>(ViewIds.txtemail).text.toString()
                this.userPhone = "+62" + findViewById<EditText>(ViewIds.txthp).text
                this.userImageUrl = photoUrl
                this.userGender = this@AkunEdit.gender
                this.userAddress = findViewById<EditText>(ViewIds.txtalamat).text.toString()
                this.userLatitude = this@AkunEdit.latitude
                this.userLongitude = this@AkunEdit.longitude
            }

            // Rewrites every stored user key, including the unchanged doc id and uid, and sets
            // islogin. commit() writes synchronously before the dialog changes.
            getSharedPreferences("VellefenClient", Context.MODE_PRIVATE).edit().apply {
                putString("user_alamat", AppState.userAddress)
                putBoolean("user_data_aktif", true)
                putString("user_docid", AppState.userDocId)
                putString("user_email", AppState.userEmail)
                putString("user_gender", AppState.userGender)
                putString("user_hp", AppState.userPhone)
                putString("user_langitude", AppState.userLongitude)
                putString("user_latitude", AppState.userLatitude)
                putString("user_nama", AppState.userName)
                putString("user_uid", AppState.userUid)
                putString("user_url_image", AppState.userImageUrl)
                putBoolean("islogin", true)
                commit()
            }

            pDialog.apply {
                changeAlertType(SweetAlertDialog.SUCCESS_TYPE)
                contentText = getString(R.string.berhasil_update)
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                // Confirming closes the dialog and leaves the screen, which returns to whatever
                // opened it.
                setConfirmClickListener { sweetAlertDialog ->
                    sweetAlertDialog.dismiss()
                    finish()
                }
            }

        }.addOnFailureListener {
            // The error state hides the confirm button and allows Back to dismiss it, leaving the
            // form open so the user can try again.
            pDialog.apply {
                changeAlertType(SweetAlertDialog.ERROR_TYPE)
                contentText = getString(R.string.terjadi_kesalahan)
                setCancelable(true)
                hideConfirmButton()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == imageRequestCode) {
            when (resultCode) {
                RESULT_OK -> {
                    val imageUri = data?.data
                    findViewById<CircleImageView>(ViewIds.image).setImageURI(imageUri)

                    // Reads the bitmap back from the view that was just given the picked URI, then
                    // re-encodes it as JPEG at quality 80.
                    val imageView = findViewById<CircleImageView>(ViewIds.image).apply {
                        isDrawingCacheEnabled = true
                        buildDrawingCache()
                    }

                    val bitmap = (imageView.drawable as BitmapDrawable).bitmap
                    val baos = ByteArrayOutputStream().apply {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, this)
                    }

                    val bytes = baos.toByteArray()
                    // Each customer has one fixed storage path, so a new photo replaces the object
                    // stored by the last upload.
                    val path = "foto_pelanggan/" + AppState.userDocId

                    storageRef.child(path).putBytes(bytes)
                        .addOnCompleteListener { onPhotoUploaded(path, it) }
                        .addOnProgressListener(::onUploadProgress)


                }
                // error result of the image picker
                ImagePicker.RESULT_ERROR -> {
                    Toast.makeText(
                        this, data?.getStringExtra(
                            "extra.error"
                        ) ?: "Unknown Error!", Toast.LENGTH_SHORT
                    ).show()
                }
                else -> {
                    Toast.makeText(this, "Task Cancelled", Toast.LENGTH_SHORT).show()
                }
            }
        }
        if (requestCode == locationRequestCode) {
            if (resultCode == RESULT_OK) {
                // A missing extra defaults to 0.0, which becomes "0.0".
                latitude = data!!.getDoubleExtra("latitude", 0.0).toString()
                longitude = data.getDoubleExtra(
                    "longitude",
                    0.0
                ).toString()
                val geocoder = Geocoder(applicationContext, locale)
                // Asks for at most one result; its first address line fills alamat, which the user
                // can still edit before saving.
                // With no result, or the geocoder failing, alamat keeps what it holds.
                val addresses = try { geocoder.getFromLocation(latitude.toDouble(), longitude.toDouble(), 1) } catch (e: IOException) { null }
                val address = addresses?.firstOrNull()?.getAddressLine(0) ?: return
                findViewById<EditText>(ViewIds.txtalamat).setText(address)
            }
        }
    }

    /**
     * Only on success is the download URL fetched, and photoUrl changes only when that second call
     * succeeds; on failure photoUrl keeps its old value.
     */
    private fun onPhotoUploaded(path: String, uploadTask: Task<UploadTask.TaskSnapshot>) {
        if (uploadTask.isSuccessful) {
            storageRef.child(path).downloadUrl.addOnSuccessListener { uri ->
                photoUrl = uri.toString()
            }
        } else {
            Toast.makeText(this, getString(R.string.upload_gagal), Toast.LENGTH_SHORT).show()
        }
    }

    private fun onUploadProgress(taskSnapshot: UploadTask.TaskSnapshot) {}

    /**
     * The toolbar's up arrow acts like Back. Every item reports as handled.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == android.R.id.home) {
            super.onBackPressed()
            finish()
        }
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_pelanggan)
        findViewById<Toolbar>(ViewIds.toolbar).title = getString(R.string.edit_profil)
        setSupportActionBar(findViewById(ViewIds.toolbar))
        supportActionBar?.apply {
            setDisplayShowHomeEnabled(true)
            setDisplayHomeAsUpEnabled(true)
        }

        storageRef = FirebaseStorage.getInstance().reference

        val pref = getSharedPreferences("VellefenClient", Context.MODE_PRIVATE)
        val editor = pref.edit()

        findViewById<EditText>(ViewIds.txtnama).setText(AppState.userName)
        // Removes the first three characters, the "+62" added on save. For example "+628123" shows
        // as "8123".
        findViewById<EditText>(ViewIds.txthp).setText(
            AppState.userPhone!!.substring(3)
        )
        findViewById<EditText>(ViewIds.txtemail).setText(AppState.userEmail)
        findViewById<EditText>(ViewIds.txtalamat).setText(AppState.userAddress)

        // A gender other than these two values leaves both buttons unchecked, and that value is
        // still written back on save.
        if (AppState.userGender == "Laki-laki") findViewById<RadioButton>(ViewIds.radio1).isChecked = true
        if (AppState.userGender == "Perempuan") findViewById<RadioButton>(ViewIds.radio2).isChecked = true

        // These values are loaded so that saving without touching the pickers writes back the
        // current values.
        gender = AppState.userGender
        latitude = AppState.userLatitude
        longitude = AppState.userLongitude


        photoUrl = AppState.userImageUrl

        // An empty photoUrl shows the placeholder drawable.
        Glide.with(this)
            .load(if (photoUrl != "") photoUrl else R.drawable.img_person)
            .into(findViewById<CircleImageView>(ViewIds.image))

        // Listeners are attached after the fields are loaded, so checking a radio button above
        // does not go through onGenderChanged.
        findViewById<RadioGroup>(ViewIds.radiojk).setOnCheckedChangeListener(::onGenderChanged)

        findViewById<MaterialButton>(ViewIds.btnLokasi).setOnClickListener(::openLocationPicker)
        findViewById<CircleImageView>(ViewIds.image).setOnClickListener(::showImagePicker)
        findViewById<MaterialButton>(ViewIds.btnSimpan).setOnClickListener(::saveProfile)
    }

}
