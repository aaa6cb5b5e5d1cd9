/*
 * Robolectric UI tests of TrainingActivity for the student "มานี". Before each test, device makes
 * Thai speech, the microphone and speech recognition available. Each test then launches the
 * activity with a name and grade and completes both text-to-speech inits by hand. It drives the
 * Compose screen by clicking and by feeding results or errors through the shadow speech
 * recognizer. Assertions cover the score text, today's word count, the saved grade, what was
 * spoken, toasts and the intent of the next activity started.
 */
package com.example.speakandreadthai

import android.Manifest
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import android.speech.tts.TextToSpeech
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.example.speakandreadthai.utils.TextToSpeechManager
import com.example.speakandreadthai.utils.TrainingStatsManager
import com.example.speakandreadthai.utils.VocabularyManager
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TrainingTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val closes = ClosesActivities()

    // The device's engines: Thai speech, a microphone allowed and a recognition service present.
    @Before
    fun device() {
        // Marks Thai as an available language on the shadow text-to-speech engine.
        ShadowTextToSpeech.addLanguageAvailability(Locale("th"))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Registering a service for RecognitionService.SERVICE_INTERFACE makes a recognition
        // service resolvable on the device, which is how SpeechRecognizer.isRecognitionAvailable
        // decides.
        shadowOf(context.packageManager).addResolveInfoForIntent(
            Intent(RecognitionService.SERVICE_INTERFACE),
            ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = "speech"; name = "speech.Service" } }
        )
    }

    /**
     * The default grade is 1, and the name is always "มานี", the name later tests read stats and
     * the saved grade by.
     */
    private fun start(grade: Int = 1): ActivityScenario<TrainingActivity> {
        val scenario = launch<TrainingActivity>("STUDENT_NAME" to "มานี", "GRADE" to grade)
        // Both engines (the word's and the praise's) report that they started.
        scenario.onActivity { activity ->
            val tts = TrainingActivity::class.java.getDeclaredField("ttsManager")
                .apply { isAccessible = true }.get(activity) as TextToSpeechManager
            // The word's engine is reached through the private ttsManager field by reflection, so
            // renaming that field breaks these tests. The praise engine is taken as the newest
            // TextToSpeech created, so it must be created after the manager's engine.
            shadowOf(tts.textToSpeech).onInitListener.onInit(TextToSpeech.SUCCESS)
            shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
        }
        return scenario
    }

    /**
     * Finds the single node whose text contains the label and returns its first text with the
     * label removed. For example, "กำลังฝึกอ่าน: แม่" gives "แม่". fetchSemanticsNode fails the
     * test when no node matches.
     */
    private fun word(): String = compose.onNode(hasText("กำลังฝึกอ่าน: ", substring = true)).fetchSemanticsNode()
        .config[SemanticsProperties.Text].first().text.removePrefix("กำลังฝึกอ่าน: ")

    /**
     * Clicking the speak button starts listening. One recognition result holding the given text is
     * then delivered through the latest recognizer, and waitForIdle lets Compose recompose with
     * it.
     */
    private fun say(text: String) {
        compose.onNodeWithText("พูด").performClick()
        val results = Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(text)) }
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results)
        compose.waitForIdle()
    }

    /**
     * Speaking the displayed word always matches. The main clock then moves 2000 ms, and the
     * helper waits until a different word is shown; aCorrectWordScoresCountsPraisesAndMovesOn
     * checks that same sequence.
     */
    private fun sayCorrectly() {
        val before = word()
        say(before)
        compose.mainClock.advanceTimeBy(2000)
        compose.waitUntil { word() != before }
    }

    @Test
    fun showsAWordOfTheGradeWithScoreLevelAndStats() {
        start(grade = 2)
        assertTrue(word() in VocabularyManager(context).loadVocabularyByGrade(2))
        compose.onNodeWithText("คะแนน: 0").assertExists()
        compose.onNodeWithText("ประถมศึกษาปีที่ 2").assertExists()
        compose.onNodeWithText("วันนี้ 0 คำ | สัปดาห์นี้ 0 คำ").assertExists()
    }

    @Test
    fun listenSpeaksTheWordAndShowsIt() {
        val scenario = start()
        compose.onNodeWithText("ฟังเสียง").performClick()
        scenario.onActivity {
            val tts = TrainingActivity::class.java.getDeclaredField("ttsManager")
                .apply { isAccessible = true }.get(it) as TextToSpeechManager
            assertEquals(word(), shadowOf(tts.textToSpeech).lastSpokenText)
        }
        // onAllNodesWithText matches whole texts by default, so the labelled "กำลังฝึกอ่าน: " node
        // is not counted. Exactly two other nodes must show the bare word.
        compose.onAllNodesWithText(word()).assertCountEquals(2)
    }

    @Test
    fun aCorrectWordScoresCountsPraisesAndMovesOn() {
        start()
        val first = word()
        say(first)
        // One correct word is worth 10 points and adds 1 to today's count for the student.
        compose.onNodeWithText("คะแนน: 10").assertExists()
        assertEquals(1, TrainingStatsManager(context).getTodayWords("มานี"))
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText.contains("มานี"))
        compose.mainClock.advanceTimeBy(2000)
        compose.waitUntil { word() != first }
    }

    @Test
    fun theRunningScoreSurvivesRecreation() {
        val scenario = start()
        sayCorrectly()
        // recreate destroys and rebuilds the activity, so the score of 10 must come back from
        // saved state rather than from the old instance.
        scenario.recreate()
        compose.onNodeWithText("คะแนน: 10").assertExists()
    }

    @Test
    fun aWrongWordScoresNothing() {
        start()
        say("ผิด")
        compose.onNodeWithText("คะแนน: 0").assertExists()
        // An unrelated answer gives a similarity of 0% and leaves the day's count at zero.
        compose.onNodeWithText("ความคล้าย: 0%").assertExists()
        assertEquals(0, TrainingStatsManager(context).getTodayWords("มานี"))
    }

    @Test
    fun aRecognitionErrorIsShownAndListeningStops() {
        start()
        compose.onNodeWithText("พูด").performClick()
        // While listening, the button reads "หยุดฟัง". After the error it must return to "พูด" and
        // the no-match message must appear as a toast.
        compose.onNodeWithText("หยุดฟัง").assertExists()
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
        compose.waitForIdle()
        assertEquals("ไม่พบคำที่ตรงกัน ลองอีกครั้ง", ShadowToast.getTextOfLatestToast())
        compose.onNodeWithText("พูด").assertExists()
    }

    @Test
    fun nextWordMovesToAnotherWord() {
        start()
        val first = word()
        compose.onNodeWithText("คำถัดไป").performClick()
        assertNotEquals(first, word())
    }

    @Test
    fun gradeChipsSwitchLevelWordsAndTheSavedGrade() {
        start(grade = 1)
        // The chip labelled "3" switches the level label, the word list and the saved grade all at
        // once.
        compose.onNodeWithText("3").performClick()
        compose.onNodeWithText("ประถมศึกษาปีที่ 3").assertExists()
        assertEquals(3, prefs().getInt("มานี_grade", 0))
        assertTrue(word() in VocabularyManager(context).loadVocabularyByGrade(3))
    }

    @Test
    fun tenCorrectWordsCompleteTheLevelAndGradeSixStaysSix() {
        start(grade = 6)
        // Ten correct words complete a level. At grade 6, moving to the next level still shows
        // grade 6 and saves 6.
        repeat(10) { sayCorrectly() }
        compose.onNodeWithText("ยินดีด้วย!").assertExists()
        compose.onNodeWithText("ไประดับถัดไป").performClick()
        compose.onNodeWithText("ประถมศึกษาปีที่ 6").assertExists()
        assertEquals(6, prefs().getInt("มานี_grade", 0))
    }

    @Test
    fun summaryButtonOpensTheSummaryWithTheSession() {
        start(grade = 2)
        sayCorrectly()
        // More than one node can carry this text, so the first one is clicked.
        compose.onAllNodesWithText("ดูสรุปผล")[0].performClick()
        // !! fails the test when no activity was started.
        val summary = nextStarted()!!
        assertEquals(TrainingSummaryActivity::class.java.name, summary.component?.className)
        assertEquals("มานี", summary.getStringExtra("STUDENT_NAME"))
        assertEquals("ประถมศึกษาปีที่ 2", summary.getStringExtra("LEVEL"))
        // One correct word at 10 points gives SCORE 10 and WORDS_COMPLETED 1.
        assertEquals(10, summary.getIntExtra("SCORE", 0))
        assertEquals(1, summary.getIntExtra("WORDS_COMPLETED", 0))
    }
}
