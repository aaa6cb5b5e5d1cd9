/*
 * Shows a centred spinner with a loading label for one second, then opens TrainingActivity and
 * closes itself. The student name and grade extras are read in onCreate with defaults. They are
 * captured by the delayed callback posted on the main-thread handler and forwarded unchanged.
 */
package com.example.speakandreadthai

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class LoadingActivity : ComponentActivity() {
    // Its pending callback is dropped at destroy, so a screen left early or recreated opens no
    // training of its own.
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // รับค่าจาก Intent
        val studentName = intent.getStringExtra("STUDENT_NAME") ?: "นักเรียน"
        // Missing extras fall back to a default name and grade 1, so TrainingActivity always
        // receives both extras.
        val grade = intent.getIntExtra("GRADE", 1)

        // ตั้งค่า UI
        setContent {
            LoadingActivityPreview()
        }

        // ตั้งเวลารอข้ามหน้า
        val delayTime = 1000L // 1 วินาที
        handler.postDelayed({
            // This local intent shadows the activity's intent inside the lambda; the extras come
            // from the values captured above.
            val intent = Intent(this, TrainingActivity::class.java).apply {
                putExtra("STUDENT_NAME", studentName)
                putExtra("GRADE", grade)
            }
            startActivity(intent)
            // finish removes this screen, so Back from training doesn't return to it.
            finish()
        }, delayTime)
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}

// The loading screen's content
@Composable
fun LoadingActivityPreview() {
    // Spinner and label are centred on screen with a 16dp gap between them.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CircularProgressIndicator()
        Spacer(modifier = Modifier.height(16.dp))
        Text(text = "กำลังโหลด...", style = MaterialTheme.typography.titleMedium)
    }
}
