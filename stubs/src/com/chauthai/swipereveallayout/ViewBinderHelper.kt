// Stand-in for chauthai's ViewBinderHelper: keeps each row's open/closed state by its id, so a rebound SwipeRevealLayout shows it again.
package com.chauthai.swipereveallayout

import java.util.Collections

/**
 * Only bind exists here; the library's helper also offers setOpenOnlyOne, lockSwipe and saving
 * states.
 */
class ViewBinderHelper {
    private val openIds: MutableSet<String> = Collections.synchronizedSet(HashSet())

    /** Ties [layout] to the row [id]: the layout takes that row's state, and later swipes are kept under it. */
    fun bind(layout: SwipeRevealLayout, id: String) {
        layout.setSwipeListener(null)
        if (id in openIds) layout.open(false) else layout.close(false)
        layout.setSwipeListener(object : SwipeRevealLayout.SwipeListener {
            override fun onClosed(view: SwipeRevealLayout) {
                openIds.remove(id)
            }

            override fun onOpened(view: SwipeRevealLayout) {
                openIds.add(id)
            }
        })
    }
}
