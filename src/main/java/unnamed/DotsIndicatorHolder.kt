package unnamed

import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator

/**
 * Exposes a WormDotsIndicator through the IndicatorBase type.
 */
class DotsIndicatorHolder(val indicator: WormDotsIndicator) : IndicatorBase()
