/*
 * Sets up one practice session: it reads the student's name and grade from the intent, builds the
 * speech, sound, statistics and vocabulary managers, and hands them to TrainingScreenContent. The
 * Compose content reports two things back through callbacks. Score updates land in runningScore,
 * which onSaveInstanceState writes out and onCreate reads back. A grade change is saved to
 * preferences and swaps the vocabulary list and level text held in observable state. The managers
 * are created in onCreate and released in onDestroy.
 */
package com.example.speakandreadthai

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import com.example.speakandreadthai.ui.theme.AppTheme
import com.example.speakandreadthai.utils.SoundEffectManager
import com.example.speakandreadthai.utils.SpeechRecognitionManager
import com.example.speakandreadthai.utils.TextToSpeechManager
import com.example.speakandreadthai.utils.TrainingStatsManager
import com.example.speakandreadthai.utils.VocabularyManager

/**
 * The practice screen: hosts TrainingScreenContent with the managers it needs, at the grade it is
 * given (STUDENT_NAME, GRADE).
 */
class TrainingActivity : ComponentActivity() {
    /**
     * Assigned in onCreate and released in onDestroy, so they must not be touched before onCreate
     * or after onDestroy.
     */
    private lateinit var ttsManager: TextToSpeechManager
    private lateinit var speechRecognitionManager: SpeechRecognitionManager
    private lateinit var soundEffectManager: SoundEffectManager
    private lateinit var trainingStatsManager: TrainingStatsManager

    // The running score lives in the saved instance state only: the summary saves it itself.
    private var runningScore = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing name falls back to a fixed default and a missing grade to 1, so the screen
        // always opens with some vocabulary.
        val studentName = intent.getStringExtra("STUDENT_NAME") ?: "นักเรียน"
        val grade = intent.getIntExtra("GRADE", 1)
        // After recreation this restores the last score from onSaveInstanceState; on a first start
        // the bundle is null and the score starts at 0.
        runningScore = savedInstanceState?.getInt(KEY_SCORE) ?: 0

        // The callback reads the ttsManager property rather than a local, so it reaches the
        // manager as long as it runs after this assignment finishes.
        ttsManager = TextToSpeechManager(this) { status -> ttsManager.handleInitStatus(status) }
        speechRecognitionManager = SpeechRecognitionManager(this)
        soundEffectManager = SoundEffectManager(this)
        trainingStatsManager = TrainingStatsManager(this)
        val vocabularyManager = VocabularyManager(this)
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)

        // Observable state captured by the setContent lambda: reassigning either value in
        // onGradeChange recomposes the screen with the new list and level.
        var vocabularyList by mutableStateOf(vocabularyManager.loadVocabularyByGrade(grade))
        var currentLevel by mutableStateOf(levelName(grade))

        setContent {
            AppTheme {
                // onSaveScore keeps runningScore current for the next state save. onGradeChange
                // stores the grade under "<name>_grade", then reloads the words and the level
                // text, so the next start for this student uses the new grade.
                TrainingScreenContent(
                    studentName = studentName,
                    initialScore = runningScore,
                    ttsManager = ttsManager,
                    speechRecognitionManager = speechRecognitionManager,
                    soundEffectManager = soundEffectManager,
                    trainingStatsManager = trainingStatsManager,
                    vocabularyList = vocabularyList,
                    currentLevel = currentLevel,
                    onSaveScore = { runningScore = it },
                    onGradeChange = { newGrade ->
                        prefs.edit { putInt("${studentName}_grade", newGrade) }
                        vocabularyList = vocabularyManager.loadVocabularyByGrade(newGrade)
                        currentLevel = levelName(newGrade)
                    }
                )
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written after super so the score sits in the same bundle that onCreate reads as
        // savedInstanceState.
        outState.putInt(KEY_SCORE, runningScore)
    }

    @Deprecated("Deprecated in ComponentActivity")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The speech recogniser asked for the microphone permission, so only it is told the
        // outcome.
        speechRecognitionManager.handlePermissionResult(requestCode, grantResults)
    }

    override fun onDestroy() {
        // Releases all three managers before super.onDestroy.
        ttsManager.shutdown()
        speechRecognitionManager.shutdown()
        soundEffectManager.release()
        super.onDestroy()
    }

    /**
     * For example, levelName(3) yields the prefix followed by 3; other screens match on this exact
     * text.
     */
    companion object {
        private const val KEY_SCORE = "running_score"

        // The level text the grade chips and the summary compare with
        fun levelName(grade: Int) = "ประถมศึกษาปีที่ $grade"
    }
}
