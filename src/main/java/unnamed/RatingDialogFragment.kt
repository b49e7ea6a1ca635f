/*
 * Reads everything it needs from AppState, so the caller sets the selected outlet and transaction
 * before showing it. On a tap of Simpan it disables the button and adds the review document. On
 * success it stores the new document id, updates the matching outlet in memory, thanks the user,
 * calls onRated and closes. On failure it enables the button again for another try.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.google.android.material.button.MaterialButton
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import com.vellefen.custom.eatorelaundry.R

/**
 * Lets the customer rate the outlet of a finished order (AppState.selectedOutletId / Name and
 * selectedTransactionId, set by the history row): one to five stars and an optional comment.
 * The review is added to outlet/{id}/review and to that outlet's reviews in AppState, which hides
 * the row's rate button; onRated then lets the list redraw.
 */
class RatingDialogFragment : DialogFragment() {
    /**
     * Set by the opener; called only after a successful save, before the dialog closes.
     */
    var onRated: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.dialog_rating, container, false)
        root.findViewById<TextView>(ViewIds.txtnamaoutlet).text = AppState.selectedOutletName
        root.findViewById<MaterialButton>(ViewIds.btnSimpan).setOnClickListener { send(root) }
        return root
    }

    private fun send(root: View) {
        // Stars are truncated to a whole number, so a bar value of 2.5 counts as 2.
        val rating = root.findViewById<RatingBar>(R.id.ratingBar).rating.toInt()
        // Zero stars means none was chosen, and nothing is sent.
        if (rating < 1) {
            Toast.makeText(requireContext(), getString(R.string.pilih_bintang), Toast.LENGTH_SHORT).show()
            return
        }
        val review = ReviewModel(
            id_transaksi = AppState.selectedTransactionId,
            id_outlet = AppState.selectedOutletId,
            id_pelanggan = AppState.userDocId,
            nama_pelanggan = AppState.userName,
            komentar = root.findViewById<EditText>(R.id.txtket).text.toString(),
            rating = rating,
            url_image = AppState.userImageUrl,
            waktu = Timestamp.now()
        )
        // Kept disabled while the write is in flight, so a second tap cannot add a duplicate
        // review.
        root.findViewById<MaterialButton>(ViewIds.btnSimpan).isEnabled = false
        FirebaseFirestore.getInstance().collection("outlet").document(AppState.selectedOutletId)
            .collection("review").add(review)
            .addOnSuccessListener { reference ->
                review.id = reference.id
                // The outlet's list is replaced by a new one rather than changed in place. An
                // outlet whose list already holds this review is skipped.
                AppState.outlets.forEach { if (it.id == review.id_outlet && review !in it.review) it.review = it.review + review }
                // context is null once the dialog is detached, and the toast is skipped then.
                context?.let { Toast.makeText(it, getString(R.string.terima_kasih_ulasan), Toast.LENGTH_SHORT).show() }
                onRated?.invoke()
                // Allows state loss because the callback may arrive after the activity saved its
                // state.
                dismissAllowingStateLoss()
            }
            .addOnFailureListener {
                root.findViewById<MaterialButton>(ViewIds.btnSimpan).isEnabled = true
                context?.let { Toast.makeText(it, getString(R.string.terjadi_kesalahan), Toast.LENGTH_SHORT).show() }
            }
    }
}
