/*
 * Renders a centred statistics block: a title above one evenly spaced row of three StatItem
 * entries for total score, today's words and streak days. Each value is shown with a unit word
 * after the number.
 */
package com.example.speakandreadthai

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class TrainingSummaryStatsContent(
    private val totalScore: Int,
    private val todayWords: Int,
    private val streakDays: Int
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "สถิติรวม",
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.padding(bottom = 12.dp)
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // Values are interpolated unchanged, so a totalScore of 120 shows "120 คะแนน".
                // Zero and negative numbers are not filtered out.
                StatItem(
                    label = "คะแนนรวม",
                    value = "$totalScore คะแนน"
                )

                StatItem(
                    label = "คำวันนี้",
                    value = "$todayWords คำ"
                )

                StatItem(
                    label = "ฝึกติดต่อ",
                    value = "$streakDays วัน"
                )
            }
        }
    }
}
