/*
 * Writes a debug log line, then suspends while the repository saves the score.
 */
package com.example.speakandreadthai

import android.util.Log

suspend fun saveTrainingScore(repository: ScoreRepository, score: Score) {
    Log.d("TrainingSummary", "กำลังส่งข้อมูลไปยัง URL: https://script.google.com/")
    repository.saveScore(score)
}
