/*
 * Tests the training summary screen, opened with a fixed session: 300 points, 30 words at grade 1
 * and 125 000 ms of practice. The student is registered at grade 2. The tests check the displayed
 * statistics, the local save and server sync behind the back-home button, the ranking upload with
 * its busy state, and the extras passed to the certificate screen. Results that arrive
 * asynchronously are awaited through waitForText.
 */
package com.example.speakandreadthai

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.speakandreadthai.utils.TrainingStatsManager
import com.example.thaireading.DatabaseHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SummaryTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val closes = ClosesActivities()
    private val server = scoreServer()

    @Before
    fun host() {
        startHost()
        online()
        registerStudent("มานี", grade = 2)
    }

    @After
    fun stop() = server.shutdown()

    // 30 of the 100 words of grade 1: 2 stars
    private fun open() = launch<TrainingSummaryActivity>(
        "STUDENT_NAME" to "มานี", "LEVEL" to "ประถมศึกษาปีที่ 1", "SCORE" to 300,
        "WORDS_COMPLETED" to 30, "TIME_SPENT" to 125_000L
    )

    /**
     * Polls for up to 10 seconds until some node contains the text as a substring, which suits
     * snackbars appended after async work.
     */
    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun summaryShowsTheSessionTheLocalTotalAndTheDaysStats() {
        DatabaseHelper(context).saveScore("มานี", "ประถมศึกษาปีที่ 1", 70, "2026-12-01")
        TrainingStatsManager(context).saveDailyWords(4, "มานี")
        open()
        compose.onNodeWithText("ชื่อนักเรียน: มานี").assertExists()
        // 125 000 ms is 2 minutes and 5 seconds, with the seconds padded to two digits.
        compose.onNodeWithText("เวลาที่ใช้ไป: 2 นาที 05 วินาที").assertExists()
        // 30 of 100 words gives 30.00%.
        compose.onNodeWithText("ความก้าวหน้า: 30.00% ของ ประถมศึกษาปีที่ 1").assertExists()
        compose.onNodeWithText("ดาวที่ได้: ★★☆☆☆").assertExists()
        compose.onNodeWithText("คะแนนครั้งนี้: 300").assertExists()
        // The total comes from the local database alone, 70, because this session's 300 is not
        // saved until back home is pressed.
        compose.onNodeWithText("คะแนนรวมทั้งหมด: 70").assertExists()
        compose.onNodeWithText("สถิติการฝึกออก: 7.00% ของ 100 คำ").assertExists()
        compose.onNodeWithText("จำนวนคำของวันนี้: 4/100 คำ").assertExists()
        compose.onNodeWithText("ฝึกต่อเนื่อง: 1 วัน").assertExists()
    }

    @Test
    fun backHomeSavesLocallyAndSyncsWithASnackbar() {
        server.reply("""{"result":"success"}""")
        open()
        compose.onNodeWithText("กลับหน้าหลัก").performClick()
        // The local save is finished right after the click, before the sync snackbar appears.
        assertEquals(300, DatabaseHelper(context).getTotalScore("มานี"))
        waitForText("บันทึกข้อมูลการฝึกอ่านคำภาษาไทยสำเร็จ")
        val body = server.takeRequest().body.readUtf8()
        // The posted grade is the registered 2, not the 1 in the LEVEL extra.
        assertTrue(body, body.contains("\"score\":300") && body.contains("\"grade\":2"))
    }

    @Test
    fun backHomeTellsWhenTheSyncFails() {
        server.reply("oops", code = 500)
        open()
        compose.onNodeWithText("กลับหน้าหลัก").performClick()
        // The failure message carries the HTTP status, and the local save still happened.
        waitForText("ไม่สามารถ sync ข้อมูลได้: HTTP 500")
        assertEquals(300, DatabaseHelper(context).getTotalScore("มานี"))
    }

    @Test
    fun sendToRankingKeepsThePostsAndShowsTheOutcome() {
        server.reply("""{"result":"success"}""")
        open()
        compose.onNodeWithText("ส่งข้อมูลเข้าระบบจัดลำดับคะแนน").performClick()
        waitForText("ส่งข้อมูลสำเร็จ!")
        val posted = server.takeRequest().body.readUtf8()
        assertTrue(posted, posted.contains("\"name\":\"มานี\"") && posted.contains("\"school\":\"โรงเรียนวัดทอง\""))
        val id = prefs().getString("มานี_student_id", null)!!
        // The posted body must carry the student id held in preferences after sending.
        assertTrue(posted.contains(id))
        // The successful send also leaves one unsynced row in Room.
        assertEquals(1, io { AppDatabase.getInstance(context).scoreDao().getUnSyncedScores() }.size)
    }

    @Test
    fun sendToRankingIsDisabledWhileSending() {
        // The 2-second body delay keeps the request in flight while the sending state is checked.
        server.enqueue(okhttp3.mockwebserver.MockResponse().setBody("""{"result":"success"}""")
            .setBodyDelay(2, java.util.concurrent.TimeUnit.SECONDS))
        open()
        compose.onNodeWithText("ส่งข้อมูลเข้าระบบจัดลำดับคะแนน").performClick()
        compose.onNode(hasText("กำลังส่งข้อมูล...")).assertExists()
        compose.onNode(hasText("กลับหน้าหลัก")).assertIsNotEnabled()
        waitForText("ส่งข้อมูลสำเร็จ!")
    }

    @Test
    fun certificateButtonOpensTheCertificate() {
        open()
        compose.onNodeWithText("รับเกียรติบัตร").performClick()
        val certificate = nextStarted()!!
        assertEquals(CertificateActivity::class.java.name, certificate.component?.className)
        // The certificate receives 2 stars and 100 total words for grade 1.
        assertEquals(2, certificate.getIntExtra("STARS", 0))
        assertEquals(100, certificate.getIntExtra("TOTAL_WORDS", 0))
        assertEquals("มานี", certificate.getStringExtra("STUDENT_NAME"))
    }
}
