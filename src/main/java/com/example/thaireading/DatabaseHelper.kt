/*
 * Stores per-user practice scores in one SQLite table and answers total and history queries by
 * user name. insertScore stamps the current time and hands the row to saveScore, which writes it.
 * Deletes, sums and history all filter on an exact match of the name column. Each public method
 * opens the database, does its work and closes it before returning, so no connection stays open
 * between calls.
 */
package com.example.thaireading

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Database file "ScoreDB" at version 1; raising the version runs onUpgrade, which discards
 * existing rows.
 */
class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, "ScoreDB", null, 1) {

    companion object {
        private const val TABLE_SCORES = "Scores"

        // ตั้งชื่อคอลัมน์
        private const val COLUMN_ID = "id"
        private const val COLUMN_NAME = "name"
        private const val COLUMN_LEVEL = "level"
        private const val COLUMN_SCORE = "score"
        private const val COLUMN_DATE = "date"
    }

    override fun onCreate(db: SQLiteDatabase?) {
        val createTable = "CREATE TABLE $TABLE_SCORES (" +
                "$COLUMN_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "$COLUMN_NAME TEXT, " +
                "$COLUMN_LEVEL TEXT, " +
                "$COLUMN_SCORE INTEGER, " +
                "$COLUMN_DATE TEXT)"
        // db is nullable in this signature, and the ?. call skips table creation when it is null.
        db?.execSQL(createTable)
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // Dropping and recreating the table means every stored score is lost on any version
        // change.
        db?.execSQL("DROP TABLE IF EXISTS $TABLE_SCORES")
        onCreate(db)
    }

    // เพิ่มคะแนนใหม่
    fun saveScore(name: String, level: String, score: Int, date: String) {
        val db = writableDatabase
        val values = ContentValues().apply {
            put(COLUMN_NAME, name)
            put(COLUMN_LEVEL, level)
            put(COLUMN_SCORE, score)
            put(COLUMN_DATE, date)
        }
        // The id column is filled by AUTOINCREMENT, so it is not put in values.
        db.insert(TABLE_SCORES, null, values)
        db.close()
    }

    // บันทึกผลการฝึกหนึ่งครั้ง: ตาราง Scores เก็บเพียงชื่อ ระดับ คะแนน และวันที่ (เรียงได้ตามตัวอักษร)
    fun insertScore(
        studentName: String,
        score: Int,
        level: String,
        wordsCompleted: Int,
        progressPercentage: Double,
        totalWordsInLevel: Int,
        timeSpent: Long,
        stars: Int
    ) {
        // Locale.US keeps the digits ASCII, and the fixed-width, zero-padded fields make these
        // strings sort in time order, which getScoreHistory relies on.
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
        saveScore(studentName, level, score, date)
    }

    // 🔹 ลบคะแนนของผู้ใช้ (Reset Score)
    fun deleteUserScores(name: String): Int {
        val db = writableDatabase
        // Returns the number of removed rows, or 0 when the name has no scores.
        val deletedRows = db.delete(TABLE_SCORES, "$COLUMN_NAME = ?", arrayOf(name))
        db.close()
        return deletedRows
    }

    // 🔹 ดึงคะแนนรวมของผู้ใช้
    fun getTotalScore(name: String): Int {
        val db = readableDatabase
        // An aggregate without GROUP BY always yields one row, so moveToFirst succeeds even when
        // the user has no scores.
        val cursor = db.rawQuery("SELECT SUM($COLUMN_SCORE) FROM $TABLE_SCORES WHERE $COLUMN_NAME = ?", arrayOf(name))

        var totalScore = 0
        if (cursor.moveToFirst()) {
            totalScore = cursor.getInt(0)
        }
        cursor.close()
        db.close()
        return totalScore
    }

    // 🔹 ดึงคะแนนเฉพาะ Level ของผู้ใช้
    fun getTotalScoreByLevel(name: String, level: String): Int {
        val db = readableDatabase
        // Same sum as getTotalScore, narrowed so that both name and level must match exactly.
        val cursor = db.rawQuery("SELECT SUM($COLUMN_SCORE) FROM $TABLE_SCORES WHERE $COLUMN_NAME = ? AND $COLUMN_LEVEL = ?", arrayOf(name, level))

        var totalScore = 0
        if (cursor.moveToFirst()) {
            totalScore = cursor.getInt(0)
        }
        cursor.close()
        db.close()
        return totalScore
    }

    // 🔹 ดึง Score History ของผู้ใช้
    fun getScoreHistory(name: String): List<Map<String, Any>> {
        val scoreHistory = mutableListOf<Map<String, Any>>()
        val db = readableDatabase
        // Sorting the date text puts the newest first only when dates use the sortable format from
        // insertScore; dates passed to saveScore in another format would sort out of time order.
        val cursor = db.rawQuery("SELECT $COLUMN_LEVEL, $COLUMN_SCORE, $COLUMN_DATE FROM $TABLE_SCORES WHERE $COLUMN_NAME = ? ORDER BY $COLUMN_DATE DESC", arrayOf(name))

        while (cursor.moveToNext()) {
            // Callers read back the keys "level", "score" and "date"; score is an Int and the
            // others are Strings.
            val scoreRecord = mapOf(
                "level" to cursor.getString(cursor.getColumnIndex(COLUMN_LEVEL)),
                "score" to cursor.getInt(cursor.getColumnIndex(COLUMN_SCORE)),
                "date" to cursor.getString(cursor.getColumnIndex(COLUMN_DATE))
            )
            scoreHistory.add(scoreRecord)
        }
        cursor.close()
        db.close()
        return scoreHistory
    }
}
