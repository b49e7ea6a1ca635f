// Stand-in for play-services-maps' MapView: draws a plain placeholder (solid colour, a dot per marker with its title or coordinates) instead of map tiles.
package com.google.android.gms.maps

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout
import java.util.Locale

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val map = GoogleMap(this)
    private val density = resources.displayMetrics.density
    private val markerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0xC6, 0x28, 0x28) }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(0x21, 0x21, 0x21)
        textSize = 14 * density
        textAlign = Paint.Align.CENTER
    }

    init {
        setWillNotDraw(false)
        setBackgroundColor(Color.rgb(0xDC, 0xEB, 0xD6))
    }

    /** Nothing to restore: the placeholder keeps no state. */
    fun onCreate(savedInstanceState: Bundle?) = Unit

    fun onResume() = invalidate()

    /** Nothing to release: the placeholder holds no renderer. */
    fun onPause() = Unit

    fun onDestroy() = Unit

    /** The callback gets the map on the main looper. */
    fun getMapAsync(callback: OnMapReadyCallback) {
        // The callback runs even if onCreate was never called, unlike the library's MapView, which
        // renders only once its lifecycle calls are forwarded.
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The camera target sits at the centre; markers are placed around it by their offset in degrees,
        // at the zoom's scale (256 dp for 360 degrees at zoom 0, doubling with each level).
        val camera = map.cameraPosition
        val pixelsPerDegree = 256 * density * Math.pow(2.0, camera.zoom.toDouble()) / 360
        for (marker in map.markers) {
            val x = (width / 2 + (marker.position.longitude - camera.target.longitude) * pixelsPerDegree).toFloat()
            // Latitude is scaled linearly, not by the Mercator projection the library's map uses,
            // so markers far from the target are drawn away from their true place.
            val y = (height / 2 - (marker.position.latitude - camera.target.latitude) * pixelsPerDegree).toFloat()
            canvas.drawCircle(x, y, 8 * density, markerPaint)
            val label = marker.title ?: String.format(Locale.US, "%.5f, %.5f", marker.position.latitude, marker.position.longitude)
            canvas.drawText(label, x, y + 26 * density, textPaint)
        }
    }
}
