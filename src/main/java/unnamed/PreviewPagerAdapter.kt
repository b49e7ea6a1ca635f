/*
 * A RecyclerView adapter with one row per map in items. Each row inflates list_preview, and on
 * bind Glide loads the map's url into the row's image.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.vellefen.custom.eatorelaundry.R

/**
 * ClientPreview's pages: one full-screen picture per item, loaded from the item's "url".
 */
class PreviewPagerAdapter(
    private val items: List<Map<String, String>>,
    private val activity: Activity
) : RecyclerView.Adapter<PreviewPagerAdapter.PreviewViewHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreviewViewHolder =
        PreviewViewHolder(RecyclerViewUtils.inflate(parent, R.layout.list_preview, parent, false))

    override fun onBindViewHolder(holder: PreviewViewHolder, position: Int) {
        // The bound position picks the map, so a reused holder's image is replaced on every bind.
        // A map without a url key passes null to load.
        Glide.with(activity).load(items[position]["url"]).into(holder.image)
    }

    /**
     * Finds the image view once per inflated row, so binding does no lookup.
     */
    class PreviewViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.image)
    }
}
