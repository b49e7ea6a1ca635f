package unnamed

import android.widget.ImageView
import androidx.dynamicanimation.animation.SpringAnimation
import com.tbuonomo.viewpagerdotsindicator.BaseDotsIndicator
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator

// The parts of the real WormDotsIndicator (dotsindicator 4.2) that DotsIndicator and
// DotWidthProperty read; the library keeps them non-public, so they are read from its fields.

@Suppress("UNCHECKED_CAST")
private fun <T> WormDotsIndicator.libraryField(owner: Class<*>, name: String): T =
    owner.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

/** The dot views, one per page. */
val WormDotsIndicator.dots: List<ImageView>
    get() = libraryField(BaseDotsIndicator::class.java, "dots")

/** The size of one dot in pixels. */
val WormDotsIndicator.dotsSize: Float
    get() = libraryField(BaseDotsIndicator::class.java, "dotsSize")

/** The moving worm that marks the current page. */
val WormDotsIndicator.dotIndicatorView: ImageView?
    get() = libraryField(WormDotsIndicator::class.java, "dotIndicatorView")

/** The spring that moves the worm's left edge. */
val WormDotsIndicator.dotIndicatorXSpring: SpringAnimation?
    get() = libraryField(WormDotsIndicator::class.java, "dotIndicatorXSpring")

/** The spring that changes the worm's width. */
val WormDotsIndicator.dotIndicatorWidthSpring: SpringAnimation?
    get() = libraryField(WormDotsIndicator::class.java, "dotIndicatorWidthSpring")
