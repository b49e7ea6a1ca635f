/*
 * Two static helpers shared by the list screens: one gives a RecyclerView its item animator, the
 * other inflates a row from the parent's context.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

object RecyclerViewUtils {
    /** Gives a list the default item animations; called after its layout manager is set. */
    @JvmStatic
    fun setup(recyclerView: RecyclerView) {
        recyclerView.itemAnimator = DefaultItemAnimator()
    }

    /** Inflates a row layout with the inflater of the list's context. */
    @JvmStatic
    fun inflate(parent: ViewGroup, layout: Int, root: ViewGroup?, attachToRoot: Boolean): View =
        LayoutInflater.from(parent.context).inflate(layout, root, attachToRoot)
}
