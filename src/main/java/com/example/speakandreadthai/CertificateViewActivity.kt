package com.example.speakandreadthai

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.example.speakandreadthai.ui.theme.AppTheme

class CertificateViewActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Missing extras become empty strings, so the screen may get an empty image path.
        val certificatePath = intent.getStringExtra("CERTIFICATE_PATH") ?: ""
        val studentName = intent.getStringExtra("STUDENT_NAME") ?: ""
        val lastName = intent.getStringExtra("LAST_NAME") ?: ""
        
        setContent {
            AppTheme {
                CertificateScreen(
                    imagePath = certificatePath,
                    studentName = "$studentName $lastName",
                    onBack = { finish() }
                )
            }
        }
    }
}
