/*
 * Shows a floating "+score" label that, each time visible turns true, rises, fades and shrinks in
 * a fixed order, then hides itself and calls onAnimationComplete. One LaunchedEffect drives three
 * Animatable values in turn, and the Text reads them through offset, alpha and scale modifiers. A
 * local isVisible flag, not the parameter, decides whether the label is drawn.
 */
package com.example.speakandreadthai.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlin.math.roundToInt

@Composable
fun ScoreAnimation(
    score: Int,
    visible: Boolean,
    onAnimationComplete: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Starts from visible but then changes only inside the effect, so switching visible to false
    // does not by itself hide a label that is already showing.
    var isVisible by remember { mutableStateOf(visible) }
    
    // Animation properties
    val offsetAnimation = remember { Animatable(0f) }
    val alphaAnimation = remember { Animatable(1f) }
    val scaleAnimation = remember { Animatable(1.5f) }
    
    // Start animation when visible changes
    LaunchedEffect(visible) {
        if (visible) {
            // Reset values
            isVisible = true
            // Snapping resets values left over from an earlier run, so every showing starts from
            // the same place, size and opacity.
            offsetAnimation.snapTo(0f)
            alphaAnimation.snapTo(1f)
            scaleAnimation.snapTo(1.5f)
            
            // Animate upward
            offsetAnimation.animateTo(
                targetValue = -100f,
                animationSpec = tween(
                    durationMillis = 1000,
                    easing = LinearOutSlowInEasing
                )
            )
            
            // Start fading out after moving up
            delay(500)
            // Each animateTo suspends until it finishes, so the steps run in sequence: 1000 ms
            // rise, 500 ms pause, 500 ms fade, 300 ms shrink, then a 1000 ms wait, about 3.3 s
            // before the callback.
            alphaAnimation.animateTo(
                targetValue = 0f,
                animationSpec = tween(
                    durationMillis = 500,
                    easing = LinearEasing
                )
            )
            
            // Scale down
            scaleAnimation.animateTo(
                targetValue = 1f,
                animationSpec = tween(
                    durationMillis = 300,
                    easing = FastOutSlowInEasing
                )
            )
            
            // Animation complete
            delay(1000)
            // If visible changes before this line, the effect is cancelled and restarted, so
            // neither line runs and the callback is skipped.
            isVisible = false
            onAnimationComplete()
        }
    }
    
    if (isVisible) {
        Text(
            text = "+$score",
            modifier = modifier
                .offset {
                    // The y value is in pixels and goes from 0 to -100, moving the text upward.
                    IntOffset(
                        x = 0,
                        y = offsetAnimation.value.roundToInt()
                    )
                }
                .alpha(alphaAnimation.value)
                .scale(scaleAnimation.value),
            color = MaterialTheme.colorScheme.primary,
            fontSize = 24.sp
        )
    }
}
