/*
 * Wraps every screen's content in Material 3 with default colours and typography.
 */
package com.example.speakandreadthai.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * The app's theme: Material 3 with its default colours and type.
 */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
