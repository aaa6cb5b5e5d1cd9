package com.example.speakandreadthai.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color

// Particle data class to hold particle properties
data class Particle(
    val id: Int,
    val color: Color,
    val initialPosition: Offset,
    val velocity: Offset,
    val size: Float,
    val startTime: Long,
    val lifetime: Float
)
