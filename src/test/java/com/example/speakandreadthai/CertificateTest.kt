/*
 * Checks the certificate flow under Robolectric with native graphics, so a generated PDF can
 * really be rendered and its pixels read. The form tests fill in the last name, press create, and
 * then wait until either an activity start or a toast appears. Success must open the viewer with a
 * one-page landscape PDF and leave the button disabled. Failure must show a toast and re-enable
 * the button. The viewer tests launch CertificateViewActivity directly with a ready-made file, or
 * with a path that does not exist.
 */
package com.example.speakandreadthai

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.Environment
import android.os.ParcelFileDescriptor
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.example.speakandreadthai.utils.CertificateDesigner
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CertificateTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val closes = ClosesActivities()

    /**
     * Opens the form for a student with 3 stars and 60 of 100 words at grade 1; the name can be
     * swapped to force a failure.
     */
    private fun form(name: String = "มานี") = launch<CertificateActivity>(
        "STUDENT_NAME" to name, "STARS" to 3, "WORDS_COMPLETED" to 60, "TOTAL_WORDS" to 100, "LEVEL" to "ประถมศึกษาปีที่ 1"
    )

    /**
     * Polls for up to 10 seconds, idling the main looper on each pass so posted work can finish.
     * It stops on either outcome, a toast or a recorded activity start, so the same wait serves
     * both the success and the failure tests.
     */
    private fun waitForStart() = compose.waitUntil(10_000) {
        ShadowLooper.idleMainLooper()
        ShadowToast.getLatestToast() != null || org.robolectric.Shadows.shadowOf(
            androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>()
        ).peekNextStartedActivity() != null
    }

    @Test
    fun certificateIsMadeAsAPdfAndOpened() {
        // Registered first so the form can show the student's school.
        registerStudent("มานี")
        form()
        compose.onNodeWithText("โรงเรียน: โรงเรียนวัดทอง").assertExists()
        compose.onNodeWithText("ได้รับ 3 ดาวจากการฝึกอ่านภาษาไทย").assertExists()
        // The text typed into the last-name field must reach the viewer as the LAST_NAME extra.
        compose.onNodeWithText("นามสกุล").performTextInput("ใจดี")
        compose.onNodeWithText("สร้างเกียรติบัตร").performClick()
        waitForStart()
        val view = nextStarted()!!
        assertEquals(CertificateViewActivity::class.java.name, view.component?.className)
        assertEquals("ใจดี", view.getStringExtra("LAST_NAME"))
        val pdf = File(view.getStringExtra("CERTIFICATE_PATH")!!)
        // The file is written to the app's external Documents directory, not to internal storage.
        assertEquals(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), pdf.parentFile)
        PdfRenderer(ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY)).use { renderer ->
            assertEquals(1, renderer.pageCount)
            renderer.openPage(0).use { page ->
                assertEquals(842 to 595, page.width to page.height)
                val bitmap = Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888)
                // The bitmap has the page's own size, so pixel (50, 300) is page unit (50, 300).
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                // the brown border, 50 units in
                assertEquals(Color.rgb(139, 69, 19), bitmap.getPixel(50, 300))
            }
        }
        // A successful creation leaves the button disabled, unlike the failure case below.
        compose.onNodeWithText("สร้างเกียรติบัตร").assertIsNotEnabled()
    }

    @Test
    fun aCertificateThatCannotBeMadeIsToldAndCanBeTriedAgain() {
        // The slash inside the name is what makes creation fail here; the test expects a toast, no
        // started activity and a usable button.
        form(name = "ไม่มี/โฟลเดอร์")
        compose.onNodeWithText("สร้างเกียรติบัตร").performClick()
        waitForStart()
        assertEquals("ไม่สามารถสร้างเกียรติบัตรได้", ShadowToast.getTextOfLatestToast())
        assertNull(nextStarted())
        compose.onNodeWithText("สร้างเกียรติบัตร").assertIsEnabled()
    }

    @Test
    fun viewShowsTheCertificateAndTheFullNameAndGoesBack() {
        // Builds the PDF directly with CertificateDesigner, bypassing the form.
        val pdf = CertificateDesigner(context).createCertificate("มานี", "ใจดี", 3, 60, 100, "ประถมศึกษาปีที่ 1")!!
        val scenario = launch<CertificateViewActivity>(
            "CERTIFICATE_PATH" to pdf.absolutePath, "STUDENT_NAME" to "มานี", "LAST_NAME" to "ใจดี"
        )
        compose.onNodeWithText("มานี ใจดี").assertExists()
        compose.onNodeWithContentDescription("เกียรติบัตร").assertExists()
        compose.onNodeWithContentDescription("กลับ").performClick()
        // Pressing back finishes the viewer rather than starting another screen.
        scenario.onActivity { assertTrue(it.isFinishing) }
    }

    @Test
    fun viewWithoutACertificateSaysSo() {
        launch<CertificateViewActivity>("CERTIFICATE_PATH" to "/nowhere.pdf")
        compose.onNodeWithText("ไม่สามารถเปิดเกียรติบัตรได้").assertExists()
        // No node carries the certificate description, so no image is drawn for a missing file.
        compose.onAllNodesWithContentDescription("เกียรติบัตร").fetchSemanticsNodes().let { assertTrue(it.isEmpty()) }
    }
}
