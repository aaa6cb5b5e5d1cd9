/*
 * Tests how students are registered, how a grade is picked, how a student is deleted, and the
 * loading hand-off to training. Registration data is kept in default preferences under keys
 * prefixed with the student's name, and UserPreferencesManager keeps the list of names. Each test
 * launches one screen, drives it through its Compose nodes, and checks what was stored and which
 * activity was started next. Deleting a student must also clear daily words and local scores kept
 * elsewhere.
 */
package com.example.speakandreadthai

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import com.example.speakandreadthai.utils.TrainingStatsManager
import com.example.speakandreadthai.utils.UserPreferencesManager
import com.example.thaireading.DatabaseHelper
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class StudentsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val closes = ClosesActivities()

    @Test
    fun registrationSavesTheStudentAndOpensGradeSelection() {
        // The name comes from the intent, so only school and district are typed in.
        launch<RegistrationActivity>("STUDENT_NAME" to "มานี")
        compose.onNodeWithText("โรงเรียน").performTextInput("โรงเรียนวัดทอง")
        compose.onNodeWithText("อำเภอ").performTextInput("บางกอกน้อย")
        compose.onNodeWithText("ลงทะเบียน").performClick()
        // Each field is stored under "<name>_<field>".
        assertEquals("โรงเรียนวัดทอง", prefs().getString("มานี_school_name", null))
        assertEquals("บางกอกน้อย", prefs().getString("มานี_district_name", null))
        assertEquals(setOf("มานี"), UserPreferencesManager(context).getUserNames())
        val next = nextStarted()!!
        assertEquals(GradeSelectionActivity::class.java.name, next.component?.className)
        assertEquals("มานี", next.getStringExtra("STUDENT_NAME"))
    }

    @Test
    fun registrationChecksTheFields() {
        launch<RegistrationActivity>()
        // Checks run in order: the empty name is reported first; once the name and school are
        // filled, the missing district brings the general message.
        compose.onNodeWithText("ลงทะเบียน").performClick()
        compose.onNodeWithText("กรุณากรอกชื่อนักเรียน").assertExists()
        compose.onNodeWithText("ชื่อนักเรียน").performTextInput("มานี")
        compose.onNodeWithText("โรงเรียน").performTextInput("โรงเรียนวัดทอง")
        compose.onNodeWithText("ลงทะเบียน").performClick()
        compose.onNodeWithText("กรุณากรอกข้อมูลให้ครบถ้วน").assertExists()
        assertTrue(UserPreferencesManager(context).getUserNames().isEmpty())
        // A failed check saves no name and starts no activity.
        assertNull(nextStarted())
    }

    @Test
    fun forcedRegistrationOffersNoWayBack() {
        val scenario = launch<RegistrationActivity>("STUDENT_NAME" to "ปิติ", "FORCE_REGISTER" to true)
        compose.onNodeWithText("ปิติ").assertExists()
        // Forced registration shows the given name and no back button.
        compose.onAllNodesWithContentDescription("กลับ").assertCountEquals(0)
        // Closed before the next launch so the empty compose rule deals with one activity at a
        // time.
        scenario.close()
        val free = launch<RegistrationActivity>()
        compose.onNodeWithContentDescription("กลับ").performClick()
        free.onActivity { assertTrue(it.isFinishing) }
    }

    @Test
    fun gradeSelectionShowsTheSchoolSavesTheGradeAndGoesHome() {
        registerStudent("มานี")
        launch<GradeSelectionActivity>("STUDENT_NAME" to "มานี")
        compose.onNodeWithText("สวัสดี มานี").assertExists()
        compose.onNodeWithText("โรงเรียน: โรงเรียนวัดทอง").assertExists()
        compose.onNodeWithText("เขต: บางกอกน้อย").assertExists()
        compose.onNodeWithText("ป.3").performClick()
        // Lets pending main-thread work run before the saved grade is read.
        ShadowLooper.idleMainLooper()
        assertEquals(3, prefs().getInt("มานี_grade", 0))
        compose.onNodeWithText("กลับสู่หน้าหลัก").performClick()
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component?.className)
    }

    @Test
    fun gradeSelectionChangesTheUserOnHome() {
        launch<GradeSelectionActivity>("STUDENT_NAME" to "มานี")
        compose.onNodeWithText("เปลี่ยนผู้ใช้").performClick()
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component?.className)
    }

    @Test
    fun userManagementDeletesAStudentWithAllItsData() {
        registerStudent("มานี", grade = 2)
        registerStudent("ปิติ")
        // Stored so the test can show that deletion clears the student_id key too.
        prefs().edit().putString("มานี_student_id", "id-1").commit()
        TrainingStatsManager(context).saveDailyWords(3, "มานี")
        DatabaseHelper(context).saveScore("มานี", "ประถมศึกษาปีที่ 2", 30, "2026-12-01")
        DatabaseHelper(context).saveScore("ปิติ", "ประถมศึกษาปีที่ 1", 20, "2026-12-01")
        launch<UserManagementActivity>()
        compose.onAllNodesWithText("ผู้ใช้ปัจจุบัน").assertCountEquals(1)
        // The first delete button belongs to มานี, the first student in the list; confirming
        // removes the student everywhere.
        compose.onAllNodesWithContentDescription("ลบผู้ใช้")[0].performClick()
        compose.onNodeWithText("ยืนยัน").performClick()
        compose.onNodeWithText("มานี").assertDoesNotExist()
        assertEquals(setOf("ปิติ"), UserPreferencesManager(context).getUserNames())
        for (key in listOf("school_name", "district_name", "grade", "student_id")) {
            assertFalse(prefs().contains("มานี_$key"))
        }
        assertEquals(0, TrainingStatsManager(context).getTodayWords("มานี"))
        assertEquals(0, DatabaseHelper(context).getTotalScore("มานี"))
        assertEquals(20, DatabaseHelper(context).getTotalScore("ปิติ"))
        // With มานี gone, the remaining student becomes the last user.
        assertEquals("ปิติ", UserPreferencesManager(context).getLastUser())
    }

    @Test
    fun loadingScreenHandsNameAndGradeToTrainingAfterASecond() {
        // The compose clock is frozen, so the hand-off depends only on the main looper. Advancing
        // that looper by one second fires the delayed start, and nothing is started before then.
        compose.mainClock.autoAdvance = false
        val scenario = launch<LoadingActivity>("STUDENT_NAME" to "มานี", "GRADE" to 5)
        compose.onNodeWithText("กำลังโหลด...").assertExists()
        assertNull(nextStarted())
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val training = nextStarted()!!
        assertEquals(TrainingActivity::class.java.name, training.component?.className)
        assertEquals("มานี", training.getStringExtra("STUDENT_NAME"))
        assertEquals(5, training.getIntExtra("GRADE", 0))
        // The loading screen finishes itself, so back from training skips it.
        scenario.onActivity { assertTrue(it.isFinishing) }
    }
}
