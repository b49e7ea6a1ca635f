// Stand-in for the leku location picker: no map; it offers the device's last known location in two editable fields and returns the point when its one button is pressed.
package com.schibstedspain.leku

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.LocationManager
import android.os.Bundle
import android.text.InputType
import android.util.TypedValue
import android.view.Gravity
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

/** Result extras: the picked point in degrees, as doubles. */
const val LATITUDE = "latitude"
const val LONGITUDE = "longitude"

class LocationPickerActivity : Activity() {

    /** The field that the returned latitude is read from (test hook, like the two below). */
    lateinit var latitudeField: EditText
        private set
    lateinit var longitudeField: EditText
        private set
    lateinit var confirmButton: Button
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val padding = (16 * resources.displayMetrics.density).toInt()
        latitudeField = coordinateField("Latitude")
        longitudeField = coordinateField("Longitude")
        lastKnownLocation()?.let {
            latitudeField.setText(it.latitude.toString())
            longitudeField.setText(it.longitude.toString())
        }
        confirmButton = Button(this).apply {
            text = "Use this location"
            setOnClickListener { confirm() }
        }
        val title = TextView(this).apply {
            text = "Pick a location"
            setTextColor(Color.rgb(0x21, 0x21, 0x21))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setBackgroundColor(Color.WHITE)
            setPadding(padding, padding, padding, padding)
            listOf(title, latitudeField, longitudeField, confirmButton).forEach {
                addView(it, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            }
        })
    }

    /** Returns the point in the fields with RESULT_OK; a field that holds no number gets an error instead. */
    private fun confirm() {
        val latitude = latitudeField.text.toString().toDoubleOrNull()?.takeIf { it in -90.0..90.0 }
        val longitude = longitudeField.text.toString().toDoubleOrNull()?.takeIf { it in -180.0..180.0 }
        if (latitude == null) latitudeField.error = "-90 .. 90"
        if (longitude == null) longitudeField.error = "-180 .. 180"
        if (latitude == null || longitude == null) return
        // Only the two coordinates come back, whereas leku also returns the address and related
        // extras.
        setResult(RESULT_OK, Intent().putExtra(LATITUDE, latitude).putExtra(LONGITUDE, longitude))
        finish()
    }

    private fun coordinateField(label: String) = EditText(this).apply {
        hint = label
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
    }

    private fun lastKnownLocation() = (getSystemService(LOCATION_SERVICE) as LocationManager).takeIf {
        // The permission is only checked and never requested, so without it both fields start
        // empty, whereas leku asks the user for it.
        checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }?.let { manager ->
        listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .filter { it in manager.allProviders }
            .mapNotNull { manager.getLastKnownLocation(it) }
            .maxByOrNull { it.time }
    }

    /** Builds the intent that starts the picker. The hide options concern the map's address card, which this stand-in lacks. */
    class Builder {
        fun withSatelliteViewHidden() = this

        fun withCityHidden() = this

        fun withZipCodeHidden() = this

        fun withUnnamedRoadHidden() = this

        fun build(context: Context) = Intent(context, LocationPickerActivity::class.java)
    }
}
