/*
 * Shows a button, 80% of the available width and in the theme's tertiary colour, that opens the
 * practice summary. On tap it logs the click under the given tag. It then passes the captured
 * session state to goToSummary unchanged: the speech manager, context, listening flag, student,
 * level, score, correct-word count and time spent. The invoke operator lets an instance be called
 * like a composable lambda that takes an AnimatedVisibilityScope.
 */
package com.example.speakandreadthai

import android.content.Context
import android.util.Log
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.example.speakandreadthai.utils.SpeechRecognitionManager

class GoToSummaryButtonContent(
    private val tag: String,
    private val speechRecognitionManager: SpeechRecognitionManager,
    private val context: Context,
    private val isListening: MutableState<Boolean>,
    private val studentName: String,
    private val currentLevel: String,
    private val score: MutableState<Int>,
    private val correctWordsCount: MutableState<Int>,
    private val timeSpent: MutableState<Long>
) {
    // Content shown inside an AnimatedVisibility block; the scope itself is not used
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        // The mutable states are handed over as state holders rather than as their current values,
        // so goToSummary can read them, or change them, when the click happens.
        Button(
            onClick = {
                Log.d(tag, "คลิกปุ่มดูผลสรุปการฝึก")
                goToSummary(tag, speechRecognitionManager, context, isListening, studentName, currentLevel, score, correctWordsCount, timeSpent)
            },
            modifier = Modifier.fillMaxWidth(0.8f),
            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.tertiary)
        ) {
            // The button's label is fixed Thai text.
            Text("ดูผลสรุปการฝึก")
        }
    }
}
