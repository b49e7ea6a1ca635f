/*
 * Float property for dynamic animations that reads and writes the width of the indicator's dot
 * view, ignoring the view argument it is given.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import androidx.dynamicanimation.animation.FloatPropertyCompat

import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator

class DotWidthProperty(@JvmField val indicator: WormDotsIndicator, name: String) : FloatPropertyCompat<View>(name) {
    override fun getValue(view: View?): Float {
        return indicator.dotIndicatorView!!
                .layoutParams.width.toFloat()
    }

    override fun setValue(view: View?, value: Float) {
        val params: ViewGroup.LayoutParams = indicator.dotIndicatorView!!
                .layoutParams
        // Fractional widths are truncated toward zero, and requestLayout makes the new width take
        // effect.
        params.width = value.toInt()
        indicator.dotIndicatorView!!.requestLayout()
    }
}
