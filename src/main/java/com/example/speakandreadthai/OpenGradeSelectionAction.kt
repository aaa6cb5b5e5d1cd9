/*
 * Invoking this function object opens GradeSelectionActivity with the student name. It then
 * finishes the caller, but only when the context is a ComponentActivity.
 */
package com.example.speakandreadthai

import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity

class OpenGradeSelectionAction(
    private val context: Context,
    private val studentName: String
) : () -> Unit {
    override fun invoke() {
        val intent = Intent(context, GradeSelectionActivity::class.java).apply {
            putExtra("STUDENT_NAME", studentName)
        }
        context.startActivity(intent)
        (context as? ComponentActivity)?.finish()
    }
}
