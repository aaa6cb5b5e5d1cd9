/*
 * Keeps a set of user names, stored as one JSON string in the default shared preferences, plus the
 * name of the most recent user. addUserName and deleteUser both read the whole set through
 * getUserNames, change a mutable copy and write the full set back through saveUserNames.
 * deleteUser also drops that user's name-prefixed settings and clears the last user only when it
 * matches. Every write goes through apply, so later reads in the same process see the new values
 * at once while the disk write happens in the background.
 */
package com.example.speakandreadthai.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * ตัวจัดการการเก็บข้อมูลการตั้งค่าของผู้ใช้
 * ทำหน้าที่บันทึกและดึงข้อมูลผู้ใช้จาก SharedPreferences
 */
class UserPreferencesManager(context: Context) {
    /**
     * All users share the app's default preferences, where the rest of the app reads last_user and
     * the per-user settings; those are told apart by a "<name>_" key prefix (see deleteUser).
     */
    private val sharedPreferences: SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)
    /**
     * Converts the name set to and from a JSON array string such as ["Ann","Ben"].
     */
    private val gson = Gson()

    companion object {
        private const val KEY_USER_NAMES = "user_names"
        private const val KEY_LAST_USER = "last_user"
    }

    /**
     * เพิ่มชื่อผู้ใช้ใหม่
     * @param name ชื่อผู้ใช้ใหม่
     */
    fun addUserName(name: String) {
        // getUserNames returns a read-only set, so a mutable copy is needed; adding a name already
        // present leaves the set unchanged but still makes that name the last user.
        val userNames = getUserNames().toMutableSet()
        userNames.add(name)
        saveUserNames(userNames)
        setLastUser(name)

        // เพิ่ม Log เพื่อตรวจสอบ
        Log.d("UserPreferencesManager", "เพิ่มผู้ใช้: $name, ผู้ใช้ทั้งหมด: ${userNames.joinToString()}")
    }

    /**
     * ดึงรายชื่อผู้ใช้ทั้งหมด
     * @return เซ็ตของชื่อผู้ใช้
     */
    fun getUserNames(): Set<String> {
        val userNamesJson = sharedPreferences.getString(KEY_USER_NAMES, null)

        // The key is absent until the first save, so null simply means no users yet.
        val result = if (userNamesJson != null) {
            try {
                // The TypeToken keeps the generic element type for Gson; the elvis covers input
                // such as the JSON literal null, for which Gson returns null instead of throwing.
                val type = object : TypeToken<Set<String>>() {}.type
                gson.fromJson<Set<String>>(userNamesJson, type) ?: emptySet()
            } catch (e: Exception) {
                Log.e("UserPreferencesManager", "เกิดข้อผิดพลาดในการแปลง JSON: ${e.message}")
                e.printStackTrace()
                // Unreadable JSON is treated as no users, so the next addUserName overwrites it
                // with a set holding only the new name.
                emptySet()
            }
        } else {
            emptySet()
        }

        // เพิ่ม Log เพื่อตรวจสอบ
        Log.d("UserPreferencesManager", "ดึงข้อมูลผู้ใช้: ${result.joinToString()}")
        return result
    }

    /**
     * บันทึกรายชื่อผู้ใช้
     * @param names เซ็ตของชื่อผู้ใช้ที่ต้องการบันทึก
     */
    private fun saveUserNames(names: Set<String>) {
        try {
            val userNamesJson = gson.toJson(names)
            // apply updates the in-memory preferences immediately, so a getUserNames call right
            // after this sees the new set.
            sharedPreferences.edit().putString(KEY_USER_NAMES, userNamesJson).apply()

            // เพิ่ม Log เพื่อตรวจสอบ
            Log.d("UserPreferencesManager", "บันทึกรายชื่อผู้ใช้: ${names.joinToString()}")
            Log.d("UserPreferencesManager", "JSON: $userNamesJson")
        } catch (e: Exception) {
            Log.e("UserPreferencesManager", "เกิดข้อผิดพลาดในการบันทึกรายชื่อผู้ใช้: ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * ตั้งค่าชื่อผู้ใช้ล่าสุด
     * @param name ชื่อผู้ใช้ที่ต้องการตั้งค่าเป็นล่าสุด
     */
    fun setLastUser(name: String) {
        sharedPreferences.edit().putString(KEY_LAST_USER, name).apply()
        Log.d("UserPreferencesManager", "ตั้งค่าผู้ใช้ล่าสุด: $name")
    }

    /**
     * ลบผู้ใช้ออกจากระบบ
     * @param name ชื่อผู้ใช้ที่ต้องการลบ
     */
    fun deleteUser(name: String) {
        // Removing a name that is not in the set still rewrites the same set.
        val userNames = getUserNames().toMutableSet()
        userNames.remove(name)
        saveUserNames(userNames)

        // ลบข้อมูลการตั้งค่าของผู้ใช้ด้วย
        val editor = sharedPreferences.edit()
        // Per-user keys are the name plus a suffix, e.g. "Ann" gives "Ann_grade"; names differing
        // only in such prefixes share no keys.
        editor.remove("${name}_school_name")
        editor.remove("${name}_district_name")
        editor.remove("${name}_grade")
        editor.remove("${name}_student_id")

        // ถ้าเป็นผู้ใช้ล่าสุด ให้ลบการตั้งค่าล่าสุดด้วย
        if (getLastUser() == name) {
            editor.remove(KEY_LAST_USER)
        }

        // One apply commits the key removals and the last-user removal together.
        editor.apply()
        Log.d("UserPreferencesManager", "ลบผู้ใช้: $name")
    }

    /**
     * ดึงชื่อผู้ใช้ล่าสุด
     * @return ชื่อผู้ใช้ล่าสุด หรือ null ถ้าไม่มีข้อมูล
     */
    fun getLastUser(): String? {
        val lastUser = sharedPreferences.getString(KEY_LAST_USER, null)
        Log.d("UserPreferencesManager", "ดึงผู้ใช้ล่าสุด: $lastUser")
        return lastUser
    }
}
