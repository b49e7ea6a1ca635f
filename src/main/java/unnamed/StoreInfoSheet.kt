/*
 * Shows one outlet's details in a bottom sheet. onCreateView copies the coordinates and phone
 * number from AppState.selectedOutlet into fields, builds an hours string for each weekday with
 * ScheduleLookup.forDay, and fills seven day rows, marking the current day. The stored latitude
 * and longitude are read later by onMapReady, which runs after getMapAsync, and by the navigation
 * button; the phone field feeds the dial button. The MapView gets its lifecycle calls by hand:
 * onCreate, getMapAsync and onResume when the view is created, and onPause and onDestroy when the
 * view is torn down.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.vellefen.custom.eatorelaundry.R
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import java.util.Date
import java.util.Locale

/**
 * Bottom sheet with the store's name, address, weekly hours, a map marker and buttons to navigate
 * to or phone the store. It reads everything from AppState.selectedOutlet once, when the view is created.
 */
class StoreInfoSheet : BottomSheetDialogFragment(), OnMapReadyCallback {
    /**
     * Assigned only in onMapReady. Reading it before the map callback has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var map : GoogleMap

    /**
     * These defaults last only until onCreateView overwrites them. The click listeners read the
     * fields when they fire, so they use the values copied at view creation.
     */
    var telepon = "-"
    var latitude = 0.0
    var longitude = 0.0

    /**
     * Each day's text stays "-" unless the outlet's jadwal is nonempty. A trimmed "-" is later
     * shown as the TUTUP string rather than as an hours range.
     */
    var seninJam = "-"
    var selasaJam = "-"
    var rabuJam = "-"
    var kamisJam = "-"
    var jumatJam = "-"
    var sabtuJam = "-"
    var mingguJam = "-"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.sheet_maps, container, false)
        // The coordinates are stored as Double so that onMapReady can build a LatLng and the
        // navigation button can build its URI from them.
        latitude = AppState.selectedOutlet.latitude.toDouble()
        longitude = AppState.selectedOutlet.langitude.toDouble()
        // Kept as a string because the dial button puts it straight into a tel: URI.
        telepon = AppState.selectedOutlet.telepon.toString()
        // The title is the app-name resource when AppState.useAppName is set, and otherwise the
        // outlet's nama. It is uppercased with the device locale in both cases.
        view.findViewById<TextView>(R.id.txtnamakustom).setText((if(AppState.useAppName) getString(R.string.nama_aplikasi) else AppState.selectedOutlet.nama).uppercase(Locale.getDefault()))

        view.findViewById<TextView>(R.id.txtalamatkustom).setText(AppState.selectedOutlet.alamat)

        // When jadwal is empty, all seven fields keep "-", so every row shows the TUTUP text.
        if(AppState.selectedOutlet.jadwal.isNotEmpty()){
            // ScheduleLookup.forDay is called twice per day, and its result must have at least two
            // entries. For example, entries 08:00 and 17:00 give "08:00 - 17:00".
            seninJam = "${ScheduleLookup.forDay(AppState.selectedOutlet.jadwal,"senin")[0]} - ${ScheduleLookup.forDay(AppState.selectedOutlet.jadwal,"senin")[1]}"
            selasaJam = "${ScheduleLookup.forDay(AppState.selectedOutlet.jadwal,"selasa")[0]} - ${ScheduleLookup.forDay(AppState.selectedOutlet.jadwal,"selasa")[1]}"
            rabuJam = "${ScheduleLookup.forDay(AppState.selectedOutlet.jadwal,"rabu")[0]} - ${ScheduleLookup.forDay(AppState.selectedOutlet.jadwal,"rabu")[1]}"
            kamisJam = "${ScheduleLookup.forDay(AppState.selectedOutlet.jadwal,"kamis")[0]} - ${ScheduleLookup.forDay(AppState.selectedOutlet.jadwal,"kamis")[1]}"
            jumatJam = "${ScheduleLookup.forDay(AppState.selectedOutlet.jadwal,"jumat")[0]} - ${ScheduleLookup.forDay(AppState.selectedOutlet.jadwal,"jumat")[1]}"
            sabtuJam = "${ScheduleLookup.forDay(AppState.selectedOutlet.jadwal,"sabtu")[0]} - ${ScheduleLookup.forDay(AppState.selectedOutlet.jadwal,"sabtu")[1]}"
            mingguJam = "${ScheduleLookup.forDay(AppState.selectedOutlet.jadwal,"minggu")[0]} - ${ScheduleLookup.forDay(AppState.selectedOutlet.jadwal,"minggu")[1]}"
        }

        // Every day row is an included layout with the same child ids, hari and jam. The row
        // container is therefore looked up first, and each child id is then resolved inside it.
        view.findViewById<View>(R.id.senin).findViewById<TextView>(R.id.hari).setText(getString(R.string.senin))
        // The hours are compared after trimming, so " - " also counts as closed and is shown as
        // TUTUP.
        view.findViewById<View>(R.id.senin).findViewById<TextView>(R.id.jam).setText(if(seninJam.trim().equals("-")) getString(R.string.TUTUP) else seninJam)
        // Today's row is highlighted by comparing the uppercased dayName() result with the literal
        // "SENIN". The highlight therefore appears only when that result spells the day exactly
        // like this. The uppercasing uses the device locale. The same check repeats for each day
        // below with its own literal.
        view.findViewById<View>(R.id.senin).findViewById<TextView>(R.id.hari).setTextColor(
            ContextCompat.getColor(requireContext(),
                if((Date()).dayName().uppercase(Locale.getDefault()).equals("SENIN")) R.color.colorPrimaryDark else R.color.text_secondary_black
            ))
        // The hours text uses the same test and color as the day label, so the whole row is either
        // marked or not.
        view.findViewById<View>(R.id.senin).findViewById<TextView>(R.id.jam).setTextColor(
            ContextCompat.getColor(requireContext(),
                if((Date()).dayName().uppercase(Locale.getDefault()).equals("SENIN")) R.color.colorPrimaryDark else R.color.text_secondary_black
            ))

        // The Tuesday row repeats the Monday pattern with its own view id, string resource and
        // literal.
        view.findViewById<View>(R.id.selasa).findViewById<TextView>(R.id.hari).setText(getString(R.string.selasa))
        view.findViewById<View>(R.id.selasa).findViewById<TextView>(R.id.jam).setText(if(selasaJam.trim().equals("-")) getString(R.string.TUTUP) else selasaJam)
        view.findViewById<View>(R.id.selasa).findViewById<TextView>(R.id.hari).setTextColor(
            ContextCompat.getColor(requireContext(),
                if((Date()).dayName().uppercase(Locale.getDefault()).equals("SELASA")) R.color.colorPrimaryDark else R.color.text_secondary_black
            ))
        view.findViewById<View>(R.id.selasa).findViewById<TextView>(R.id.jam).setTextColor(
            ContextCompat.getColor(requireContext(),
                if((Date()).dayName().uppercase(Locale.getDefault()).equals("SELASA")) R.color.colorPrimaryDark else R.color.text_secondary_black
            ))

        // The Wednesday row uses the RABU literal in both color checks.
        view.findViewById<View>(R.id.rabu).findViewById<TextView>(R.id.hari).setText(getString(R.string.rabu))
        view.findViewById<View>(R.id.rabu).findViewById<TextView>(R.id.jam).setText(if(rabuJam.trim().equals("-")) getString(R.string.TUTUP) else rabuJam)
        view.findViewById<View>(R.id.rabu).findViewById<TextView>(R.id.hari).setTextColor(
            ContextCompat.getColor(requireContext(),
                if((Date()).dayName().uppercase(Locale.getDefault()).equals("RABU")) R.color.colorPrimaryDark else R.color.text_secondary_black
            ))
        view.findViewById<View>(R.id.rabu).findViewById<TextView>(R.id.jam).setTextColor(
            ContextCompat.getColor(requireContext(),
                if((Date()).dayName().uppercase(Locale.getDefault()).equals("RABU")) R.color.colorPrimaryDark else R.color.text_secondary_black
            ))

        // The Thursday row uses the KAMIS literal.
        view.findViewById<View>(R.id.kamis).findViewById<TextView>(R.id.hari).setText(getString(R.string.kamis))
        view.findViewById<View>(R.id.kamis).findViewById<TextView>(R.id.jam).setText(if(kamisJam.trim().equals("-")) getString(R.string.TUTUP) else kamisJam)
        view.findViewById<View>(R.id.kamis).findViewById<TextView>(R.id.hari).setTextColor(
            ContextCompat.getColor(requireContext(),
                if((Date()).dayName().uppercase(Locale.getDefault()).equals("KAMIS")) R.color.colorPrimaryDark else R.color.text_secondary_black
            ))
        view.findViewById<View>(R.id.kamis).findViewById<TextView>(R.id.jam).setTextColor(
            ContextCompat.getColor(requireContext(),
                if((Date()).dayName().uppercase(Locale.getDefault()).equals("KAMIS")) R.color.colorPrimaryDark else R.color.text_secondary_black
            ))

        // The Friday row uses the JUMAT literal.
        view.findViewById<View>(R.id.jumat).findViewById<TextView>(R.id.hari).setText(getString(R.string.jumat))
        view.findViewById<View>(R.id.jumat).findViewById<TextView>(R.id.jam).setText(if(jumatJam.trim().equals("-")) getString(R.string.TUTUP) else jumatJam)
        view.findViewById<View>(R.id.jumat).findViewById<TextView>(R.id.hari).setTextColor(
            ContextCompat.getColor(requireContext(),
                if((Date()).dayName().uppercase(Locale.getDefault()).equals("JUMAT")) R.color.colorPrimaryDark else R.color.text_secondary_black
            ))
        view.findViewById<View>(R.id.jumat).findViewById<TextView>(R.id.jam).setTextColor(
            ContextCompat.getColor(requireContext(),
                if((Date()).dayName().uppercase(Locale.getDefault()).equals("JUMAT")) R.color.colorPrimaryDark else R.color.text_secondary_black
            ))

        // The Saturday row uses the SABTU literal.
        view.findViewById<View>(R.id.sabtu).findViewById<TextView>(R.id.hari).setText(getString(R.string.sabtu))
        view.findViewById<View>(R.id.sabtu).findViewById<TextView>(R.id.jam).setText(if(sabtuJam.trim().equals("-")) getString(R.string.TUTUP) else sabtuJam)
        view.findViewById<View>(R.id.sabtu).findViewById<TextView>(R.id.hari).setTextColor(
            ContextCompat.getColor(requireContext(),
                if((Date()).dayName().uppercase(Locale.getDefault()).equals("SABTU")) R.color.colorPrimaryDark else R.color.text_secondary_black
            ))
        view.findViewById<View>(R.id.sabtu).findViewById<TextView>(R.id.jam).setTextColor(
            ContextCompat.getColor(requireContext(),
                if((Date()).dayName().uppercase(Locale.getDefault()).equals("SABTU")) R.color.colorPrimaryDark else R.color.text_secondary_black
            ))

        // The Sunday row uses the MINGGU literal. Because each day has its own literal, at most
        // one row matches today's name at a time.
        view.findViewById<View>(R.id.minggu).findViewById<TextView>(R.id.hari).setText(getString(R.string.minggu))
        view.findViewById<View>(R.id.minggu).findViewById<TextView>(R.id.jam).setText(if(mingguJam.trim().equals("-")) getString(R.string.TUTUP) else mingguJam)
        view.findViewById<View>(R.id.minggu).findViewById<TextView>(R.id.hari).setTextColor(
            ContextCompat.getColor(requireContext(),
                if((Date()).dayName().uppercase(Locale.getDefault()).equals("MINGGU")) R.color.colorPrimaryDark else R.color.text_secondary_black
            ))
        view.findViewById<View>(R.id.minggu).findViewById<TextView>(R.id.jam).setTextColor(
            ContextCompat.getColor(requireContext(),
                if((Date()).dayName().uppercase(Locale.getDefault()).equals("MINGGU")) R.color.colorPrimaryDark else R.color.text_secondary_black
            ))


        // A MapView does not follow its host's lifecycle on its own. Its onCreate must run before
        // getMapAsync, and it receives the saved state of the fragment.
        view.findViewById<MapView>(R.id.map).onCreate(savedInstanceState)
        // onMapReady is delivered later with the map instance. It reads latitude and longitude,
        // which were already set above.
        view.findViewById<MapView>(R.id.map).getMapAsync(this)
        // Resuming right away starts map rendering while the sheet is shown. The matching onPause
        // happens in onDestroyView.
        view.findViewById<MapView>(R.id.map).onResume()

        view.findViewById<MaterialButton>(R.id.btnLokasi).setOnClickListener {
            // The URI takes the Double values as they print. For example, latitude -6.2 and
            // longitude 106.8 give google.navigation:q=-6.2,106.8.
            val gmmIntentUri = Uri.parse("google.navigation:q=" + latitude + "," + longitude)
            // Create a Uri from an intent string. Use the result to create an Intent.
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)

            // Make the Intent explicit by setting the Google Maps package
            mapIntent.setPackage("com.google.android.apps.maps")

            // Attempt to start an activity that can handle the Intent
            if(mapIntent.resolveActivity(activity!!.packageManager) != null) startActivity(mapIntent)
        }
        // ACTION_DIAL opens the dialer with the number filled in, but the user still has to start
        // the call.
        view.findViewById<MaterialButton>(R.id.btnTelp).setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL)
            // This builds the URI from the telepon value copied in onCreateView.
            intent.data = Uri.parse("tel:${telepon}")
            startActivity(intent)
        }
        return view
    }

    // The MapView is paused and destroyed with the sheet's view, which releases its renderer.
    override fun onDestroyView() {
        // The view is still attached here because super.onDestroyView runs last. The safe calls
        // turn both steps into no-ops when no view exists.
        view?.findViewById<MapView>(R.id.map)?.onPause()
        view?.findViewById<MapView>(R.id.map)?.onDestroy()
        // super is called only after the MapView has been paused and destroyed.
        super.onDestroyView()
    }

    /**
     * The map library calls this after getMapAsync. It stores the map and places a single marker
     * at the outlet's coordinates.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        val lokasi = LatLng(latitude, longitude)
        // The marker has only a position, with no title or snippet.
        map.addMarker(MarkerOptions().position(lokasi))


        // The camera moves instantly, without animation, to zoom level 17, centered on the marker.
        map.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                lokasi, 17f
            )
        )
    }
}
