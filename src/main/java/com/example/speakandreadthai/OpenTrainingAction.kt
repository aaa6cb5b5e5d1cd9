/*
 * Invoking this opens TrainingActivity with the student name and a grade number parsed from the
 * level string. It then finishes the caller if that is a ComponentActivity.
 */
package com.example.speakandreadthai

import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity

class OpenTrainingAction(
    private val context: Context,
    private val studentName: String,
    private val level: String
) : () -> Unit {
    override fun invoke() {
        val intent = Intent(context, TrainingActivity::class.java).apply {
            putExtra("STUDENT_NAME", studentName)
            // Grade is the number found in the level name, 1 if there is none
            val gradeNumber = level.replace(Regex("[^0-9]"), "").toIntOrNull() ?: 1
            // All digits are joined together: "Grade 3" gives 3, "2-1" gives 21, and a level with
            // no digits gives 1.
            putExtra("GRADE", gradeNumber)
        }
        context.startActivity(intent)
        (context as? ComponentActivity)?.finish()
    }
}
