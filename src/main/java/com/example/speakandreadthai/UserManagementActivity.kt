package com.example.speakandreadthai

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.example.speakandreadthai.ui.theme.AppTheme

class UserManagementActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AppTheme {
                // The screen's back action closes this activity, returning to the one beneath it
                // in the task.
                UserManagementScreen(
                    onBack = {
                        finish()
                    }
                )
            }
        }
    }
}
