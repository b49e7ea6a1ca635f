// Stand-in for jama CarouselView's CarouselViewListener: fills in the view of one page.
package com.jama.carouselview

import android.view.View

fun interface CarouselViewListener {
    fun onBindView(view: View, position: Int)
}
