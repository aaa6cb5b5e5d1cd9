package com.example.speakandreadthai

/**
 * Response data class for rankings
 */
data class RankingsResponse(
    val rankings: List<Ranking>
)
