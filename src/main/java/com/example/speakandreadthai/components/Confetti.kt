package com.example.speakandreadthai.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color

// Data class for a single confetti piece
data class Confetti(
    val id: Int,
    val color: Color,
    val size: Float,
    val initialPosition: Offset,
    val initialVelocity: Offset, // X and Y velocity
    val rotationSpeed: Float,
    val startTime: Long // When animation started for this piece
)
