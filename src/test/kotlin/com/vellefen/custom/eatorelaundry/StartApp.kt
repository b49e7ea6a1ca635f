package com.vellefen.custom.eatorelaundry

import android.app.Activity
import android.os.Looper
import java.io.File
import java.time.Duration
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The README's start command (mvn -Pstart): brings up the stub back end, launches SplashScreen and follows
 * every screen the app opens, printing what each shows and saving a PNG of it under target/screens.
 */
class StartApp : AppTest() {
    @Test
    fun run() {
        var screen: Activity = start(SplashScreen::class.java)
        var n = 1
        while (true) {
            show(n, screen)
            screen = try { nextScreen(20_000) } catch (e: AssertionError) { break }
            n++
        }
        println("== no further screen opened; ${n} screen(s), PNGs in target/screens")
    }

    private fun show(n: Int, activity: Activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val png = File("target/screens/$n-${activity.javaClass.simpleName}.png")
        savePng(activity, png)
        println("== screen $n: ${activity.javaClass.name} ($png)")
        texts(activity).forEach { println("   $it") }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
            println("   [dialog] " + texts(dialog.window!!.decorView).joinToString(" | "))
        }
    }
}
