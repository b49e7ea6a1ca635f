package unnamed

import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator

/**
 * Exposes a WormDotsIndicator through the DotsIndicator type.
 */
class DotsIndicatorHolder(val indicator: WormDotsIndicator) : DotsIndicator()
