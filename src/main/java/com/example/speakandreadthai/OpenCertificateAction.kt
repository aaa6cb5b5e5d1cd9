/*
 * Invoking this no-argument function object opens CertificateActivity, passing the student name,
 * stars, words completed, the level's word total and the level name as intent extras.
 */
package com.example.speakandreadthai

import android.content.Context
import android.content.Intent

class OpenCertificateAction(
    private val context: Context,
    private val studentName: String,
    private val stars: Int,
    private val wordsCompleted: Int,
    private val totalWordsInLevel: Int,
    private val level: String
) : () -> Unit {
    override fun invoke() {
        val intent = Intent(context, CertificateActivity::class.java).apply {
            putExtra("STUDENT_NAME", studentName)
            putExtra("STARS", stars)
            putExtra("WORDS_COMPLETED", wordsCompleted)
            putExtra("TOTAL_WORDS", totalWordsInLevel)
            putExtra("LEVEL", level)
        }
        // Unlike the grade selection and training actions, this one does not finish the current
        // activity, so it stays on the back stack.
        context.startActivity(intent)
    }
}
