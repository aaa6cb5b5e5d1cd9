package com.example.speakandreadthai

/**
 * ข้อมูลคะแนน
 */
data class ScoreData(
    val studentId: String,
    val name: String,
    val school: String,
    val district: String,
    val grade: Int,
    val score: Int,
    val wordsCompleted: Int,
    val timeSpent: Long,
    val sessionId: String
)
