package com.example.speakandreadthai

import androidx.room.Entity
import androidx.room.PrimaryKey

// Score entity with sync status
@Entity(tableName = "scores")
data class Score(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val studentId: String,
    val studentName: String,
    val schoolName: String,
    val districtName: String,
    val grade: Int,
    val score: Int,
    val wordsCompleted: Int,
    val timeSpent: Long,
    val timestamp: Long,
    val sessionId: String,
    val isSynced: Boolean = false // สถานะการ sync
)
