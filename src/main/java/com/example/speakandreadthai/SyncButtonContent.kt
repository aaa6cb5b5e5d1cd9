/*
 * Draws the inside of the sync button from the shared isSyncing flag: a small spinner with an
 * in-progress label while a save runs, otherwise an upload icon with the send label. Reading
 * isSyncing.value makes it recompose whenever the save code flips the flag.
 */
package com.example.speakandreadthai

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun RowScope.SyncButtonContent(isSyncing: MutableState<Boolean>) {
    if (isSyncing.value) {
        // At 24.dp the spinner matches the default Icon size, so the button keeps its size when
        // switching states.
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = MaterialTheme.colorScheme.onPrimaryContainer,
            strokeWidth = 2.dp
        )
        Spacer(Modifier.width(8.dp))
        Text("กำลังส่งข้อมูล...")
    } else {
        Icon(
            imageVector = Icons.Default.Upload,
            contentDescription = null
        )
        Spacer(Modifier.width(8.dp))
        Text("ส่งข้อมูลเข้าระบบจัดลำดับคะแนน")
    }
}
