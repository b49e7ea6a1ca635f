// Replacement for the kotlinx.android.synthetic view accessors of layout activity_riwayat
// (the compiler plugin no longer exists): the views HistoryFragment uses.
package kotlinx.android.synthetic.main.activity_riwayat.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.vellefen.custom.eatorelaundry.R

/**
 * The receiver is a View, so each getter searches that view's subtree again on every read; nothing
 * is cached, so repeated reads repeat the search.
 */
val View.toolbarriwayat: View get() = findViewById(R.id.toolbarriwayat)
val View.noData: View get() = findViewById(R.id.noData)
val View.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
