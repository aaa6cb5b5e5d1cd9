/*
 * Draws a microphone indicator with a status caption that reacts to `isListening`. One infinite
 * transition drives two looping values: a scale that pulses the icon and a background circle, and
 * a 0–1 fraction that blends the theme's primary and tertiary colors for the tint. When not
 * listening, the circle is omitted and the icon and text use the static `onSurfaceVariant` color.
 */
package com.example.speakandreadthai.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun ListeningStatus(
    isListening: Boolean,
    modifier: Modifier = Modifier
) {
    // Both animations below keep running whatever `isListening` is; their values are only read in
    // the listening branches.
    val infiniteTransition = rememberInfiniteTransition(label = "pulse")
    
    // Animation for the pulsing effect
    val scale by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 1.2f,
        animationSpec = infiniteRepeatable(
            animation = tween(500, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "scale"
    )
    
    // Animation for color changes
    val colorAnim by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(1000),
            repeatMode = RepeatMode.Reverse
        ),
        label = "colorAnim"
    )
    
    val primaryColor = MaterialTheme.colorScheme.primary
    val tertiaryColor = MaterialTheme.colorScheme.tertiary
    
    // Per-channel linear blend with alpha left at 1; e.g. colorAnim 0.25 gives 75% primary plus
    // 25% tertiary, and it sweeps back and forth every 1000 ms.
    val blendedColor = Color(
        red = primaryColor.red * (1 - colorAnim) + tertiaryColor.red * colorAnim,
        green = primaryColor.green * (1 - colorAnim) + tertiaryColor.green * colorAnim,
        blue = primaryColor.blue * (1 - colorAnim) + tertiaryColor.blue * colorAnim
    )

    // The transparent color lets only the children show, and the 8dp padding is added after
    // whatever the caller's modifier already holds.
    Surface(
        modifier = modifier.padding(8.dp),
        color = Color.Transparent
    ) {
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // This Box stacks the circle beneath the icon, both centered. While listening, the
            // icon scale is the pulse times 0.8, so it moves between 0.8 and 0.96 and stays
            // slightly smaller than at rest.
            Box(
                contentAlignment = Alignment.Center
            ) {
                // Show background circle when listening
                if (isListening) {
                    // `scale` runs after `size`, so the layout keeps 64dp while the drawn circle
                    // grows to about 76.8dp at the 1.2 peak; alpha 0.2 keeps it faint behind the
                    // icon.
                    Box(
                        modifier = Modifier
                            .size(64.dp)
                            .scale(scale)
                            .clip(CircleShape)
                            .background(blendedColor.copy(alpha = 0.2f))
                    )
                }
                
                // Microphone icon with scaling effect when listening
                Icon(
                    imageVector = Icons.Default.Mic,
                    contentDescription = "ไมโครโฟน",
                    modifier = Modifier
                        .size(40.dp)
                        .scale(if (isListening) scale * 0.8f else 1f),
                    tint = if (isListening) blendedColor else MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            
            // This separates the icon from the caption, which swaps its text and color along with
            // `isListening`.
            Spacer(modifier = Modifier.height(8.dp))
            
            // Status text
            Text(
                text = if (isListening) "กำลังฟัง..." else "พูดเพื่อตอบ",
                style = MaterialTheme.typography.bodyMedium,
                color = if (isListening) blendedColor else MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}
