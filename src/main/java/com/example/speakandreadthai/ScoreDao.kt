/*
 * Room access to the scores table: insert returns the new row id, and isSynced marks rows not yet
 * uploaded.
 */
package com.example.speakandreadthai

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

// DAO for scores
@Dao
interface ScoreDao {
    @Insert
    fun insert(score: Score): Long

    @Query("SELECT * FROM scores WHERE id = :id")
    fun getScoreById(id: Long): Score?

    @Query("UPDATE scores SET isSynced = :synced WHERE id = :scoreId")
    fun updateSyncStatus(scoreId: Long, synced: Boolean): Int

    /**
     * Room stores Boolean as 0 or 1, so 0 means not synced.
     */
    @Query("SELECT * FROM scores WHERE isSynced = 0")
    fun getUnSyncedScores(): List<Score>
}
