/*
 * Slides an indicator between dots as pages scroll, turning the fractional position into a left
 * edge and a width for two springs, and remembering the last page pair between calls. It casts
 * itself to DotsIndicatorHolder, so every subclass must implement it.
 */
package unnamed

import android.view.ViewGroup

abstract class DotsIndicator {
    private var lastPage: Int = -1
    private var lastNextPage: Int = -1

    fun onPageScrolled(position: Int, positionOffset: Float) {
        var pos = position + positionOffset
        // At the last dot the position drops just below it, keeping next in range: with 3 dots,
        // 2.0 becomes 1.9999.
        if (pos == (this as DotsIndicatorHolder).indicator.dots.size - 1f) pos -= 0.0001f

        val next = pos.toInt() + 1
        if (next > (this.indicator.dots.size - 1f) || pos.toInt() == -1)
            return

        val ratio = pos % 1

        var currentDot = this.indicator.dots[pos.toInt()]
        val currentDotLeft = (currentDot.parent as ViewGroup).left.toFloat()
        currentDot = this.indicator.dots[if (next == -1) pos.toInt() else next]
        val nextDotLeft = (currentDot.parent as ViewGroup).left.toFloat()
        var l = currentDotLeft
        val r: Float
        // Under 0.1 the indicator stays one dot wide at the current dot, up to 0.9 it stretches
        // across both dots, and beyond that it moves to the next dot.
        if (ratio >= 0f && ratio <= 0.1f) {
            r = this.indicator.dotsSize
        } else if (ratio in 0.1f..0.9f) {
            r = this.indicator.dotsSize + (nextDotLeft - currentDotLeft)
        } else {
            r = this.indicator.dotsSize
            l = nextDotLeft
        }

        this.indicator.dotIndicatorXSpring?.animateToFinalPosition(l)
        this.indicator.dotIndicatorWidthSpring?.animateToFinalPosition(r)


        if (lastPage != -1) {
            if (pos.toInt() > lastPage) {
                // skipped pages are walked through without any update
                (lastPage until pos.toInt()).forEach {
                }
            }

            if (next < lastNextPage) {
                ((next + 1)..lastNextPage).forEach {
                }
            }
        }


        lastPage = pos.toInt()
        lastNextPage = next
    }
}
