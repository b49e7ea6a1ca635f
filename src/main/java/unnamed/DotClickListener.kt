/*
 * On a dot click, smoothly scrolls the pager to this dot's page, but only if dots are clickable.
 */
package unnamed

import android.view.View
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator

class DotClickListener(private val indicator: WormDotsIndicator, private val position: Int) : View.OnClickListener{
    override fun onClick(v: View?) {
        if(!indicator.dotsClickable) { return }
        // No pager counts as zero pages, so the click is ignored.
        if(position < (indicator.pager?.count ?: 0)) indicator.pager!!.setCurrentItem(position,true)
    }

}
