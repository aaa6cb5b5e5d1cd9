/*
 * Uploads each score the DAO reports as unsynced, one at a time. A score is marked as synced only
 * when the reply's result is success. A thrown exception for one score is logged, and the loop
 * goes on to the next.
 */
package com.example.speakandreadthai

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

class SyncAllScoresWorker(
    context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {
    
    private val database = AppDatabase.getInstance(context)
    private val scoreDao = database.scoreDao()
    private val api = RetrofitClient.googleSheetsService

    override suspend fun doWork(): Result {
        val unSyncedScores = scoreDao.getUnSyncedScores()
        
        if (unSyncedScores.isEmpty()) {
            return Result.success()
        }

        var successCount = 0
        for (score in unSyncedScores) {
            try {
                val scoreData = ScoreData(
                    studentId = score.studentId,
                    studentName = score.studentName,
                    schoolName = score.schoolName,
                    districtName = score.districtName,
                    grade = score.grade,
                    score = score.score,
                    wordsCompleted = score.wordsCompleted,
                    timeSpent = score.timeSpent,
                    sessionId = score.sessionId
                )

                val response = api.uploadScore(scoreData)
                // Any other result value leaves the row unmarked, and nothing is logged for it.
                if (response.result == "success") {
                    scoreDao.updateSyncStatus(score.id, true)
                    successCount++
                }
            } catch (e: Exception) {
                Log.e("SyncAllScoresWorker", "Failed to sync score", e)
            }
        }

        // With 5 unsynced scores and 4 accepted, the count is 4 and WorkManager retries the work.
        // On that retry, doWork asks the DAO again for the scores that are still unsynced.
        return if (successCount == unSyncedScores.size) {
            Result.success()
        } else {
            Result.retry()
        }
    }
}
