/*
 * A click handler that builds a Score for the current student and hands it to saveScore in a
 * coroutine. The shared isSyncing flag is set here and cleared by saveScore, so a second tap does
 * nothing while a save is still running. The student id is stored in SharedPreferences and reused
 * on later saves, while each tap gets a new session id.
 */
package com.example.speakandreadthai

import android.content.SharedPreferences
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.core.content.edit
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implementing () -> Unit lets an instance be passed straight in where an onClick lambda is
 * expected.
 */
internal class SaveScoreAction(
    private val prefs: SharedPreferences,
    private val studentName: String,
    private val school: String,
    private val district: String,
    private val grade: Int,
    private val score: Int,
    private val wordsCompleted: Int,
    private val timeSpent: Long,
    private val coroutineScope: CoroutineScope,
    private val isSyncing: MutableState<Boolean>,
    private val snackbarHostState: SnackbarHostState,
    private val scoreRepository: ScoreRepository,
    private val syncStatus: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        if (isSyncing.value) {
            return
        }

        // The flag is set synchronously, before the coroutine starts, so a tap that lands before
        // the launched save begins is rejected too.
        isSyncing.value = true
        
        // The key is built from the name alone, so students are told apart only by studentName; a
        // missing key yields the empty default.
        var studentId = prefs.getString("${studentName}_student_id", "")
        
        // First sync for this student: create and store a persistent id
        if (studentId.isNullOrEmpty()) {
            val newStudentId = UUID.randomUUID().toString()
            prefs.edit {
                putString("${studentName}_student_id", newStudentId)
            }
            studentId = newStudentId
        }
        
        // A new session id is made on each call, so two saves of the same score are still distinct
        // records.
        val sessionId = UUID.randomUUID().toString()

        // The timestamp is taken at tap time, not when the repository write finishes.
        val scoreData = Score(
            studentId = studentId,
            studentName = studentName,
            schoolName = school,
            districtName = district,
            grade = grade,
            score = score,
            wordsCompleted = wordsCompleted,
            timeSpent = timeSpent,
            timestamp = System.currentTimeMillis(),
            sessionId = sessionId,
            isSynced = false
        )

        // launch returns immediately; isSyncing stays true until saveScore finishes in either
        // branch.
        coroutineScope.launch {
            saveScore(
                snackbarHostState = snackbarHostState,
                scoreRepository = scoreRepository,
                scoreData = scoreData,
                isSyncing = isSyncing,
                syncStatus = syncStatus
            )
        }
    }
}
