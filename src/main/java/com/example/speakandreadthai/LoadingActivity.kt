package com.example.speakandreadthai

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class LoadingActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // รับค่าจาก Intent
        val studentName = intent.getStringExtra("STUDENT_NAME") ?: "นักเรียน"
        // Defaults to grade 1 when the extra is absent.
        val grade = intent.getIntExtra("GRADE", 1)

        // ตั้งค่า UI
        setContent {
            LoadingActivityPreview()
        }

        // ตั้งเวลารอข้ามหน้า
        val delayTime = 1000L // 1 วินาที
        // After one second, forward name and grade to TrainingActivity. finish() keeps this screen
        // out of the back stack.
        Handler(mainLooper).postDelayed({
            val intent = Intent(this, TrainingActivity::class.java).apply {
                putExtra("STUDENT_NAME", studentName)
                putExtra("GRADE", grade)
            }
            startActivity(intent)
            finish()
        }, delayTime)
    }
}
