/*
 * Reads a student name and a force-register flag from the launching Intent and shows
 * RegistrationScreen with them. On success it opens GradeSelectionActivity with the registered
 * name and finishes itself. On back it only finishes.
 */
package com.example.speakandreadthai

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.example.speakandreadthai.ui.theme.AppTheme

/**
 * หน้าลงทะเบียนผู้ใช้ใหม่ ก่อนไป GradeSelection
 */
class RegistrationActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // รับข้อมูลจาก Intent
        val studentName = intent.getStringExtra("STUDENT_NAME") ?: ""
        // Without the extra, forceRegister is false, and it is passed unchanged to
        // RegistrationScreen.
        val forceRegister = intent.getBooleanExtra("FORCE_REGISTER", false)

        setContent {
            AppTheme {
                // Calling finish() right after startActivity drops this screen from the back
                // stack, so Back from grade selection skips registration.
                RegistrationScreen(
                    studentName = studentName,
                    forceRegister = forceRegister,
                    onRegistrationComplete = { registeredStudentName ->
                        // ไปยัง GradeSelection หลังจากลงทะเบียนสำเร็จ
                        val intent = Intent(this, GradeSelectionActivity::class.java)
                        intent.putExtra("STUDENT_NAME", registeredStudentName)
                        startActivity(intent)
                        finish()
                    },
                    onBack = {
                        finish()
                    }
                )
            }
        }
    }
}
