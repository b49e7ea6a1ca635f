// Stand-in for jama CarouselView's OffsetType: where the first and last pages sit.
package com.jama.carouselview.enums

enum class OffsetType {
    /** The first page starts at the view's start edge. */
    START,
    /** The first and last pages are centred in the view. */
    CENTER
}
