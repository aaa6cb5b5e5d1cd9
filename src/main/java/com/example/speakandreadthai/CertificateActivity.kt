package com.example.speakandreadthai

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.example.speakandreadthai.ui.theme.AppTheme

class CertificateActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Missing extras fall back to an empty name, zero counts and a default level label.
        val studentName = intent.getStringExtra("STUDENT_NAME") ?: ""
        val stars = intent.getIntExtra("STARS", 0)
        val wordsCompleted = intent.getIntExtra("WORDS_COMPLETED", 0)
        // TOTAL_WORDS can arrive as 0, so any ratio built from it has a zero divisor.
        val totalWords = intent.getIntExtra("TOTAL_WORDS", 0)
        val level = intent.getStringExtra("LEVEL") ?: "ประถมศึกษาปีที่ 1"
        
        setContent {
            AppTheme {
                CertificateFormScreen(
                    studentName = studentName,
                    stars = stars,
                    wordsCompleted = wordsCompleted,
                    totalWords = totalWords,
                    level = level,
                    onBack = { finish() }
                )
            }
        }
    }
}
