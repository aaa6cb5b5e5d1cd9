/*
 * Draws a short fireworks animation on a full-size Canvas: each rocket rises from the bottom edge
 * to a random point, then bursts into particles that fly outward under gravity and fade. Rockets
 * and their particles are built once per isVisible value. A LaunchedEffect then updates a shared
 * currentTime state about every 20 ms for two seconds, and each Canvas redraw works out every
 * position from that time. onCompletion runs when the timer ends, or at once when isVisible is
 * false.
 */
package com.example.speakandreadthai.components

import android.util.Log
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

/**
 * แสดงเอฟเฟกต์พลุ
 */
@Composable
fun FireworksEffect(
    isVisible: Boolean,
    modifier: Modifier = Modifier,
    onCompletion: () -> Unit
) {
    val TAG = "FireworksEffect"
    
    // When hidden, nothing is drawn and the rest of the function is skipped, but the effect still
    // calls onCompletion once for each isVisible value.
    if (!isVisible) {
        // Immediately call onCompletion if not visible
        LaunchedEffect(isVisible) {
            onCompletion()
        }
        return
    }
    
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    // The screen size in pixels is used only to choose burst points; drawing uses the Canvas's own
    // size, which can be smaller if the modifier limits it.
    val screenWidthPx = with(density) { configuration.screenWidthDp.dp.toPx() }
    val screenHeightPx = with(density) { configuration.screenHeightDp.dp.toPx() }
    
    // พารามิเตอร์ของพลุ
    val fireworkCount = 2
    val particlesPerFirework = 30
    
    // สำหรับการสร้างพลุแบบสุ่ม
    val fireworkColors = listOf(
        Color(0xFFFF5252), // Red
        Color(0xFFFFEB3B), // Yellow
        Color(0xFF2196F3), // Blue
        Color(0xFF4CAF50), // Green
        Color(0xFFE040FB), // Purple
        Color(0xFFFF9800)  // Orange
    )
    
    // สร้างข้อมูลพลุ
    val fireworks = remember(isVisible) {
        try {
            val now = System.currentTimeMillis()
            
            // Each burst point has x between 10% and 90% of the width and y between 20% and 70% of
            // the height, so with a width of 1080 px, x falls in [108, 972).
            List(fireworkCount) { fireworkId ->
                // ตำแหน่งเริ่มต้นของพลุ (กระจายตัวบนแนวนอน)
                val fireworkPosition = Offset(
                    x = Random.nextFloat() * (screenWidthPx * 0.8f) + screenWidthPx * 0.1f,
                    y = Random.nextFloat() * (screenHeightPx * 0.5f) + screenHeightPx * 0.2f
                )
                
                // One color per firework is shared by its rocket, its trail and all its particles.
                val color = fireworkColors[Random.nextInt(fireworkColors.size)]
                // The delay is in [200, 800) ms, and explosionTime is an absolute wall-clock time
                // that is compared directly with currentTime.
                val delay = Random.nextLong(200, 800) // ค่อยๆ ทยอยระเบิด
                
                val explosionTime = now + delay
                
                val particles = List(particlesPerFirework) { particleId ->
                    // ความเร็วและทิศทางที่สุ่ม
                    val angle = Random.nextFloat() * 2 * Math.PI.toFloat()
                    // Speed is 200 to 500 px/s and the angle is uniform over a full turn, so the
                    // particles spread out in a ring around the burst point.
                    val speed = Random.nextFloat() * 300 + 200
                    val velocity = Offset(
                        x = cos(angle) * speed,
                        y = sin(angle) * speed
                    )
                    // Lifetime is in seconds, at most 0.8, so it always ends within the 1.2 s
                    // burst window.
                    val lifetime = Random.nextFloat() * 0.4f + 0.4f // อายุ 0.4-0.8 วินาที
                    
                    // startTime equals explosionTime, so particles appear only after the rocket
                    // phase ends.
                    Particle(
                        id = particleId,
                        color = color,
                        initialPosition = fireworkPosition,
                        velocity = velocity,
                        size = Random.nextFloat() * 3 + 2,
                        startTime = explosionTime,
                        lifetime = lifetime
                    )
                }
                
                Firework(
                    id = fireworkId,
                    position = fireworkPosition,
                    color = color,
                    explosionTime = explosionTime,
                    particles = particles
                )
            }
        } catch (e: Exception) {
            // Handle exceptions during firework creation
            Log.e(TAG, "เกิดข้อผิดพลาดในการสร้าง fireworks: ${e.message}")
            // With an empty list the Canvas draws nothing, but the timer below still runs and
            // calls onCompletion.
            emptyList<Firework>()
        }
    }
    
    // เคลื่อนไหว
    var currentTime by remember { mutableStateOf(System.currentTimeMillis()) }
    
    // If the composable leaves composition, the coroutine is cancelled and delay throws
    // CancellationException. The catch logs it, and finally still calls onCompletion.
    LaunchedEffect(isVisible) {
        try {
            val startTime = System.currentTimeMillis()
            while (isVisible && currentTime - startTime < 2000) { // ระยะเวลา 2 วินาที
                // Writing this state makes the Canvas, which reads it, redraw.
                currentTime = System.currentTimeMillis()
                delay(20) // อัพเดททุก 20ms
            }
        } catch (e: Exception) {
            // Handle potential exceptions during the animation loop
            Log.e(TAG, "เกิดข้อผิดพลาดใน LaunchedEffect: ${e.message}")
        } finally {
            // Always call onCompletion when animation ends or error occurs
            onCompletion()
        }
    }
    
    // แสดงพลุบน canvas
    Canvas(modifier = modifier.fillMaxSize()) {
        try {
            // Only draw if we have valid fireworks data
            if (fireworks.isEmpty()) return@Canvas
            
            // แสดงพลุและอนุภาคที่กระจาย
            fireworks.forEach { firework ->
                // 1. ถ้ายังไม่ถึงเวลาระเบิด
                if (currentTime < firework.explosionTime) {
                    // แสดงพลุที่กำลังลอยขึ้น
                    val timeRatio = (currentTime - firework.explosionTime + 1000) / 1000f
                    // timeRatio rises from 0 at 1000 ms before the explosion to 1 at the
                    // explosion. For example, with 400 ms left, a height of 2000 and a burst y of
                    // 800, the ratio is 0.6 and y = 2000 - 1200 * 0.6 = 1280.
                    val y = size.height - (size.height - firework.position.y) * timeRatio
                    
                    // วาดพลุ
                    drawCircle(
                        color = firework.color,
                        radius = 6f,
                        center = Offset(firework.position.x, y)
                    )
                    
                    // วาด trail spark
                    for (i in 1..3) {
                        // Trail dots sit 15, 30 and 45 px below the rocket, with alpha 0.6, 0.5
                        // and 0.4 and radius 2.6, 2.2 and 1.8. The horizontal jitter in [-2, 2) is
                        // drawn again on every frame, so the trail flickers.
                        val trailY = y + i * 15f // ระยะห่างระหว่าง trail
                        val sparkOffset = Random.nextFloat() * 4 - 2
                        drawCircle(
                            color = firework.color.copy(alpha = 0.7f - i * 0.1f),
                            radius = 3f - i * 0.4f,
                            center = Offset(
                                x = firework.position.x + sparkOffset,
                                y = trailY
                            )
                        )
                    }
                } 
                // 2. ได้ระเบิดแล้ว
                else if (currentTime < firework.explosionTime + 1200) { // แสดง 1.2 วินาที
                    // วาดอนุภาคแต่ละตัว
                    firework.particles.forEach { particle ->
                        val elapsedSeconds = (currentTime - particle.startTime) / 1000f
                        
                        // ถ้ายังไม่หมดอายุ
                        if (elapsedSeconds > 0 && elapsedSeconds < particle.lifetime) {
                            // ใช้ฟิสิกส์ง่ายๆ: x = x0 + v*t, y = y0 + v*t + 0.5*g*t^2
                            val gravity = Offset(0f, 500f) // แรงโน้มถ่วง
                            
                            // Gravity of 500 px/s² adds to y because screen y grows downward. For
                            // example, with vy = -300 and t = 0.5, y moves by -150 + 62.5 = -87.5
                            // px.
                            val currentX = particle.initialPosition.x + particle.velocity.x * elapsedSeconds
                            // Particles more than 50 px outside the canvas are skipped. Alpha
                            // falls linearly from 1 to 0 and the radius from full size to half
                            // size; at t = 0.3 with a lifetime of 0.6, alpha is 0.5 and the scale
                            // is 0.75.
                            val currentY = particle.initialPosition.y + particle.velocity.y * elapsedSeconds +
                                    0.5f * gravity.y * elapsedSeconds * elapsedSeconds
                            
                            // ตรวจสอบเพื่อให้มั่นใจว่าอนุภาคอยู่ในขอบเขตของหน้าจอ
                            if (currentX >= -50 && currentX <= size.width + 50 && 
                                currentY >= -50 && currentY <= size.height + 50) {
                                // ลดความโปร่งใสอย่างนุ่มนวล
                                val alpha = 1f - (elapsedSeconds / particle.lifetime)
                                
                                // ลดขนาดเมื่อเวลาผ่านไป
                                val scale = 1f - (elapsedSeconds / particle.lifetime) * 0.5f
                                
                                // วาดอนุภาค
                                drawCircle(
                                    color = particle.color.copy(alpha = alpha),
                                    radius = particle.size * scale,
                                    center = Offset(currentX, currentY)
                                )
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Log exceptions during drawing
            Log.e(TAG, "เกิดข้อผิดพลาดในการวาด fireworks: ${e.message}")
        }
    }
}
