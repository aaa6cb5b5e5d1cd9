package com.example.speakandreadthai.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color

// Data class for a single firework
data class Firework(
    val id: Int,
    val position: Offset,
    val color: Color,
    val explosionTime: Long,
    val particles: List<Particle>
)
