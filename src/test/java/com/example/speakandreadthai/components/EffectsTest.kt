package com.example.speakandreadthai.components

import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.example.speakandreadthai.CertificateViewActivity
import com.example.speakandreadthai.ClosesActivities
import com.example.speakandreadthai.launch
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EffectsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val closes = ClosesActivities()

    private fun show(content: @Composable () -> Unit) {
        launch<CertificateViewActivity>().onActivity { it.setContent(content = content) }
    }

    private fun waitFor(count: () -> Int, expected: Int) {
        compose.waitUntil(10_000) { count() >= expected }
        compose.waitForIdle()
        assertEquals(expected, count())
    }

    @Test
    fun confettiAndFireworksReportCompletionShownOrHidden() {
        var done = 0
        show {
            ConfettiEffect(isVisible = true) { done++ }
            ConfettiEffect(isVisible = false) { done++ }
            FireworksEffect(isVisible = true) { done++ }
            FireworksEffect(isVisible = false) { done++ }
        }
        waitFor({ done }, 4)
    }

    @Test
    fun scoreAnimationShowsTheScoreThenCompletes() {
        var done = 0
        show { ScoreAnimation(score = 10, visible = true, onAnimationComplete = { done++ }) }
        compose.onNodeWithText("+10").assertExists()
        waitFor({ done }, 1)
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
        show { ListeningStatus(isListening = false) }
        compose.mainClock.advanceTimeByFrame()
        compose.onNodeWithText("พูดเพื่อตอบ").assertExists()
    }
}
