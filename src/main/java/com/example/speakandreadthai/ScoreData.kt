package com.example.speakandreadthai

import com.google.gson.annotations.SerializedName

/**
 * ข้อมูลคะแนน
 */
data class ScoreData(
    val studentId: String,
    @SerializedName("name") val studentName: String,
    @SerializedName("school") val schoolName: String,
    @SerializedName("district") val districtName: String,
    val grade: Int,
    val score: Int,
    val wordsCompleted: Int,
    val timeSpent: Long,
    val sessionId: String
)
