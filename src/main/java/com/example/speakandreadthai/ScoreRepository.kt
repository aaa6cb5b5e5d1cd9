/*
 * Saves a score locally, then either uploads it at once to a remote service or, when no network
 * reports internet capability, hands its local id to a WorkManager job for later upload; it also
 * fetches rankings filtered by grade, school or district. Both paths first ask isNetworkAvailable,
 * which reads the active network's capabilities. The local insert in saveScore runs before any
 * network work, so the row's generated id can name the deferred job. Upload failures are rethrown
 * to the caller, while any ranking failure turns into an empty list.
 */
package com.example.speakandreadthai

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.google.gson.Gson
import java.util.concurrent.TimeUnit

class ScoreRepository(private val context: Context) {
    private val database = AppDatabase.getInstance(context)
    private val scoreDao = database.scoreDao()
    private val api = RetrofitClient.googleSheetsService

    /**
     * If the insert throws, nothing is enqueued or sent. When offline, the method returns right
     * after enqueueing, so an immediate upload is tried only when a network reports internet
     * capability.
     */
    suspend fun saveScore(score: Score) {
        val localScoreId = scoreDao.insert(score)

        if (!isNetworkAvailable(context)) {
            Log.d("ScoreRepository", "ไม่มีการเชื่อมต่ออินเตอร์เน็ต จะทำการซิงค์ในภายหลัง")
            // The work name carries the row id (id 42 gives sync_score_42), so REPLACE only swaps
            // out a pending job for that same score, and jobs for other scores stay queued side by
            // side.
            WorkManager.getInstance(context).enqueueUniqueWork(
                "sync_score_$localScoreId",
                ExistingWorkPolicy.REPLACE,
                createSyncWorkRequest(localScoreId)
            )
            return
        }

        try {
            // These are the same nine fields SyncAllScoresWorker sends, so an immediate upload and
            // a batch upload build the same payload.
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
            
            Log.d("ScoreRepository", "URL ที่ใช้: https://script.google.com/")

            val gson = Gson()
            // The payload is serialised here only for the log line; the API call below is given
            // the object itself.
            val jsonData = gson.toJson(scoreData)
            Log.d("ScoreRepository", "ข้อมูลที่กำลังส่งทั้งหมด: $jsonData")
            
            // The response is only logged here, while SyncAllScoresWorker checks its result field
            // before marking a score as synced.
            val response = api.uploadScore(scoreData)
            Log.d("ScoreRepository", "ผลลัพธ์การส่งข้อมูล: $response")
        } catch (e: Exception) {
            Log.e("ScoreRepository", "Exception when uploading score", e)
            Log.e("ScoreRepository", "รายละเอียดข้อผิดพลาด: ${e.message}")
            throw e // ส่งต่อ exception เพื่อให้ code ที่เรียกใช้ทราบว่าเกิดข้อผิดพลาด
        }
    }

    /**
     * Each correct word earns 10 points, so the total score stands for totalScore / 10 words: as a
     * share of a 100-word level, that is the same number in percent.
     */
    fun getTotalScorePercentage(totalScore: Int): Double = totalScore / 10.0

    /**
     * Each request carries the local row id under score_id and waits for any connected network. On
     * retry it backs off exponentially from 15 minutes, so later attempts wait about 15, then 30,
     * then 60 minutes.
     */
    private fun createSyncWorkRequest(scoreId: Long): OneTimeWorkRequest {
        val inputData = workDataOf(
            "score_id" to scoreId
        )

        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        return OneTimeWorkRequest.Builder(SyncScoreWorker::class.java)
            .setInputData(inputData)
            .setConstraints(constraints)
            .setBackoffCriteria(
                BackoffPolicy.EXPONENTIAL,
                15,
                TimeUnit.MINUTES
            )
            .build()
    }

    /**
     * Returns false when there is no active network or its capabilities cannot be read. True needs
     * only the internet capability, which does not prove that the connection actually reaches the
     * internet.
     */
    private fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /**
     * The null filters are passed to the API as given. Being offline, a non-success status, a
     * missing body or a thrown exception all return an empty list, the same result as a successful
     * reply with no rankings.
     */
    suspend fun getRankings(grade: Int? = null, school: String? = null, district: String? = null): List<Ranking> {
        try {
            if (!isNetworkAvailable(context)) {
                Log.d("ScoreRepository", "ไม่มีการเชื่อมต่ออินเทอร์เน็ต")
                return emptyList()
            }
            
            Log.d("ScoreRepository", "กำลังเรียก API ข้อมูลลำดับคะแนน: grade=$grade, school=$school, district=$district")
            
            val response = api.getRankings(
                action = "getRankings",
                grade = grade,
                school = school,
                district = district
            )
            
            // A successful status with a null body goes to the else branch, so it is logged as a
            // failure along with its status code.
            if (response.isSuccessful && response.body() != null) {
                val rankingsResponse = response.body()!!
                Log.d("ScoreRepository", "ได้รับข้อมูลลำดับคะแนนจาก API: ${rankingsResponse.rankings.size} รายการ")
                
                if (rankingsResponse.rankings.isEmpty()) {
                    Log.d("ScoreRepository", "ไม่มีข้อมูลลำดับคะแนน")
                } else {
                    // แสดงตัวอย่างข้อมูล 1 รายการ
                    val firstRanking = rankingsResponse.rankings[0]
                    Log.d("ScoreRepository", "ตัวอย่างข้อมูล: $firstRanking")
                }
                
                return rankingsResponse.rankings
            } else {
                Log.e("ScoreRepository", "การเรียก API ไม่สำเร็จ: ${response.code()} - ${response.errorBody()?.string()}")
                return emptyList()
            }
        } catch (e: Exception) {
            Log.e("ScoreRepository", "เกิดข้อผิดพลาดในการดึงข้อมูลลำดับคะแนน: ${e.message}", e)
            return emptyList()
        }
    }
}
