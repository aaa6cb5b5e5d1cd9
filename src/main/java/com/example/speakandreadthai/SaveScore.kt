/*
 * Saves one Score through the repository on the IO dispatcher, then reports the result by clearing
 * the syncing flag, setting a status text and showing a snackbar, whether the save succeeded or
 * threw.
 */
package com.example.speakandreadthai

import android.util.Log
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveScore(
    snackbarHostState: SnackbarHostState,
    scoreRepository: ScoreRepository,
    scoreData: Score,
    isSyncing: MutableState<Boolean>,
    syncStatus: MutableState<String>
) {
    try {
        // Only the repository call runs off the main thread; the state writes and the snackbar
        // below run back on the caller's context.
        withContext(Dispatchers.IO) {
            saveTrainingScore(scoreRepository, scoreData)
        }
        // The flag is cleared before showSnackbar, which suspends until the snackbar is dismissed
        // or times out, so the button is usable again at once.
        isSyncing.value = false
        syncStatus.value = "ส่งข้อมูลสำเร็จ!"
        snackbarHostState.showSnackbar("ส่งข้อมูลสำเร็จ")
    } catch (e: Exception) {
        Log.e("TrainingSummary", "เกิดข้อผิดพลาดในการส่งข้อมูล: ${e.message}")
        e.printStackTrace()
        isSyncing.value = false
        syncStatus.value = "เกิดข้อผิดพลาด: ${e.message}"
        snackbarHostState.showSnackbar("เกิดข้อผิดพลาด: ${e.message}")
    }
}
