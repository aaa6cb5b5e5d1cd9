/*
 * Builds a one-page landscape PDF certificate, saves it to the app's external documents directory,
 * and returns the file, or null on failure. createCertificate opens the page and calls the private
 * draw helpers in a fixed order on one canvas, so each later layer paints over the earlier ones:
 * background, double border, star row, title, name block, achievement line, date and signature
 * line. Every position is worked out from the three size constants. Text is centred on the page's
 * horizontal midpoint, 421. The PdfDocument is closed in a finally block whether or not the write
 * succeeds.
 */
package com.example.speakandreadthai.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.util.Log
import androidx.core.content.res.ResourcesCompat
import com.example.speakandreadthai.R
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.cos
import kotlin.math.sin

class CertificateDesigner(private val context: Context) {
    
    // ขนาดของ A4 ในหน่วย pixel ที่ 72 dpi
    private val PAGE_WIDTH = 842  // A4 landscape width
    /**
     * PageInfo takes its size in PDF points (1/72 inch), so 842 by 595 is a landscape A4 sheet.
     * Integer halving gives the centre point 421, 297 that the helpers use throughout.
     */
    private val PAGE_HEIGHT = 595 // A4 landscape height
    /**
     * The outer border sits this far in from every edge, and the star row, title, date and
     * signature heights are all measured from it.
     */
    private val MARGIN = 50 // ระยะขอบ
    
    /**
     * Any exception while drawing or writing is logged and becomes a null return, so callers must
     * check the result. stars fixes both the number in the text and the number of star shapes
     * drawn.
     */
    fun createCertificate(
        firstName: String,
        lastName: String,
        stars: Int,
        wordsCompleted: Int,
        totalWords: Int,
        level: String,
        school: String = ""
    ): File? {
        val pdfDocument = PdfDocument()
        try {
            // There is a single page, numbered 1. startPage must be matched by finishPage before
            // the document is written.
            val pageInfo = PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, 1).create()
            val page = pdfDocument.startPage(pageInfo)
            
            val canvas = page.canvas
            
            // โหลดฟอนต์ภาษาไทย
            val typeface = ResourcesCompat.getFont(context, R.font.thsarabun)
            // Either font may come back null. In that case each helper leaves its Paint on the
            // default typeface.
            val boldTypeface = ResourcesCompat.getFont(context, R.font.thsarabun_bold)
            
            // วาดภาพพื้นหลังที่สวยงาม
            drawBackgroundImage(canvas)
            
            // วาดกรอบ
            drawBorder(canvas)
            
            // วาดดาว (ตัวแทนความสำเร็จ)
            drawStars(canvas, stars)
            
            // หัวข้อ
            drawTitle(canvas, boldTypeface)
            
            // ชื่อนักเรียน
            val fullName = "$firstName $lastName"
            // The name block uses the bold face, while the achievement and date lines below use
            // the regular one.
            drawStudentName(canvas, fullName, school, boldTypeface)
            
            // สถานะความสำเร็จ
            val achievementText = "ได้รับ $stars ดาว จากการฝึกอ่านคำศัพท์ภาษาไทย"
            drawAchievement(canvas, achievementText, level, typeface)
            
            // วันที่ (พ.ศ.)
            val dateFormat = SimpleDateFormat("d MMMM พ.ศ. yyyy", Locale("th", "TH"))
            val calendar = Calendar.getInstance()
            // Adding 543 to the year before formatting makes the yyyy field print the Buddhist-era
            // year that follows พ.ศ. in the pattern.
            calendar.add(Calendar.YEAR, 543) // แปลงเป็น พ.ศ.
            val currentDate = dateFormat.format(calendar.time)
            
            drawDate(canvas, "ออกให้ ณ วันที่ $currentDate", typeface)
            
            // ลายเซ็น
            drawSignature(canvas, typeface)
            
            // The page has to be finished before writeTo, or its drawing is not part of the
            // written document.
            pdfDocument.finishPage(page)
            
            // บันทึกไฟล์
            val fileName = "certificate_${firstName}_${System.currentTimeMillis()}.pdf"
            // The current time in milliseconds goes into the name, so repeat certificates for the
            // same first name get separate files.
            val file = File(context.getExternalFilesDir(android.os.Environment.DIRECTORY_DOCUMENTS), fileName)
            
            // use closes the stream even if writeTo throws. That exception then reaches the catch
            // below and the method returns null.
            FileOutputStream(file).use { outputStream ->
                pdfDocument.writeTo(outputStream)
            }
            
            return file
            
        } catch (e: Exception) {
            Log.e("CertificateDesigner", "เกิดข้อผิดพลาดในการสร้างเกียรติบัตร", e)
            e.printStackTrace()
            return null
        } finally {
            // Runs after either return, freeing the document's resources whether saving worked or
            // not.
            pdfDocument.close()
        }
    }
    
    /**
     * The bitmap is stretched to exactly 842 by 595, ignoring its own aspect ratio, and drawn at
     * the origin. It must come first because everything else is painted on top.
     */
    private fun drawBackgroundImage(canvas: Canvas) {
        try {
            // โหลดภาพพื้นหลัง
            val backgroundBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.certificate_background)
            
            // ปรับขนาดภาพให้พอดีกับหน้า A4 แนวนอน
            val scaledBitmap = Bitmap.createScaledBitmap(
                backgroundBitmap, 
                PAGE_WIDTH, 
                PAGE_HEIGHT, 
                true
            )
            
            // วาดภาพพื้นหลัง
            canvas.drawBitmap(scaledBitmap, 0f, 0f, null)
        } catch (e: Exception) {
            // ถ้าไม่สามารถโหลดภาพได้ ให้ใช้สีพื้นหลังแทน
            Log.e("CertificateDesigner", "ไม่สามารถโหลดภาพพื้นหลังได้", e)
            // If loading, scaling or drawing throws, a solid cream fill of the whole page is drawn
            // instead, so the page still gets a background.
            val backgroundPaint = Paint().apply {
                color = Color.rgb(255, 250, 240) // สีขาวอมเหลือง
            }
            canvas.drawRect(0f, 0f, PAGE_WIDTH.toFloat(), PAGE_HEIGHT.toFloat(), backgroundPaint)
        }
    }
    
    /**
     * The outer frame spans 50..792 by 50..545 with a 6-point stroke. The inner frame is 15 points
     * inside it, at 65..777 by 65..530, with a 2-point stroke.
     */
    private fun drawBorder(canvas: Canvas) {
        val borderPaint = Paint().apply {
            color = Color.rgb(139, 69, 19) // สีน้ำตาล
            style = Paint.Style.STROKE
            strokeWidth = 6f
        }
        
        // กรอบนอก
        val borderRect = RectF(
            MARGIN.toFloat(),
            MARGIN.toFloat(),
            (PAGE_WIDTH - MARGIN).toFloat(),
            (PAGE_HEIGHT - MARGIN).toFloat()
        )
        canvas.drawRect(borderRect, borderPaint)
        
        // กรอบใน
        borderPaint.strokeWidth = 2f
        // The stroke width was lowered on the same Paint just before this rectangle. Drawing the
        // outer frame first is what keeps it at 6 points.
        val innerBorderRect = RectF(
            borderRect.left + 15f,
            borderRect.top + 15f,
            borderRect.right - 15f,
            borderRect.bottom - 15f
        )
        canvas.drawRect(innerBorderRect, borderPaint)
    }
    
    /**
     * The baseline is at y = 160, below the star row centred at y = 90. The bold face passed in is
     * made bold again through Typeface.create.
     */
    private fun drawTitle(canvas: Canvas, typeface: Typeface?) {
        val titlePaint = Paint().apply {
            color = Color.rgb(0, 0, 128) // สีน้ำเงินเข้ม
            textSize = 50f
            textAlign = Paint.Align.CENTER
            if (typeface != null) {
                this.typeface = Typeface.create(typeface, Typeface.BOLD)
            }
        }
        
        canvas.drawText(
            "แอปพลิเคชันฝึกอ่านคำพื้นฐานภาษาไทย",
            (PAGE_WIDTH / 2).toFloat(),
            (MARGIN + 110).toFloat(),
            titlePaint
        )
    }
    
    /**
     * One Paint serves every line, so the school line's 36-point size is set only after the two
     * 40-point lines are drawn. The baselines are 207, 257 and 297. An empty school leaves nothing
     * at 297.
     */
    private fun drawStudentName(canvas: Canvas, fullName: String, school: String, typeface: Typeface?) {
        val namePaint = Paint().apply {
            color = Color.BLACK
            textSize = 40f
            textAlign = Paint.Align.CENTER
            if (typeface != null) {
                this.typeface = Typeface.create(typeface, Typeface.BOLD)
            }
        }
        
        canvas.drawText(
            "ขอมอบเกียรติบัตรฉบับนี้เพื่อแสดงว่า",
            (PAGE_WIDTH / 2).toFloat(),
            (PAGE_HEIGHT / 2 - 90).toFloat(),
            namePaint
        )
        
        canvas.drawText(
            fullName,
            (PAGE_WIDTH / 2).toFloat(),
            (PAGE_HEIGHT / 2 - 40).toFloat(),
            namePaint
        )
        
        if (school.isNotEmpty()) {
            namePaint.textSize = 36f
            // The prefix is joined directly to the school name with no space.
            canvas.drawText(
                "โรงเรียน$school",
                (PAGE_WIDTH / 2).toFloat(),
                (PAGE_HEIGHT / 2).toFloat(),
                namePaint
            )
        }
    }
    
    /**
     * Drawn at baseline 297 + 60 = 357 in the regular face, with the level appended after ระดับ.
     */
    private fun drawAchievement(canvas: Canvas, achievementText: String, level: String, typeface: Typeface?) {
        val achievementPaint = Paint().apply {
            color = Color.BLACK
            textSize = 36f
            textAlign = Paint.Align.CENTER
            if (typeface != null) {
                this.typeface = typeface
            }
        }
        
        canvas.drawText(
            "$achievementText ระดับ$level",
            (PAGE_WIDTH / 2).toFloat(),
            (PAGE_HEIGHT / 2 + 60).toFloat(),
            achievementPaint
        )
    }
    
    /**
     * The row is centred on x = 421. For 3 stars, totalWidth = 3·50 + 2·10 = 170 and startX = 336,
     * which gives centres at 361, 421 and 481, all at y = 90. A count of zero or less draws
     * nothing, because the loop range is empty.
     */
    private fun drawStars(canvas: Canvas, starCount: Int) {
        val starPaint = Paint()
        
        val starSize = 50f
        val starSpacing = 10f
        val totalWidth = starCount * starSize + (starCount - 1) * starSpacing
        val startX = (PAGE_WIDTH / 2) - (totalWidth / 2)
        val startY = MARGIN + 40f
        
        starPaint.color = Color.rgb(255, 215, 0) // สีทอง
        
        for (i in 0 until starCount) {
            // Each step moves 60 units; half a star past the row's left edge is the star's centre.
            val x = startX + starSize / 2 + i * (starSize + starSpacing)
            
            // วาดดาว (ใช้ path)
            drawStar(canvas, x, startY, starSize / 2, starPaint)
        }
    }
    
    /**
     * Traces ten vertices 36 degrees apart, alternating between the outer radius and 0.4 of it (25
     * and 10 for the stars here). At i = 0, sin is 0 and cos is 1, so the first point lies
     * straight above the centre, because canvas y grows downward. close joins the last inner point
     * back to it.
     */
    private fun drawStar(canvas: Canvas, cx: Float, cy: Float, radius: Float, paint: Paint) {
        val path = android.graphics.Path()
        val outerRadius = radius
        val innerRadius = radius * 0.4f
        val points = 5
        
        for (i in 0 until points * 2) {
            val angle = Math.PI / points * i
            val currentRadius = if (i % 2 == 0) outerRadius else innerRadius
            val x = (cx + currentRadius * sin(angle)).toFloat()
            val y = (cy - currentRadius * cos(angle)).toFloat()
            
            if (i == 0) {
                path.moveTo(x, y)
            } else {
                path.lineTo(x, y)
            }
        }
        
        path.close()
        canvas.drawPath(path, paint)
    }
    
    /**
     * The baseline is at 595 − 50 − 150 = 395.
     */
    private fun drawDate(canvas: Canvas, date: String, typeface: Typeface?) {
        val datePaint = Paint().apply {
            color = Color.BLACK
            textSize = 28f
            textAlign = Paint.Align.CENTER
            if (typeface != null) {
                this.typeface = typeface
            }
        }
        
        canvas.drawText(
            date,
            (PAGE_WIDTH / 2).toFloat(),
            (PAGE_HEIGHT - MARGIN - 150).toFloat(),
            datePaint
        )
    }
    
    /**
     * Draws a 200-point horizontal line from x = 321 to 521 at y = 595 − 50 − 70 = 475, which is
     * 80 below the date.
     */
    private fun drawSignature(canvas: Canvas, typeface: Typeface?) {
        val signaturePaint = Paint().apply {
            color = Color.BLACK
            strokeWidth = 1f
            style = Paint.Style.STROKE
        }
        
        // เส้นลายเซ็น
        val lineY = PAGE_HEIGHT - MARGIN - 70
        canvas.drawLine(
            (PAGE_WIDTH / 2 - 100).toFloat(),
            lineY.toFloat(),
            (PAGE_WIDTH / 2 + 100).toFloat(),
            lineY.toFloat(),
            signaturePaint
        )
    }
}
