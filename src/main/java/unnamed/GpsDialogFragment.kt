/*
 * Its only button starts a location-settings check for high accuracy and passes the result to the
 * host screen. SingleOutlet gets instance callbacks; MainActivity gets static ones that also
 * receive the activity on failure. The dialog dismisses itself right after starting the check, so
 * the listeners run after it has gone and must not use it.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.material.button.MaterialButton
import com.vellefen.custom.eatorelaundry.MainActivity
import com.vellefen.custom.eatorelaundry.R
import com.vellefen.custom.eatorelaundry.SingleOutlet

/**
 * Shown by the home screens (MainActivity, SingleOutlet) while the device's GPS is off. Its button
 * checks the location settings for an accurate fix and hands the answer to the screen's handlers:
 * a failure that can be resolved asks the user to turn location on, and the screen gets the outcome
 * in onActivityResult under its gpsRequestCode (a refusal shows this dialog again).
 */
class GpsDialogFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_gps, container, false)
        view.findViewById<MaterialButton>(R.id.btnOK).setOnClickListener { checkLocationSettings() }
        return view
    }

    private fun checkLocationSettings() {
        val host = requireActivity()
        val request = LocationSettingsRequest.Builder()
            .addLocationRequest(LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY))
            .build()
        // The check is asynchronous; the listeners attached below run when it answers.
        val check = LocationServices.getSettingsClient(host).checkLocationSettings(request)
        when (host) {
            is SingleOutlet -> check.addOnSuccessListener { host.onLocationSettingsChecked(it) }
                .addOnFailureListener { host.onLocationSettingsFailed(it) }
            is MainActivity -> check.addOnSuccessListener { MainActivity.onLocationSettingsChecked(it) }
                .addOnFailureListener { MainActivity.onLocationSettingsFailed(host, it) }
        }
        // Runs before the check answers; the listeners hold the host activity, not this fragment.
        dismiss()
    }
}
