/*
 * Shows a fading popup with the current text for a set time, then hides itself and tells the
 * parent. The parent's visible flag starts a coroutine that keeps a local flag true for two
 * seconds, clears it to start the fade-out, waits for the exit animation and then calls
 * onHideComplete. The effect is keyed on visible alone, so the parent must set it back to false
 * before another true can restart the timer.
 */
package com.example.speakandreadthai.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

@Composable
fun SpeechPopup(
    visible: Boolean,
    currentText: String,
    onHideComplete: () -> Unit,
    modifier: Modifier = Modifier
) {
    // A local copy lets the popup hide on its own while the parent still passes true.
    var showPopup by remember { mutableStateOf(visible) }

    // Any change of visible cancels a running timer. False hides at once and skips the callback.
    LaunchedEffect(visible) {
        showPopup = visible
        if (visible) {
            delay(2000) // แสดง 2 วินาที
            showPopup = false
            delay(300) // รอ Animation ออก
            onHideComplete() // แจ้งให้ Parent รู้ว่าซ่อนสมบูรณ์แล้ว
        }
    }

    AnimatedVisibility(
        visible = showPopup,
        modifier = modifier,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        // With 0.9 alpha, content behind the box shows faintly through.
        Box(
            modifier = Modifier
                .size(width = 180.dp, height = 90.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.9f))
                .padding(8.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "กำลังอ่าน: $currentText",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}
