// Stand-in for jama CarouselView's IndicatorAnimationType: how the page indicator marks the current page.
package com.jama.carouselview.enums

/**
 * Only two of the library's types.
 */
enum class IndicatorAnimationType {
    /** The current page's dot is filled with the selected colour. */
    NONE,
    /** The current page's dot is also stretched into a thin bar. */
    THIN_WORM
}
