/*
 * Measures the list with its full content height, so a scrolling parent scrolls all the rows;
 * every row is laid out at once, not only the visible ones.
 */
package com.vellefen.custom.eatorelaundry

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView

/**
 * A ListView placed inside a scrolling screen (MenuSupport, TransaksiApprove): it measures itself
 * as tall as all of its rows, so the outer scroll view scrolls them and none is cut off.
 */
class CustomListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.listViewStyle
) : ListView(context, attrs, defStyleAttr) {

    /**
     * The height spec passed in is always replaced and the width spec passes through unchanged;
     * shifting right by two keeps the size within the 30 bits a spec has beside its mode bits.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The largest height a measure spec can carry, as an upper bound: every row is measured.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST))
    }
}
