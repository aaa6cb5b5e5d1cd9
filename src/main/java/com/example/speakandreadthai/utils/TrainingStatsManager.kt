/*
 * Keeps per-student practice totals in a private SharedPreferences file: a JSON map from
 * yyyy-MM-dd date to word count, the last practice date, and a streak of consecutive days. Every
 * key ends with the student name, so one file holds all students and deleteUserStats removes one
 * student's three entries. saveDailyWords is the only writer of all three values. It must update
 * the streak before the last date, because the streak logic compares today with the date stored
 * previously.
 */
package com.example.speakandreadthai.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class TrainingStatsManager(context: Context) {
    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences("training_stats", Context.MODE_PRIVATE)
    private val gson = Gson()

    companion object {
        private const val KEY_DAILY_WORDS = "daily_words"
        private const val KEY_LAST_TRAINING_DATE = "last_training_date"
        private const val KEY_STREAK_DAYS = "streak_days"
    }

    fun saveDailyWords(count: Int, studentName: String) {
        val today = getCurrentDate()
        val dailyWords = getDailyWordsMap(studentName).toMutableMap()

        // The count is added to today's existing total, so two saves of 5 on the same day leave
        // 10.
        dailyWords[today] = (dailyWords[today] ?: 0) + count

        val json = gson.toJson(dailyWords)
        sharedPreferences.edit()
            .putString("${KEY_DAILY_WORDS}_$studentName", json)
            .apply()

        // อัพเดทวันที่ฝึกล่าสุดและจำนวนวันติดต่อกัน
        updateStreakDays(today, studentName)
        updateLastTrainingDate(today, studentName)
    }

    /**
     * A student with no entry gets an empty map; Gson decodes the stored JSON back into a map
     * keyed by date string.
     */
    fun getDailyWordsMap(studentName: String): Map<String, Int> {
        val json = sharedPreferences.getString("${KEY_DAILY_WORDS}_$studentName", null)
        return if (json != null) {
            val type = object : TypeToken<Map<String, Int>>() {}.type
            gson.fromJson(json, type)
        } else {
            mapOf()
        }
    }

    fun getTodayWords(studentName: String): Int {
        val today = getCurrentDate()
        return getDailyWordsMap(studentName)[today] ?: 0
    }

    /**
     * Sums today and the six days before it by walking the calendar back one day at a time; days
     * with no entry add 0.
     */
    fun getWeekWords(studentName: String): Int {
        val calendar = Calendar.getInstance()
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        var totalWords = 0
        val dailyWords = getDailyWordsMap(studentName)

        repeat(7) {
            val date = dateFormat.format(calendar.time)
            totalWords += dailyWords[date] ?: 0
            calendar.add(Calendar.DAY_OF_MONTH, -1)
        }

        return totalWords
    }

    private fun updateLastTrainingDate(date: String, studentName: String) {
        sharedPreferences.edit()
            .putString("${KEY_LAST_TRAINING_DATE}_$studentName", date)
            .apply()
    }

    fun getLastTrainingDate(studentName: String): String? {
        return sharedPreferences.getString("${KEY_LAST_TRAINING_DATE}_$studentName", null)
    }

    /**
     * First save sets the streak to 1, and another save on the same day leaves it unchanged. A
     * save on the next day adds 1, so a streak of 3 becomes 4, and any longer gap restarts it at
     * 1.
     */
    private fun updateStreakDays(today: String, studentName: String) {
        val lastDate = getLastTrainingDate(studentName)
        val streak = getStreakDays(studentName)

        when {
            // กรณีทดสอบครั้งแรก
            lastDate == null -> {
                sharedPreferences.edit()
                    .putInt("${KEY_STREAK_DAYS}_$studentName", 1)
                    .apply()
            }
            // กรณีเคยทดสอบมาก่อน
            else -> {
                val calendar = Calendar.getInstance()
                val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

                val todayDate = dateFormat.parse(today)
                val lastTrainingDate = dateFormat.parse(lastDate)

                // If either date fails to parse, the streak keeps its stored value.
                if (todayDate != null && lastTrainingDate != null) {
                    val diffInMillis = todayDate.time - lastTrainingDate.time
                    // Rounded, so a 23- or 25-hour day across a daylight saving change is one day.
                    val diffInDays = Math.round(diffInMillis / (24 * 60 * 60 * 1000.0))

                    when {
                        // กรณีทดสอบซ้ำในวันเดียวกัน
                        diffInDays == 0L -> {
                            // ไม่เพิ่ม streak หรือรีเซ็ต streak
                            return
                        }
                        // กรณีทดสอบวันถัดไป
                        diffInDays == 1L -> {
                            sharedPreferences.edit()
                                .putInt("${KEY_STREAK_DAYS}_$studentName", streak + 1)
                                .apply()
                        }
                        // กรณีข้ามวัน
                        else -> {
                            sharedPreferences.edit()
                                .putInt("${KEY_STREAK_DAYS}_$studentName", 1)
                                .apply()
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns 0 for a student who has never saved.
     */
    fun getStreakDays(studentName: String): Int {
        return sharedPreferences.getInt("${KEY_STREAK_DAYS}_$studentName", 0)
    }

    fun deleteUserStats(studentName: String) {
        sharedPreferences.edit().apply {
            remove("${KEY_DAILY_WORDS}_$studentName")
            remove("${KEY_LAST_TRAINING_DATE}_$studentName")
            remove("${KEY_STREAK_DAYS}_$studentName")
            apply()
        }
    }

    /**
     * Uses the device's current time zone and the same pattern as the stored keys, so lookups hit
     * the same entries.
     */
    private fun getCurrentDate(): String {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return dateFormat.format(Date())
    }
}
