/*
 * When invoked, moves to the next grade. It reads the grade number from the level text, stops
 * listening if it is active, reports the new grade, then closes the completion dialog and resets
 * the correct-word count.
 */
package com.example.speakandreadthai

import androidx.compose.runtime.MutableState
import com.example.speakandreadthai.utils.SpeechRecognitionManager

class NextGradeAction(
    private val currentLevel: String,
    private val speechRecognitionManager: SpeechRecognitionManager,
    private val onGradeChange: (Int) -> Unit,
    private val isListening: MutableState<Boolean>,
    private val showLevelCompletionDialog: MutableState<Boolean>,
    private val correctWordsCount: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        // Strips every non-digit, so "Grade 3" gives "3". Digits from separate numbers are joined,
        // so "1-2" gives "12".
        val match = Regex("[^0-9]").replace(currentLevel, "")
        // No digits, or a number too large for Int, falls back to grade 1.
        val currentGradeNumber = match.toIntOrNull() ?: 1
        // Capped at 6, so "Grade 6" stays at 6 and "12" becomes 6.
        val nextGrade = (currentGradeNumber + 1).coerceAtMost(6)
        if (isListening.value) {
            speechRecognitionManager.stopListening()
            isListening.value = false
        }
        onGradeChange(nextGrade)
        showLevelCompletionDialog.value = false
        correctWordsCount.value = 0
    }
}
