// Stand-in for chauthai's SwipeRevealLayout: its last child (the main view) slides left to reveal the first child (the secondary view), placed at the right edge.
package com.chauthai.swipereveallayout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * Only a leftward swipe to a secondary view at the right edge is built here, whereas the library's
 * layout also reads dragEdge and mode attributes and offers lockDrag.
 */
class SwipeRevealLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /**
     * The library's listener also has onSlide, called with the slide offset during a drag; this
     * one has only the open and close callbacks.
     */
    interface SwipeListener {
        fun onClosed(view: SwipeRevealLayout)
        fun onOpened(view: SwipeRevealLayout)
    }

    /** True while the secondary view is revealed. */
    var isOpened = false
        private set

    private var swipeListener: SwipeListener? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var startTranslation = 0f
    private var dragging = false

    private val mainView: View?
        get() = if (childCount > 0) getChildAt(childCount - 1) else null
    private val secondaryView: View?
        get() = if (childCount > 1) getChildAt(0) else null
    private val openTranslation: Float
        get() = -(secondaryView?.width ?: 0).toFloat()

    fun setSwipeListener(listener: SwipeListener?) {
        swipeListener = listener
    }

    fun open(animation: Boolean) = slide(true, animation)

    fun close(animation: Boolean) = slide(false, animation)

    private fun slide(open: Boolean, animation: Boolean) {
        val main = mainView ?: return
        val changed = open != isOpened
        isOpened = open
        val target = if (open) openTranslation else 0f
        main.animate().cancel()
        if (animation) main.animate().translationX(target).start() else main.translationX = target
        if (changed) {
            if (open) swipeListener?.onOpened(this) else swipeListener?.onClosed(this)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        secondaryView?.let {
            val end = width - paddingRight
            it.layout(end - it.measuredWidth, it.top, end, it.bottom)
        }
        if (!dragging) mainView?.translationX = if (isOpened) openTranslation else 0f
    }

    /** Takes the gesture from the children once it moves sideways further than it moves up or down. */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> startGesture(event)
            MotionEvent.ACTION_MOVE -> {
                val dx = abs(event.x - downX)
                if (!dragging && dx > touchSlop && dx > abs(event.y - downY)) {
                    dragging = true
                    parent?.requestDisallowInterceptTouchEvent(true)
                }
            }
        }
        return dragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> startGesture(event)
            MotionEvent.ACTION_MOVE -> {
                if (!dragging && abs(event.x - downX) > touchSlop) dragging = true
                if (dragging) mainView?.translationX = (startTranslation + event.x - downX).coerceIn(openTranslation, 0f)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                dragging = false
                // Released past half of the secondary view's width: it stays open.
                slide((mainView?.translationX ?: 0f) < openTranslation / 2, true)
            }
        }
        return true
    }

    private fun startGesture(event: MotionEvent) {
        downX = event.x
        downY = event.y
        startTranslation = mainView?.translationX ?: 0f
        dragging = false
    }
}
