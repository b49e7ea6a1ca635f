/*
 * Launch screen that shows the branding, then decides where the user goes next. On newer Android
 * versions it runs a permission check first, and then asks the backend for config. If the backend
 * can't be reached it falls back to Firebase Remote Config. A maintenance flag opens the
 * maintenance screen, and a higher server version code opens the update screen. Otherwise, after a
 * four-second delay, a logged-out user goes to login (with the intro on the first start). A
 * logged-in user's session fields are copied into AppState, a location is obtained,
 * reverse-geocoded, used to watch the user's subscriptions in Firestore, and posted to the outlet
 * API.
 */
package com.vellefen.custom.eatorelaundry

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Geocoder
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.vellefen.custom.eatorelaundry.view.intro.IntroScreen
import com.vellefen.custom.eatorelaundry.view.login.LoginActivity
import com.vellefen.custom.eatorelaundry.view.support.CheckVersion
import com.vellefen.custom.eatorelaundry.view.support.Maintenance
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import java.io.IOException
import java.net.HttpURLConnection
import java.util.Locale
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import unnamed.ActivityHelper
import unnamed.ApiService
import unnamed.AppState
import unnamed.BaseActivity
import unnamed.VellefenClientTopicListener
import unnamed.VellefenTopicListener
import unnamed.ConfigApi
import unnamed.ConfigItem
import unnamed.SplashOutletCallback
import unnamed.OwnerTopicListener
import unnamed.Order
import unnamed.PermissionCallback
import unnamed.PermissionHelper
import unnamed.SessionManager
import unnamed.ViewIds

class SplashScreen : BaseActivity() {

    companion object {
        /**
         * Forwards to the instance's sendLocation; the LocationCallback in requestLocation calls
         * this with each new location that arrives while AppState.locationReceived is false.
         */
        private fun updateLocation(screenSplash: SplashScreen, latitude: Double, longitude: Double){
            screenSplash.sendLocation(latitude,longitude)
        }
    }

    /**
     * Assigned only in requestLocation; as a lateinit, reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mFusedLocationClient: FusedLocationProviderClient


    /**
     * Set in onCreate, before checkAppVersion can lead to continueToNext, which reads it.
     */
    lateinit var session:SessionManager
    /**
     * Locale passed to the Geocoder in sendLocation, so address lines are asked for in this
     * locale.
     */
    private val indonesianLocale = Locale("in", "ID")
    /**
     * Tags the location-settings resolution dialog started in continueToNext.
     */
    private val locationRequestCode:Int = 199
    lateinit var permissionHelper: PermissionHelper
    /**
     * Installed version code; compared with the server's "version_code" and used as the Remote
     * Config default for "app_versi".
     */
    var versionCode:Long = 0

    /**
     * Replaced by the parsed server config on a 200 response; stays empty otherwise.
     */
    var configItems:List<ConfigItem> = ArrayList()

    init {
        // Runs on construction, loading the "keys" native library that backs Keys.getAPIUrl before
        // any call to it.
        System.loadLibrary("keys")
    }

    /**
     * Passes the result to permissionHelper, then starts the version check whatever the user
     * chose.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
        checkAppVersion()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ActivityHelper.setup(this)

        setContentView(R.layout.activity_splash)

        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        // The version name with a "V." prefix, e.g. "1.4.2" becomes "V.1.4.2"; also shown in
        // txtver below.
        AppState.versionText = "V.${packageInfo.versionName}"

        findViewById<TextView>(ViewIds.shortDescription).text = getString(R.string.short_deksripsi)

        Glide.with(this)
            .load(getString(R.string.logo_kustom))
            .into(findViewById<ImageView>(ViewIds.logoKustom))

        try {
            // The int versionCode is widened to Long so it can be compared with the server value
            // and stored as a Remote Config default.
            versionCode = packageManager.getPackageInfo(packageName, 0).versionCode.toLong()
            val versiText = findViewById<TextView>(ViewIds.txtver)
            versiText.text = AppState.versionText

            // The poweredby string resource set to exactly "false" hides the watermark row; any
            // other value keeps it.
            if(getString(R.string.poweredby) == "false") {
                findViewById<LinearLayout>(ViewIds.viewWaterSplash).visibility = View.GONE
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        session = SessionManager(applicationContext)

        permissionHelper = PermissionHelper(this)
        // Only API 23 and up get the light status bar and the runtime permission flow; older
        // versions go straight to the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.statusBarColor = Color.WHITE

            // Only the granted and not-asked outcomes continue to checkAppVersion; declined and
            // disabled just show a toast, and previously-denied does nothing, so the splash stays
            // put.
            permissionHelper.callback = object : PermissionCallback {
                override fun onPermissionGranted() {
                    checkAppVersion()
                }

                override fun onPermissionDeclined() {
                    Toast.makeText(this@SplashScreen, "Permission are not granted ", Toast.LENGTH_LONG).show()
                }

                override fun onPermissionPreviouslyDenied() {
                }

                override fun onPermissionDisabled() {
                    Toast.makeText(this@SplashScreen, "Permission disabled!", Toast.LENGTH_SHORT).show()
                }

                override fun onPermissionNotAsked() {
                    checkAppVersion()
                }

            }

            //check permission
            permissionHelper.checkPermissions()

        } else {
            checkAppVersion()
        }
    }

    /**
     * Backend config first: a transport failure goes to the Remote Config fallback, while non-200
     * codes, empty config lists and normal cases end in either a redirect screen or
     * continueToNext.
     */
    private fun checkAppVersion() {
        val call = ApiService.call()
        call.getConfig().enqueue(object : Callback<ConfigApi?> {
            override fun onFailure(call: Call<ConfigApi?>, t: Throwable) {
                Log.e("FetchData", "error "+t.message)
                Log.e("CEKUPDATE", "gagal cek update")

                // Fallback path used only when the HTTP call itself fails, not on an error status.
                val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
                val configSettings = FirebaseRemoteConfigSettings.Builder()
                    .build()
                mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings)

                val valueMap = HashMap<String, Any>()
                // Defaults make a failed or empty fetch look like "current version, no
                // maintenance"; only app_maintenance is read afterwards.
                valueMap["app_versi"] = versionCode
                valueMap["app_maintenance"] = false
                mFirebaseRemoteConfig.setDefaultsAsync(valueMap)

                // A cache expiration of 0 seconds asks for fresh values instead of cached ones.
                // The fetched values are activated before they are read.
                mFirebaseRemoteConfig.fetch(0).onSuccessTask { mFirebaseRemoteConfig.activate() }
                    .addOnCompleteListener(this@SplashScreen) { task ->
                        if (task.isSuccessful) {
                            // Read after activate(), so it reflects the fetched value, or the
                            // false default if the key is absent.
                            val maintenance = mFirebaseRemoteConfig.getBoolean("app_maintenance")

                            if(maintenance){
                                val maintenanceScreen = Intent(this@SplashScreen, Maintenance::class.java)
                                // CLEAR_TASK with NEW_TASK removes the splash and anything below
                                // it, so back leaves the app instead of returning here.
                                maintenanceScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                                startActivity(maintenanceScreen)
                            }else{
                                continueToNext()
                            }
                        }else{
                            Log.e("CEKUPDATE", "gagal cek update")
                            continueToNext()
                        }
                    }
            }

            override fun onResponse(call: Call<ConfigApi?>, response: Response<ConfigApi?>) {
                // Only a 200 is parsed; any other status skips the checks and continues as normal.
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    // Handle the success response
                    val jsonConfig = ArrayList<ConfigItem>()

                    // The body is asserted non-null, so a 200 with no body throws here; each
                    // result entry is copied field by field into a ConfigItem.
                    response.body()!!.result.forEach { conf ->
                        val configItem = ConfigItem()
                        configItem.id = conf["id"].toString()
                        configItem.type = conf["type"].toString()
                        configItem.key = conf["key"].toString()
                        configItem.value = conf["value"].toString()

                        jsonConfig.add(configItem)
                    }

                    configItems = jsonConfig
                    // Shared through AppState so later screens can read the same config list.
                    AppState.configList = jsonConfig

                    if(jsonConfig.isNotEmpty()){
                        // Lookups by key; if a key repeats, only the first match is used below.
                        val maintenanceConfig = configItems.filter { it ->it.key.equals("maintenance")}
                        val versiCodeConfig = configItems.filter { it -> it.key.equals("version_code")}

                        // Maintenance is checked before the version, so it wins when both apply;
                        // only the exact string "true" counts.
                        if(maintenanceConfig.isNotEmpty() && maintenanceConfig[0].value == "true"){
                            val maintenanceScreen = Intent(this@SplashScreen, Maintenance::class.java)
                            maintenanceScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(maintenanceScreen)
                        }else{
                            // Example: server "12" against installed 11 opens the update screen;
                            // "11" continues. A value that isn't a whole number makes toInt()
                            // throw.
                            if(versiCodeConfig.isNotEmpty() && versiCodeConfig[0].value.toInt() > this@SplashScreen.versionCode){
                                Log.e("CEKUPDATE",versiCodeConfig[0].value+" >= "+this@SplashScreen.versionCode)
                                // Set only on this update path, before CheckVersion starts.
                                AppState.configLoaded = true

                                val versionUpdate = Intent(this@SplashScreen, CheckVersion::class.java)
                                versionUpdate.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                                startActivity(versionUpdate)
                            }else{
                                continueToNext()
                            }
                        }
                    }else{
                        Log.e("CEKUPDATE", "gagal cek update")
                        continueToNext()
                    }
                }else{
                    Log.e("CEKUPDATE", "gagal cek update")
                    continueToNext()
                }
            }
        })
    }

    private fun continueToNext(){
        // The no-argument Handler posts to the calling thread's looper; everything below runs 4000
        // ms after the config decision.
        Handler().postDelayed({

            Log.e("session", session.isLoggedIn().toString())

            // Reapplies the description and logo loaded in onCreate, this time with the
            // application context for Glide.
            findViewById<TextView>(ViewIds.shortDescription).text = getString(R.string.short_deksripsi)

            Glide.with(applicationContext)
                .load(getString(R.string.logo_kustom))
                .into(findViewById<ImageView>(ViewIds.logoKustom))


            // Both broadcast topics are subscribed on every pass, whether or not the user is
            // logged in.
            FirebaseMessaging.getInstance().subscribeToTopic("vellefen").addOnCompleteListener(VellefenTopicListener.getInstance())
            FirebaseMessaging.getInstance().subscribeToTopic("bilasclient").addOnCompleteListener(
                VellefenClientTopicListener.getInstance()
            )


            if(!session.isLoggedIn()){
                val setLangPref = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE)
                // No language stored yet: the first start, which shows the intro over the login screen.
                val firstStart = !setLangPref.contains("SELECTED_LANGUAGE")
                val editor = setLangPref.edit()
                editor.putString("SELECTED_LANGUAGE", "id")
                editor.apply()


                //belum login
                val moveToActivity = Intent(applicationContext, LoginActivity::class.java)
                // Login is started before the intro, so the intro sits on top and going back from
                // it lands on login.
                moveToActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                startActivity(moveToActivity)
                if (firstStart) startActivity(Intent(this, IntroScreen::class.java))
                // The splash leaves the back stack, so leaving the login screen leaves the app.
                finish()

            }else{
                //sudah login
                val userDetails = session.userDetails
                // Copies the stored session fields into AppState for the rest of the app; the
                // longitude comes from the "user_langitude" key.
                AppState.userDocId = userDetails["user_docid"].toString()
                AppState.userName = userDetails["user_nama"].toString()
                AppState.userPhone = userDetails["user_hp"].toString()
                AppState.userEmail =userDetails["user_email"].toString()
                AppState.userAddress =userDetails["user_alamat"].toString()
                AppState.userGender =userDetails["user_gender"].toString()
                AppState.userImageUrl =userDetails["user_url_image"].toString()
                AppState.userLatitude =userDetails["user_latitude"].toString()
                AppState.userLongitude =userDetails["user_langitude"].toString()
                AppState.userUid =userDetails["user_uid"].toString()
                AppState.userNote = ""

                val messaging = FirebaseMessaging.getInstance()
                // Per-user topic named after the user's document id, so messages sent to that id
                // reach this device.
                messaging.subscribeToTopic("${AppState.userDocId}").addOnCompleteListener(OwnerTopicListener.getInstance())


                //check if enabled and if not send user to the GPS settings
                val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
                // With GPS on, the location is requested right away; otherwise the settings check
                // below may show a resolution dialog first.
                val gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                if (gpsEnabled) {
                    Log.e("CekGPS", "GPS already enabled")
                    //get location
                    requestLocation()
                } else {
                    Log.e("CekGPS", "GPS not enabled")
                    // A high-accuracy request is what the settings check tests the device against.
                    val mLocationRequest = LocationRequest.create()
                    mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                    val builder = LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest)

                    val activity = this@SplashScreen

                    val settingsClient = LocationServices.getSettingsClient(activity)
                    val task = settingsClient.checkLocationSettings(builder.build())

                    task.addOnSuccessListener { locationSettingsResponse -> // All location settings are satisfied.
                        val locationSettingsStates = locationSettingsResponse.locationSettingsStates
                        if (locationSettingsStates.isLocationPresent) {

                        }
                    }

                    // Only a ResolvableApiException can show the system dialog; other failures are
                    // dropped silently.
                    task.addOnFailureListener { e ->
                        if (e is ResolvableApiException) {
                            // Location settings are not satisfied, but this can be fixed
                            // by showing the user a dialog.
                            try {
                                // Show the dialog by calling startResolutionForResult().
                                // The dialog result comes back tagged with locationRequestCode.
                                e.startResolutionForResult(
                                    activity,
                                    locationRequestCode
                                )
                            } catch (sendEx: IntentSender.SendIntentException) {
                                // Ignore the error.
                            }
                        }
                    }

                    // Called straight after starting the settings check, without waiting for the
                    // dialog's answer.
                    requestLocation()
                }
            }
        }, 4000L)
    }

    /**
     * Does nothing unless fine location is granted. It tries the last known location first and
     * asks for a single fresh fix only when that is null; either path ends in sendLocation.
     */
    fun requestLocation(){
        //current location
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        // Zero intervals and one update: a single high-accuracy fix as soon as one is available.
        val mLocationRequest = LocationRequest().setInterval(0).setFastestInterval(0).setNumUpdates(1).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)


        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {

            // The listener is bound to this activity and runs on the main thread; task.result
            // throws if the task failed.
            mFusedLocationClient.lastLocation.addOnCompleteListener(this) { task ->
                val location = task.result

                if (location == null) {

                    // Callback runs on this thread's looper; the request is not removed
                    // afterwards.
                    mFusedLocationClient.requestLocationUpdates(mLocationRequest,  object : LocationCallback() {
                        override fun onLocationResult(locationResult: LocationResult) {
                            super.onLocationResult(locationResult)

                            // A result can batch several locations; each one is forwarded while
                            // AppState.locationReceived is false.
                            for (location in locationResult.locations){

                                if(!AppState.locationReceived){
                                    Log.e("CekGPS", "Getting Location")
                                    Log.e("FetchData", "Checking ---> ${AppState.locationReceived}")

                                    updateLocation(this@SplashScreen,location.latitude,location.longitude)
                                }

                            }
                        }
                    }, Looper.myLooper())

                } else {
                    Log.e("CekGPS", "Getting Last Location")
                    Log.e("FetchData", "Checking ---> ${AppState.locationReceived}")

                    sendLocation(location.latitude,location.longitude)
                }
            }
        }

    }

    /**
     * Reverse-geocodes the point, stores it in AppState, starts watching the user's subscriptions
     * in Firestore, and posts the point to the outlet API.
     */
    fun sendLocation(latitude:Double,longitude:Double){
        Log.e("CekGPS", "Location Set to $latitude $longitude")

        val geocode = Geocoder(applicationContext, indonesianLocale)
        // Asks for at most one address. A null or empty result, or a failing geocoder, leaves "Unlocated".
        var loc = try { geocode.getFromLocation(latitude,longitude,1) } catch (e: IOException) { null }
        var address:String = "Unlocated"
        if(loc != null && loc.isNotEmpty()){
            // Only the first address line of the single result is kept.
            address = loc[0].getAddressLine(0).toString()
        }

        // Stored as strings, e.g. -6.2 becomes "-6.2".
        AppState.selectedLatitude = latitude.toString()
        AppState.selectedLongitude = longitude.toString()
        AppState.selectedAddress = address


        val db = FirebaseFirestore.getInstance()
        val pelanggan = db.collection("pelanggan")

        // Each snapshot rebuilds AppState.orders from scratch: clear, refill, sort.
        pelanggan.document(AppState.userDocId).collection("langganan")
            .addSnapshotListener { value, e ->

                if (e != null) {
                    Log.e("getLangganan", "langganan -> ${e.message}")
                    // On an error the current orders list is kept as is.
                    return@addSnapshotListener
                }else{

                    AppState.orders.clear()

                    // value is non-null whenever e is null, which is the case in this branch.
                    for (order in value!!) {
                        val orderData = order.toObject(Order::class.java)
                        // toObject does not fill in the document id, so it is copied into the
                        // order by hand.
                        orderData.id = order.id
                        AppState.orders.add(orderData)
                    }

                    // Case-insensitive order by name, e.g. "budi", "Andi" sort to "Andi", "budi".
                    AppState.orders.sortBy { order -> order.nama.lowercase() }

                    Log.e("getLangganan", ">>>>> langganan -> ${AppState.orders.size}")
                }
            }

        //send to api
        val call = ApiService.call()
        // The owner id comes from a string resource. The body is sent as a JSON string with all
        // values as strings, e.g. {"pemilik":"…","lat":"-6.2","long":"106.8"}.
        val idPemilik = getString(R.string.id_kustom)
        val lat = latitude.toString()
        val long = longitude.toString()

        val json = JSONObject()
        json.put("pemilik", idPemilik)
        json.put("lat", lat)
        json.put("long", long)

        // The outlet response is handled by SplashOutletCallback with this activity.
        call.getOutlet(json.toString()).enqueue(SplashOutletCallback(this@SplashScreen))
    }
}
