package com.example.speakandreadthai

/**
 * Response data class for rankings
 */
data class RankingsResponse(
    val rankings: List<Ranking>
)

/**
 * One student's row in the server's rankings; isCurrentUser is set on the device, not sent.
 */
data class Ranking(
    val rank: Int,
    val studentId: String,
    val studentName: String,
    val school: String,
    val district: String,
    val grade: Int,
    val totalScore: Int,
    val wordsCompleted: Int,
    val isCurrentUser: Boolean = false
)
