/*
 * Works out the order's bill from AppState.selectedPesanan and fills the payment dialog with it.
 * The state is read once in onCreateView, so it must be set before the dialog is shown.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.google.android.material.button.MaterialButton
import com.vellefen.custom.eatorelaundry.R
import java.text.DecimalFormat

/**
 * The payment detail of the order TransaksiApprove shows (AppState.selectedPesanan): how it is
 * paid, the bill (price minus discount and promos, plus delivery), what has been paid, what is
 * left or comes back, and whether it is settled.
 */
class DetailDialogFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_detail_pembayaran, container, false)
        val pesanan = AppState.selectedPesanan
        var promo = 0
        for (detail in pesanan.detail) {
            for (diskon in detail.promo) {
                // Each promo total is truncated toward zero, so 1500.9 counts as 1500.
                promo += diskon.total.toDouble().toInt()
            }
        }
        // Example: price 50000, discount 5000, promos 2000 and delivery 10000 give 53000.
        val tagihan = pesanan.total_harga - pesanan.total_potongan - promo + pesanan.total_ongkir
        // If 60000 has been paid, sisa is -7000: the change label is shown with Rp7,000.
        val sisa = tagihan - pesanan.total_dibayar
        view.findViewById<TextView>(R.id.order_metode).text = pesanan.metode_pembayaran
        view.findViewById<TextView>(R.id.txttagihan).text = money(tagihan)
        view.findViewById<TextView>(R.id.order_dibayar).text = money(pesanan.total_dibayar)
        // A sisa of exactly 0 takes the change label and shows Rp0.
        view.findViewById<TextView>(R.id.order_sisa_label).text =
            getString(if (sisa > 0) R.string.order_sisa_tagihan else R.string.order_kembalian)
        view.findViewById<TextView>(R.id.order_sisa).text = money(Math.abs(sisa))
        // When status_pembayaran is true, the order shows as settled even if sisa is above 0.
        val lunas = pesanan.status_pembayaran || sisa <= 0
        view.findViewById<TextView>(R.id.txtstatus).apply {
            text = getString(if (lunas) R.string.order_lunas else R.string.order_belum_lunas)
            setTextColor(ContextCompat.getColor(requireContext(), if (lunas) R.color.green else R.color.text_error))
        }
        view.findViewById<MaterialButton>(R.id.btnClose).setOnClickListener { dismiss() }
        return view
    }

    /**
     * The final 0 in the pattern keeps at least one digit, so 0 gives "Rp0".
     */
    private fun money(value: Int): String = "Rp" + DecimalFormat("#,###,##0").format(value)
}
