// Stand-in for jama's CarouselView: a horizontal, snapping RecyclerView of pages inflated from the item layout (XML attribute app:resource), with a dot indicator under it.
package com.jama.carouselview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.jama.carouselview.enums.IndicatorAnimationType
import com.jama.carouselview.enums.OffsetType

class CarouselView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private var size = 0
    private var listener: CarouselViewListener? = null
    private var offsetType = OffsetType.START
    /** The page layout, from the XML attribute `resource` (app:resource="@layout/..."). */
    private val resource = attrs?.let { set ->
        (0 until set.attributeCount).firstOrNull { set.getAttributeName(it) == "resource" }
            ?.let { set.getAttributeResourceValue(it, 0) }
    } ?: 0
    private val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    private val snapHelper = PagerSnapHelper()
    private val recyclerView = RecyclerView(context)
    private val indicator = PageIndicator(context)

    init {
        recyclerView.layoutManager = layoutManager
        recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
        recyclerView.addItemDecoration(CenterOffset())
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(view: RecyclerView, newState: Int) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE) return
                val current = snapHelper.findSnapView(layoutManager) ?: return
                indicator.selected = layoutManager.getPosition(current)
            }
        })
        snapHelper.attachToRecyclerView(recyclerView)
        addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(recyclerView, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
            addView(indicator, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** Number of pages that show() makes. */
    fun setSize(size: Int) {
        this.size = size
    }

    fun setCarouselViewListener(listener: CarouselViewListener?) {
        this.listener = listener
    }

    fun setIndicatorAnimationType(type: IndicatorAnimationType) {
        indicator.animationType = type
    }

    fun setCarouselOffset(offsetType: OffsetType) {
        this.offsetType = offsetType
        recyclerView.invalidateItemDecorations()
    }

    fun hideIndicator(hide: Boolean) {
        indicator.visibility = if (hide) View.GONE else View.VISIBLE
    }

    /** Builds the pages: each is inflated from the item layout and handed to the listener with its position. */
    fun show() {
        check(resource != 0) { "CarouselView needs its page layout in the XML attribute app:resource" }
        recyclerView.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(resource, parent, false)) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                listener?.onBindView(holder.itemView, position)
            }
        }
        indicator.count = size
        indicator.selected = 0
    }

    /** With OffsetType.CENTER, pads the first and last pages so that they sit in the middle. */
    private inner class CenterOffset : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val itemWidth = view.layoutParams.width
            if (offsetType != OffsetType.CENTER || itemWidth <= 0) return
            val side = ((parent.width - itemWidth) / 2).coerceAtLeast(0)
            val position = parent.getChildAdapterPosition(view)
            if (position == 0) outRect.left = side
            if (position == size - 1) outRect.right = side
        }
    }

    /** A row of dots, one per page; the current page's dot is dark (and with THIN_WORM stretched into a bar). */
    private class PageIndicator(context: Context) : View(context) {
        var count = 0
            set(value) {
                field = value
                requestLayout()
                invalidate()
            }
        var selected = 0
            set(value) {
                field = value
                invalidate()
            }
        var animationType = IndicatorAnimationType.NONE
            set(value) {
                field = value
                invalidate()
            }
        private val density = resources.displayMetrics.density
        private val radius = 3 * density
        private val gap = 6 * density
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            setMeasuredDimension(
                View.getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
                if (count > 0) (radius * 2 + gap * 2).toInt() else 0
            )
        }

        override fun onDraw(canvas: Canvas) {
            // THIN_WORM is drawn here only as a fixed wider bar that jumps to the new page once
            // scrolling stops, whereas the library's indicator animates the move between dots.
            val wide = animationType == IndicatorAnimationType.THIN_WORM
            val selectedWidth = if (wide) radius * 6 else radius * 2
            val total = (count - 1) * (radius * 2 + gap) + selectedWidth
            var x = (width - total) / 2
            val top = (height / 2f) - radius
            for (i in 0 until count) {
                val w = if (i == selected) selectedWidth else radius * 2
                paint.color = if (i == selected) Color.rgb(0x42, 0x42, 0x42) else Color.rgb(0xBD, 0xBD, 0xBD)
                canvas.drawRoundRect(RectF(x, top, x + w, top + radius * 2), radius, radius, paint)
                x += w + gap
            }
        }
    }
}
