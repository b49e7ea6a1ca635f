/*
 * A subclass supplies the title, the rows and optionally the empty text. onCreateView inflates one
 * list_info_outlet row per pair into the list container and shows the notice only when there are
 * no rows. onStart then widens the window to the screen width.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.button.MaterialButton
import com.vellefen.custom.eatorelaundry.R

/**
 * A dialog (layout dialog_info_outlet) with a title, a list of rows (a heading and an optional text, layout
 * list_info_outlet) or a line saying there are none, and an OK button. The delivery fee, promo and rating
 * dialogs of the selected outlet (AppState.selectedOutlet) are its kinds.
 */
abstract class InfoDialog : DialogFragment() {

    abstract fun title(): String

    /** Heading and text of each row. */
    abstract fun rows(): List<Pair<String, String>>

    open fun emptyText(): String = getString(R.string.belum_ada_data)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_info_outlet, container, false)
        view.findViewById<TextView>(R.id.txtjudul).text = title()
        val list = view.findViewById<LinearLayout>(R.id.list)
        // rows() is called once, and that result drives both the loop and the empty check.
        val rows = rows()
        for ((heading, text) in rows) {
            // The row is inflated against the list for its layout params but not attached; it is
            // added below.
            val row = inflater.inflate(R.layout.list_info_outlet, list, false)
            row.findViewById<TextView>(R.id.judul).text = heading
            row.findViewById<TextView>(R.id.txtdesc1).text = text
            // An empty text hides its line, so ("Ongkir", "") shows only the heading.
            row.findViewById<TextView>(R.id.txtdesc1).visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
            list.addView(row)
        }
        view.findViewById<TextView>(R.id.txt_nodata).text = emptyText()
        view.findViewById<TextView>(R.id.txt_nodata).visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
        view.findViewById<MaterialButton>(R.id.btnOK).setOnClickListener { dismiss() }
        return view
    }

    override fun onStart() {
        super.onStart()
        // Done in onStart, once the dialog window exists. When the fragment is not shown as a
        // dialog, dialog is null and nothing changes.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
