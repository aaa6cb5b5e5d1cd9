/*
 * Draws a one-shot confetti burst across the full screen with Compose. When visible, forty
 * randomly styled pieces are built once with a shared start time. A coroutine then ticks a time
 * state every 16 ms for about two seconds. Each tick redraws the Canvas, which places every piece
 * by simple projectile motion and fades it near the end. onCompletion is called when the loop
 * ends, or immediately if the effect is hidden.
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
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import kotlin.random.Random
import kotlinx.coroutines.delay

@Composable
fun ConfettiEffect(
    isVisible: Boolean,
    modifier: Modifier = Modifier,
    onCompletion: () -> Unit
) {
    val TAG = "ConfettiEffect"
    
    // When hidden, nothing is drawn and the caller is still notified once through onCompletion, so
    // both paths end the same way.
    if (!isVisible) {
        LaunchedEffect(isVisible) {
            onCompletion()
        }
        return
    }
    
    // ดึงข้อมูลขนาดหน้าจอ
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    // Screen dimensions are converted from dp to pixels so spawn positions match the Canvas's
    // pixel coordinates.
    val screenWidth = with(density) { configuration.screenWidthDp.dp.toPx() }
    val screenHeight = with(density) { configuration.screenHeightDp.dp.toPx() }
    
    // สร้างรายการเศษพลาสติก
    val confettiCount = 40
    val confettiColors = listOf(
        Color(0xFFFF5252), // แดง
        Color(0xFFFFEB3B), // เหลือง
        Color(0xFF2196F3), // น้ำเงิน
        Color(0xFF4CAF50), // เขียว
        Color(0xFFE040FB), // ม่วง
        Color(0xFFFF9800)  // ส้ม
    )
    
    // ตัวแปรภายใน Composable
    val confettiList = remember(isVisible) {
        try {
            val startTime = System.currentTimeMillis()
            // All pieces share one startTime, which lets the Canvas compute a single elapsed value
            // from the first element.
            List(confettiCount) { 
                // Pieces are 8 to 28 px wide and start up to 100 px above the top edge. Horizontal
                // speed ranges from -100 to 100 px/s, downward speed from 300 to 500 px/s, and
                // spin from -180 to 180 degrees per second.
                Confetti(
                    id = it,
                    color = confettiColors[Random.nextInt(confettiColors.size)],
                    size = Random.nextFloat() * 20f + 8f,
                    initialPosition = Offset(
                        x = Random.nextFloat() * screenWidth,
                        y = -Random.nextFloat() * 100f
                    ),
                    initialVelocity = Offset(
                        x = (Random.nextFloat() - 0.5f) * 200f,
                        y = Random.nextFloat() * 200f + 300f
                    ),
                    rotationSpeed = (Random.nextFloat() - 0.5f) * 360f,
                    startTime = startTime
                )
            }
        } catch (e: Exception) {
            Log.e(TAG, "เกิดข้อผิดพลาดในการสร้าง confetti: ${e.message}")
            // On failure the list is empty, and the Canvas then draws nothing.
            emptyList()
        }
    }
    
    // ใช้ LaunchedEffect เพื่อกำหนดให้เศษพลาสติกหายไปหลังจากเวลาที่กำหนด
    var animationTime by remember { mutableStateOf(System.currentTimeMillis()) }
    
    // อัพเดทเวลาตลอดเวลาเพื่อให้แน่ใจว่ากราฟิกจะถูกวาดใหม่
    LaunchedEffect(isVisible) {
        try {
            // The remembered animationTime was captured earlier, so the first loop check sees a
            // negative difference and always enters.
            val startRenderTime = System.currentTimeMillis()
            val duration = 2000L // 2 วินาที
            
            // Every write to animationTime is a state change that makes the Canvas redraw; the
            // loop stops once 2000 ms have passed since startRenderTime.
            while (isVisible && animationTime - startRenderTime < duration) {
                animationTime = System.currentTimeMillis()
                delay(16) // ~60fps
            }
        } catch (e: Exception) {
            Log.e(TAG, "เกิดข้อผิดพลาดใน LaunchedEffect: ${e.message}")
        } finally {
            // เรียก onCompletion เสมอ แม้เกิดข้อผิดพลาด เพื่อให้แน่ใจว่าแอนิเมชันจะหยุดทำงาน
            onCompletion()
        }
    }
    
    Canvas(modifier = modifier.fillMaxSize()) {
        try {
            if (confettiList.isEmpty()) return@Canvas
            
            // Elapsed time is in seconds so the velocities and gravity below read as px/s and
            // px/s².
            val elapsed = (animationTime - confettiList.first().startTime) / 1000f
            
            confettiList.forEach { confetti ->
                // คำนวณการเคลื่อนที่ตามแรงโน้มถ่วง
                val gravity = Offset(0f, 500f) // แรงโน้มถ่วง
                // Example: y0 = -50, vy = 400 and t = 1 s give y = -50 + 400 + 0.5·500·1 = 600 px.
                val position = Offset(
                    x = confetti.initialPosition.x + confetti.initialVelocity.x * elapsed,
                    y = confetti.initialPosition.y + confetti.initialVelocity.y * elapsed + 0.5f * gravity.y * elapsed * elapsed
                )
                
                // ตรวจสอบว่าชิ้น confetti ยังอยู่ในขอบเขตการมองเห็น
                if (position.x < -50f || position.x > size.width + 50f || 
                    position.y < -50f || position.y > size.height + 50f) {
                    // Pieces more than 50 px outside the canvas are skipped for this frame only.
                    return@forEach
                }
                
                // คำนวณการหมุน
                val rotation = confetti.rotationSpeed * elapsed
                
                // คำนวณการจางหายไป
                var alpha = 1f
                val maxTime = 2000L // 2 วินาที
                val threshold = 0.7f // เริ่มจางหายไปหลังจากใช้เวลา 70% ของทั้งหมด
                // timeRatio rises from 0 to 1 over the 2000 ms run.
                val timeRatio = (animationTime - confetti.startTime).toFloat() / maxTime
                
                if (timeRatio > threshold) {
                    // Alpha falls linearly from 1 at 70% to 0 at 100%; at 1.7 s, timeRatio is
                    // 0.85, giving alpha 1 − 0.15/0.3 = 0.5.
                    alpha = 1f - (timeRatio - threshold) / (1f - threshold)
                }
                
                // วาด confetti shape
                withTransform({
                    // Rotation pivots on the piece's own centre, so it spins in place rather than
                    // orbiting the canvas origin.
                    rotate(rotation, position)
                }) {
                    // Each piece keeps one shape: even ids are squares, odd ids circles.
                    val shapeType = confetti.id % 2
                    // Half the size is used as the circle radius and to shift the square's
                    // top-left corner, so both shapes are centred on position.
                    val halfSize = confetti.size / 2
                    
                    when (shapeType) {
                        0 -> {
                            // วาด confetti แบบสี่เหลี่ยม
                            drawRect(
                                color = confetti.color.copy(alpha = alpha),
                                topLeft = position - Offset(halfSize, halfSize),
                                size = androidx.compose.ui.geometry.Size(confetti.size, confetti.size)
                            )
                        }
                        else -> {
                            // วาด confetti แบบวงกลม
                            drawCircle(
                                color = confetti.color.copy(alpha = alpha),
                                radius = halfSize,
                                center = position
                            )
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // A drawing error only logs and leaves this frame incomplete; later ticks still try to
            // draw again.
            Log.e(TAG, "เกิดข้อผิดพลาดในการวาด confetti: ${e.message}")
        }
    }
}
