/*
 * Handles the answer to the outlet request. Every outcome (failure, bad code or success) ends in
 * showHeader, so the shimmer placeholder is always hidden. Only a 200 with a result list sets
 * locationFetched and merges the fresh values onto AppState.outlets[0]. The header reads
 * AppState.outlets[0], so that list must already hold the shown outlet when the request is sent.
 */
package unnamed

import android.util.Log
import android.view.View
import android.widget.TextView
import com.facebook.shimmer.ShimmerFrameLayout
import com.vellefen.custom.eatorelaundry.R
import com.vellefen.custom.eatorelaundry.SingleOutlet
import java.net.HttpURLConnection
import java.text.DecimalFormat
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Answer to SingleOutlet's outlet request for the device's or the picked point. The values that
 * depend on the point and the hour (distance, open, available, delivery fee) are copied onto
 * AppState.outlets[0], the outlet the screen shows, and its header rows are filled. When the
 * answer lacks that outlet (the point is beyond the back end's search radius) it keeps the
 * distance that SingleOutlet computed itself.
 */
class DetailOutletCallback(private val activity: SingleOutlet) : Callback<OutletApi?> {

    override fun onFailure(call: Call<OutletApi?>, t: Throwable) {
        // On a network or parse failure, the header shows the values the outlet already had.
        Log.e("FetchData", "error " + t.message)
        showHeader()
    }

    override fun onResponse(call: Call<OutletApi?>, response: Response<OutletApi?>) {
        val outlets = response.body()?.result
        // A non-200 code or a missing result list leaves locationFetched as it was.
        if (response.code() != HttpURLConnection.HTTP_OK || outlets == null) {
            Log.e("FetchData", "outlet " + response.code())
            showHeader()
            return
        }
        // SingleOutlet asks for a location fix only while this is false.
        AppState.locationFetched = true
        val outlet = AppState.outlets[0]
        // Matching is by id, and only the six fields below are copied; everything else on the
        // outlet stays as it was.
        val fresh = outlets.firstOrNull { it.id == outlet.id }
        if (fresh != null) {
            outlet.jarak_sekarang = fresh.jarak_sekarang
            outlet.available = fresh.available
            outlet.open = fresh.open
            outlet.isOpen24H = fresh.isOpen24H
            outlet.biaya_ongkir = fresh.biaya_ongkir
            outlet.free_ongkir = fresh.free_ongkir
        }
        showHeader()
    }

    /** Fills the distance, delivery fee, promo and rating rows and hides their placeholder. */
    private fun showHeader() {
        // The answer can arrive after the screen has closed, and then no views are touched.
        if (activity.isDestroyed) return
        val outlet = AppState.outlets[0]
        // Rounded to two decimals: 3.14159 gives "3.14 Km", and 2.0 gives "2.0 Km".
        activity.findViewById<TextView>(R.id.txtJarakk).text = "${Math.round(outlet.jarak_sekarang * 100.0) / 100.0} Km"
        // Type "2" is a fee by distance, "1" is set by the outlet, anything else is free.
        activity.findViewById<TextView>(R.id.txtOngkirr).text = when (outlet.ongkir_jenis) {
            "2" -> "Rp" + DecimalFormat("#,###,###").format(outlet.biaya_ongkir.toDouble().toInt())
            "1" -> activity.getString(R.string.ditentukan_outlet)
            else -> activity.getString(R.string.gratis_ongkir)
        }
        // The promo preview is shown only when isPromo is true.
        activity.findViewById<TextView>(R.id.txtPromoo).text = if (outlet.isPromo) outlet.preview_promo1 else "-"
        // Same two-decimal rounding with the review count, so 4.666 with 12 reviews gives "4.67
        // (12)".
        activity.findViewById<TextView>(R.id.txtRatingg).text =
            "${Math.round(outlet.total_rating * 100.0) / 100.0} (${outlet.total_review})"
        // The placeholder is hidden only after all four rows have been written.
        activity.findViewById<ShimmerFrameLayout>(R.id.shimmerHeaderr).visibility = View.GONE
    }
}
