/*
 * Uploads one stored score row, chosen by the "score_id" input, to the sheets service as
 * WorkManager background work, and marks the row synced once the server accepts it. A missing id
 * or missing row fails the work for good, while a reply other than "success" or any exception asks
 * WorkManager to retry.
 */
package com.example.speakandreadthai

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters

class SyncScoreWorker (
    context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {
    private val database =AppDatabase.getInstance(context)
    private val scoreDao = database.scoreDao()
    private val api =RetrofitClient.googleSheetsService

    override suspend fun doWork(): Result{
        // -1 stands for an absent key, so work enqueued without "score_id" fails before any
        // database read.
        val scoreId = inputData.getLong("score_id",-1)
        if(scoreId == -1L){
            return Result.failure()
        }
        val score =scoreDao.getScoreById(scoreId) ?: return Result.failure()
        try {
            //ส่งข้อมูลไปยัง Google Sheets
            val response = api.uploadScore(
                ScoreData(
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
            )

            if(response.result == "success"){
                // Only a "success" reply sets the flag, so a retried run uploads the same row
                // again.
                scoreDao.updateSyncStatus(scoreId,true)
                return Result.success()
            }
            else{
                return Result.retry()
            }
        }catch (e: Exception){
            Log.e("SyncScoreWorker", "Error syncing score", e)
            return Result.retry()
        }
    }
}
