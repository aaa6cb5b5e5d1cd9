/*
 * Drives the home screen, MainActivity, through its student list and actions. Students are set up
 * before launch in two ways: fully registered, or only added by name. The tests then check the
 * markers each row gets and where a click leads. Each start is read back with nextStarted, so one
 * test can click several actions in turn and check each start separately.
 */
package com.example.speakandreadthai

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.speakandreadthai.utils.UserPreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val closes = ClosesActivities()

    @Before
    fun host() = startHost()

    @Test
    fun homeSaysSoWithoutStudents() {
        launch<MainActivity>()
        compose.onNodeWithText("ยังไม่มีผู้ใช้ กรุณาลงทะเบียน").assertExists()
    }

    @Test
    fun homeListsStudentsMarkingTheLastAndTheUnregistered() {
        registerStudent("มานี")
        // Adding only the name, with no registration data, is what makes this student appear as
        // unregistered.
        UserPreferencesManager(context).addUserName("ปิติ")
        launch<MainActivity>()
        compose.onNodeWithText("มานี").assertExists()
        compose.onNodeWithText("ปิติ").assertExists()
        // Each marker appears exactly once across the two rows.
        compose.onAllNodesWithText("ผู้ใช้ล่าสุด").assertCountEquals(1)
        compose.onAllNodesWithText("ยังไม่ได้ลงทะเบียน").assertCountEquals(1)
    }

    @Test
    fun aboutDialogOpensAndCloses() {
        launch<MainActivity>()
        compose.onNodeWithContentDescription("เกี่ยวกับ").performClick()
        compose.onNodeWithText("เกี่ยวกับ").assertExists()
        compose.onNodeWithText("ตกลง").performClick()
        // Pressing OK must dismiss the dialog, not just leave it behind another node.
        compose.onNodeWithText("ตกลง").assertDoesNotExist()
    }

    @Test
    fun registeredStudentGoesThroughLoadingAtTheSavedGrade() {
        // Grade 4 is saved at registration; reading GRADE with a default of 0 means a missing
        // extra fails the check instead of passing by chance.
        registerStudent("มานี", grade = 4)
        launch<MainActivity>()
        compose.onNodeWithText("มานี").performClick()
        val loading = nextStarted()!!
        assertEquals(LoadingActivity::class.java.name, loading.component?.className)
        assertEquals("มานี", loading.getStringExtra("STUDENT_NAME"))
        assertEquals(4, loading.getIntExtra("GRADE", 0))
    }

    @Test
    fun unregisteredStudentMustRegister() {
        UserPreferencesManager(context).addUserName("ปิติ")
        // Another name is set as last user first, so the final assertion shows that the click
        // itself switched the last user to ปิติ.
        UserPreferencesManager(context).setLastUser("someone else")
        launch<MainActivity>()
        compose.onNodeWithText("ปิติ").performClick()
        val registration = nextStarted()!!
        assertEquals(RegistrationActivity::class.java.name, registration.component?.className)
        assertEquals("ปิติ", registration.getStringExtra("STUDENT_NAME"))
        // FORCE_REGISTER tells the registration screen to offer no way back.
        assertTrue(registration.getBooleanExtra("FORCE_REGISTER", false))
        assertEquals("ปิติ", UserPreferencesManager(context).getLastUser())
    }

    @Test
    fun homeActionsOpenRegistrationManagementAndLeaderboard() {
        launch<MainActivity>()
        compose.onNodeWithText("ลงทะเบียน").performClick()
        // nextStarted is consumed by each read, so each assertion sees only the start caused by
        // the click just before it.
        assertEquals(RegistrationActivity::class.java.name, nextStarted()!!.component?.className)
        compose.onNodeWithText("ปรับปรุงผู้ใช้").performClick()
        assertEquals(UserManagementActivity::class.java.name, nextStarted()!!.component?.className)
        compose.onNodeWithContentDescription("อันดับคะแนน").performClick()
        assertEquals(LeaderboardActivity::class.java.name, nextStarted()!!.component?.className)
    }

    @Test
    fun homeReadsTheStudentsAgainWhenItReturns() {
        val scenario = launch<MainActivity>()
        registerStudent("มานี")
        // Stopping and resuming the activity, after the student was registered behind its back,
        // must make the list reload.
        scenario.moveToState(androidx.lifecycle.Lifecycle.State.CREATED)
        scenario.moveToState(androidx.lifecycle.Lifecycle.State.RESUMED)
        compose.onNodeWithText("มานี").assertExists()
    }
}
