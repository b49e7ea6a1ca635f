// Replacement for the kotlinx.android.synthetic accessors of layout activity_transaksi_reguler
// (the compiler plugin no longer exists): the views TransaksiActivity uses.
package kotlinx.android.synthetic.main.activity_transaksi_reguler

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.vellefen.custom.eatorelaundry.R

/**
 * Each accessor searches the activity's content view on every read and caches nothing, so a read
 * inside a binding loop repeats the lookup each time.
 */
val Activity.appbar: AppBarLayout get() = findViewById(R.id.appbar)
/**
 * Typed with the Material class, so calls on the collapsing layout, such as setting its title,
 * need no cast.
 */
val Activity.collapsing_toolbar: CollapsingToolbarLayout get() = findViewById(R.id.collapsing_toolbar)
/**
 * This is the AppCompat Toolbar type, the one that AppCompatActivity.setSupportActionBar accepts.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.tabLayanan: TabLayout get() = findViewById(R.id.tabLayanan)
val Activity.recyclerViewReg: RecyclerView get() = findViewById(R.id.recyclerViewReg)
val Activity.recyclerViewPaket: RecyclerView get() = findViewById(R.id.recyclerViewPaket)
val Activity.bannerOutlet: ImageView get() = findViewById(R.id.bannerOutlet)
/**
 * The accessors typed as plain View reach only visibility, clicks and layout properties; anything
 * more needs a cast at the call site.
 */
val Activity.bannerTutup: View get() = findViewById(R.id.bannerTutup)
val Activity.basket: View get() = findViewById(R.id.basket)
val Activity.btnBackpress: View get() = findViewById(R.id.btnBackpress)
val Activity.containerPromo: View get() = findViewById(R.id.containerPromo)
val Activity.dimOutlet: View get() = findViewById(R.id.dimOutlet)
val Activity.layananlondri: View get() = findViewById(R.id.layananlondri)
/**
 * The activity_riwayat package also declares a noData accessor, on a View receiver. The two differ
 * by package and receiver, so the import and the receiver decide which one a call resolves to.
 */
val Activity.noData: View get() = findViewById(R.id.noData)
val Activity.promo2: View get() = findViewById(R.id.promo2)
val Activity.shimmerHeader: View get() = findViewById(R.id.shimmerHeader)
val Activity.txtMoreJarak: View get() = findViewById(R.id.txtMoreJarak)
val Activity.txtMoreOngkir: View get() = findViewById(R.id.txtMoreOngkir)
val Activity.txtMorePromo: View get() = findViewById(R.id.txtMorePromo)
val Activity.txtMoreRating: View get() = findViewById(R.id.txtMoreRating)
/**
 * The TextView accessors give direct access to text and text colour; findViewById infers its type
 * from the declared property type.
 */
val Activity.txtJarak: TextView get() = findViewById(R.id.txtJarak)
val Activity.txtOngkir: TextView get() = findViewById(R.id.txtOngkir)
val Activity.txtRating: TextView get() = findViewById(R.id.txtRating)
val Activity.txt_nodata: TextView get() = findViewById(R.id.txt_nodata)
val Activity.txtalamat: TextView get() = findViewById(R.id.txtalamat)
val Activity.txtitem: TextView get() = findViewById(R.id.txtitem)
val Activity.txtnamaoutlet: TextView get() = findViewById(R.id.txtnamaoutlet)
val Activity.txtpromo1: TextView get() = findViewById(R.id.txtpromo1)
val Activity.txtpromo2: TextView get() = findViewById(R.id.txtpromo2)
val Activity.txttutup: TextView get() = findViewById(R.id.txttutup)
