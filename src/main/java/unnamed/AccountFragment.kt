/*
 * Builds the account tab from AppState alone. onCreateView inflates the layout, wires four buttons
 * to their screens, keeps the root and fills it; onResume and onHiddenChanged refill that same
 * root. Every count and field therefore reflects AppState at the moment the tab becomes visible,
 * and is only as current as whatever last wrote there. loadAccountData works out the counts and
 * calls fillRow, which sets the icon, label and value inside one included row.
 */
package unnamed

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.vellefen.custom.eatorelaundry.R
import com.vellefen.custom.eatorelaundry.view.akun.AkunEdit
import com.vellefen.custom.eatorelaundry.view.paket.PacketMultiOutlet
import com.vellefen.custom.eatorelaundry.view.riwayat.RiwayatActivity
import com.vellefen.custom.eatorelaundry.view.saldo.SaldoActivity
import de.hdodenhof.circleimageview.CircleImageView

/**
 * MainActivity's account tab: the customer's data, and the counts of finished orders, packages
 * and balances over all outlets; those three and "edit profile" open their screens.
 */
class AccountFragment : Fragment() {
    /**
     * Kept so the resume and show callbacks can refill the views; while it is null, those
     * callbacks do nothing.
     */
    private var rootView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.activity_menu_akun, container, false)
        root.findViewById<LinearLayout>(ViewIds.btnTrx).setOnClickListener {
            // Opening the history clears the new-transaction flag, as on the single-outlet account.
            AppState.hasNewTransaction = false
            startActivity(Intent(requireActivity(), RiwayatActivity::class.java))
        }
        root.findViewById<LinearLayout>(ViewIds.btnPaket).setOnClickListener {
            startActivity(Intent(requireActivity(), PacketMultiOutlet::class.java))
        }
        root.findViewById<LinearLayout>(ViewIds.btnSaldo).setOnClickListener {
            startActivity(Intent(requireActivity(), SaldoActivity::class.java))
        }
        root.findViewById<MaterialButton>(ViewIds.btnEdit).setOnClickListener {
            startActivity(Intent(requireActivity(), AkunEdit::class.java))
        }
        rootView = root
        loadAccountData(root)
        return root
    }

    // MainActivity copies the session into AppState in its onStart, which runs before this; an
    // edited profile and changed counts show on return.
    override fun onResume() {
        super.onResume()
        rootView?.let { loadAccountData(it) }
    }

    // The tab is hidden and shown again by the bottom bar; the listeners may have changed the counts.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) rootView?.let { loadAccountData(it) }
    }

    /**
     * Reads only AppState and writes only views; it calls getString and Glide.with(this), so the
     * fragment must be attached when it runs.
     */
    fun loadAccountData(view: View) {
        // Cancelled and picked-up orders are the finished ones; packages are counted once per id.
        val completed = AppState.transactions.filter {
            it.status_pengerjaan == "Dibatalkan" || it.status_pengerjaan == "Diambil"
        }
        // For example, orders with ids A, A and B count as 2.
        val packets = AppState.orders.distinctBy { it.id }

        view.findViewById<TextView>(ViewIds.txtuser).text = AppState.userName
        // For example, transactions with status_pengerjaan Diambil, Dibatalkan and Diproses show
        // 2; the match is exact and case-sensitive.
        view.findViewById<TextView>(ViewIds.txttrans).text = completed.size.toString()
        view.findViewById<TextView>(ViewIds.txtpaket).text = packets.size.toString()
        // Balances are shown as the number of entries, not as a summed amount.
        view.findViewById<TextView>(ViewIds.txtSaldo).text = AppState.saldoList.size.toString()

        fillRow(view, ViewIds.nama, R.drawable.ic_outline_person_24, getString(R.string.nama_lengkap), AppState.userName)
        fillRow(view, ViewIds.alamat, R.drawable.ic_outline_location_on_24, getString(R.string.alamat), AppState.userAddress)
        fillRow(view, ViewIds.telp, R.drawable.ic_outline_local_phone_24, getString(R.string.telepon), AppState.userPhone)
        fillRow(view, ViewIds.email, R.drawable.ic_outline_email_24, "Email", AppState.userEmail)
        // Any value other than exactly Laki-laki, an empty one included, shows the perempuan
        // string.
        fillRow(
            view, ViewIds.jk, R.drawable.ic_gender, getString(R.string.jenkel),
            if (AppState.userGender == "Laki-laki") getString(R.string.lakilaki) else getString(R.string.perempuan)
        )

        // An empty photo URL shows the bundled placeholder.
        Glide.with(this)
            .load(if (AppState.userImageUrl != "") AppState.userImageUrl else R.drawable.img_person)
            .into(view.findViewById<CircleImageView>(ViewIds.imageProfil))
    }

    /**
     * rowId names an included row, and icon, txtdesc1 and txtdesc2 are looked up inside that row,
     * so the same child ids repeat across rows without clashing.
     */
    private fun fillRow(view: View, rowId: Int, icon: Int, label: String, value: String) {
        val row = view.findViewById<View>(rowId)
        row.findViewById<ImageView>(ViewIds.icon).setImageResource(icon)
        // The tint is set on every fill, so the bundled drawable shows in colorPrimary whatever
        // its own colour.
        row.findViewById<ImageView>(ViewIds.icon).imageTintList =
            ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
        row.findViewById<TextView>(ViewIds.txtdesc1).text = label
        row.findViewById<TextView>(ViewIds.txtdesc2).text = value
    }
}
