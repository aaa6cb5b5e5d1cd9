package com.example.speakandreadthai

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.example.speakandreadthai.ui.theme.AppTheme

class TrainingSummaryActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // รับข้อมูลจาก Intent
        val studentName = intent.getStringExtra("STUDENT_NAME") ?: "นักเรียน"
        val level = intent.getStringExtra("LEVEL") ?: "ประถมศึกษาปีที่ 1"
        // Missing numeric extras read as 0, so the summary still renders when opened without
        // results.
        val score = intent.getIntExtra("SCORE", 0)
        val wordsCompleted = intent.getIntExtra("WORDS_COMPLETED", 0)
        // TIME_SPENT must be put as a Long; an Int extra under this key reads as 0.
        val timeSpent = intent.getLongExtra("TIME_SPENT", 0)

        setContent {
            AppTheme {
                TrainingSummaryScreen(
                    studentName = studentName,
                    level = level,
                    score = score,
                    wordsCompleted = wordsCompleted,
                    timeSpent = timeSpent
                )
            }
        }
    }
}
