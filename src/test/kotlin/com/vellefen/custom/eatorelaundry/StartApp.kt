/*
 * Follows the app from SplashScreen onward. It waits up to 20 s for the app to start another
 * activity, starts every pending intent itself, then prints each screen's texts and any open
 * dialog and saves a PNG named by the screen's number and class. The walk ends when no new screen
 * appears in time.
 */
package com.vellefen.custom.eatorelaundry

import android.app.Activity
import android.content.Intent
import android.os.Looper
import java.io.File
import java.time.Duration
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The README's start command (mvn -Pstart): brings up the stub back end, launches SplashScreen and follows
 * every screen the app opens, in the order it opens them, printing what each shows and saving a PNG of it
 * under target/screens.
 */
class StartApp : AppTest() {
    @Test
    fun run() {
        var n = 0
        show(++n, start(SplashScreen::class.java))
        while (true) {
            try {
                // waitUntil throws AssertionError on timeout, and that is the loop's only way out.
                waitUntil("a new screen", 20_000) { shadowOf(app).peekNextStartedActivity() != null }
            } catch (e: AssertionError) {
                break
            }
            // All pending intents are drained at once; reversing the list starts them in the order
            // they were opened.
            val opened = generateSequence { shadowOf(app).nextStartedActivity }.toList().reversed()
            opened.forEach { show(++n, open(it)) }
        }
        println("== no further screen opened; $n screen(s), PNGs in target/screens")
    }

    private fun open(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun show(n: Int, activity: Activity) {
        // Half a second of idling lets the screen finish drawing before the picture is taken.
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
