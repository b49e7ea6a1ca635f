/*
 * Fills one recycled list_detail_transaksi row per order line in getView: service name, quantity
 * with unit and unit price, line total and stage, then a strip of photo thumbnails built fresh for
 * each bind. Both number patterns live in the companion object and are shared by every row. A
 * thumbnail tap writes the line's photo list and the tapped index into AppState before it starts
 * ClientPreview, so those two assignments must come first.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.vellefen.custom.eatorelaundry.R
import com.vellefen.custom.eatorelaundry.view.transaksi.ClientPreview
import java.text.DecimalFormat

/**
 * The services of one order for TransaksiApprove's list: name, quantity times price, the line
 * total and the stage it is at. Photos the outlet attached to a service (list_foto, each with its
 * "url") show as thumbnails; a tap opens them in ClientPreview at that photo.
 */
class DetailAdapter(val activity: Activity, val items: List<DetailModel>) : BaseAdapter() {

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Any = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled convertView still holds the previous line's values, so every view below is
        // overwritten on each bind.
        val view = convertView ?: activity.layoutInflater.inflate(R.layout.list_detail_transaksi, parent, false)
        val item = items[position]
        // If biaya does not parse as a number, the price is shown as 0 instead of throwing.
        val biaya = item.biaya.toDoubleOrNull() ?: 0.0
        view.findViewById<TextView>(R.id.txtnama).text = item.nama_layanan
        // Example: qty 2.5, satuan "kg" and biaya "7000" give "2.5 kg x Rp7,000", with the device
        // locale's grouping sign.
        view.findViewById<TextView>(R.id.txtlayanan).text =
            qtyFormat.format(item.qty) + " " + item.satuan + " x Rp" + moneyFormat.format(biaya)
        // Fractions are rounded half-even, so 12500.5 is shown as 12,500.
        view.findViewById<TextView>(R.id.txttagihan).text = "Rp" + moneyFormat.format(item.total_detail)
        view.findViewById<TextView>(R.id.txtstatus).text = item.proses
        val photos = view.findViewById<LinearLayout>(R.id.order_photos)
        // Without this, a reused row would keep the previous line's thumbnails and add new ones
        // after them.
        photos.removeAllViews()
        photos.visibility = if (item.list_foto.isEmpty()) View.GONE else View.VISIBLE
        // The thumbnail is 56 dp in pixels: at density 3.0 it is 168 px square, with a right
        // margin of 168 / 8 = 21 px.
        val size = (56 * activity.resources.displayMetrics.density).toInt()
        item.list_foto.forEachIndexed { index, foto ->
            val image = ImageView(activity)
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            image.setBackgroundColor(ContextCompat.getColor(activity, R.color.bgLight2))
            photos.addView(image, LinearLayout.LayoutParams(size, size).apply { rightMargin = size / 8 })
            // Glide loads the image asynchronously into the view, tied to the activity's
            // lifecycle.
            Glide.with(activity).load(foto["url"]).into(image)
            // The listener captures this line's list and index, so each thumbnail opens the
            // preview at its own photo.
            image.setOnClickListener {
                AppState.previewItems = item.list_foto
                AppState.startPage = index
                activity.startActivity(Intent(activity, ClientPreview::class.java))
            }
        }
        return view
    }

    private companion object {
        /**
         * Up to two decimals with no trailing zeros: 1234.567 gives 1,234.57 and 3.0 gives 3.
         */
        val qtyFormat = DecimalFormat("#,##0.##")
        val moneyFormat = DecimalFormat("#,###,###")
    }
}
