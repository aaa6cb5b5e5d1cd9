/*
 * Holds the reply to a score upload: a result string plus an optional timestamp and error.
 */
package com.example.speakandreadthai

data class ApiResponse(
    val result: String,
    val timestamp: String?,
    val error: String?
)
