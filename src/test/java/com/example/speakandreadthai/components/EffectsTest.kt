/*
 * Robolectric tests of the Compose effect components. show puts a component in place of the
 * content of a freshly launched CertificateViewActivity. Completion callbacks bump a local counter
 * that waitFor polls and then checks for an exact count. The fireworks are also drawn into a
 * bitmap with native graphics to prove they paint something in the first frame, and the listening
 * status is checked frame by frame with a clock advanced by hand.
 */
package com.example.speakandreadthai.components

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.example.speakandreadthai.CertificateViewActivity
import com.example.speakandreadthai.ClosesActivities
import com.example.speakandreadthai.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class EffectsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val closes = ClosesActivities()

    /**
     * Every call launches a new activity, registered through launch so that ClosesActivities
     * closes it after the test.
     */
    private fun show(content: @Composable () -> Unit) {
        launch<CertificateViewActivity>().onActivity { it.setContent(content = content) }
    }

    /**
     * This waits up to 10 seconds for the count to reach the expected value, idles Compose, then
     * demands exact equality. A callback that fires an extra time by then fails the test.
     */
    private fun waitFor(count: () -> Int, expected: Int) {
        compose.waitUntil(10_000) { count() >= expected }
        compose.waitForIdle()
        assertEquals(expected, count())
    }

    @Test
    fun confettiAndFireworksReportCompletionShownOrHidden() {
        var done = 0
        show {
            // The hidden variants must report completion too, so 4 means exactly one callback from
            // each of the four effects.
            ConfettiEffect(isVisible = true) { done++ }
            ConfettiEffect(isVisible = false) { done++ }
            FireworksEffect(isVisible = true) { done++ }
            FireworksEffect(isVisible = false) { done++ }
        }
        waitFor({ done }, 4)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun fireworksRiseInsideTheScreenBeforeTheyBurst() {
        // With auto-advance off, the Compose clock moves only when advanceTimeByFrame is called,
        // so the drawing shows the animation's first frame.
        compose.mainClock.autoAdvance = false
        // A new activity, so the fireworks are its first content and its first drawing shows them.
        val host = Robolectric.buildActivity(ComponentActivity::class.java).create()
        host.get().setContent { FireworksEffect(isVisible = true) {} }
        // Moving the activity to visible lays out the decor view, which gives it the nonzero width
        // and height the bitmap needs.
        val root = host.start().resume().visible().get().window.decorView
        compose.mainClock.advanceTimeByFrame()
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        host.pause().stop().destroy()
        // A blank screen is one uniform colour, so at least one pixel must differ from the
        // top-left pixel.
        assertTrue(pixels.any { it != pixels[0] })
    }

    @Test
    fun scoreAnimationShowsTheScoreThenCompletes() {
        var done = 0
        show { ScoreAnimation(score = 10, visible = true, onAnimationComplete = { done++ }) }
        compose.onNodeWithText("+10").assertExists()
        waitFor({ done }, 1)
        // The score text must be gone once the completion callback has fired.
        compose.onNodeWithText("+10").assertDoesNotExist()
    }

    @Test
    fun speechPopupShowsTheWordThenHides() {
        var done = 0
        show { SpeechPopup(visible = true, currentText = "แม่", onHideComplete = { done++ }) }
        compose.onNodeWithText("กำลังอ่าน: แม่").assertExists()
        waitFor({ done }, 1)
    }

    @Test
    fun listeningStatusTellsWhetherItListens() {
        compose.mainClock.autoAdvance = false
        show { ListeningStatus(isListening = true) }
        compose.mainClock.advanceTimeByFrame()
        compose.onNodeWithText("กำลังฟัง...").assertExists()
        // This second call launches a second activity. The first activity shows only
        // "กำลังฟัง...", so "พูดเพื่อตอบ" can only come from the new one.
        show { ListeningStatus(isListening = false) }
        compose.mainClock.advanceTimeByFrame()
        compose.onNodeWithText("พูดเพื่อตอบ").assertExists()
    }
}
