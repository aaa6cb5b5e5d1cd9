/*
 * Tests the leaderboard in two layers. The activity loads a ranking web page into a WebView, with
 * one tab each for school, district and nation; the tests check the query filters through the last
 * URL the WebView loaded. LeaderboardViewModel fetches rankings through ScoreRepository from a
 * mock server, which is started per test and shut down afterwards. Every load waits until
 * isLoading turns false.
 */
package com.example.speakandreadthai

import android.net.Uri
import android.webkit.WebView
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class LeaderboardTest {
    private val server = scoreServer()

    @Before
    fun student() {
        // The school name holds "&", so it must be URL-encoded; getQueryParameter decodes it back,
        // and an unencoded "&" would cut the value short.
        online()
        registerStudent("มานี", school = "โรงเรียน A&B", grade = 2)
        // Stored synchronously with commit, so the view model finds id-1 and can mark that row as
        // the current student.
        prefs().edit().putString("มานี_student_id", "id-1").commit()
    }

    @After
    fun stop() = server.shutdown()

    /**
     * Reads the URL the WebView last loaded through its Robolectric shadow and parses it for query
     * checks.
     */
    private fun page(activity: LeaderboardActivity) =
        Uri.parse(shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl)

    @Test
    fun tabsLoadTheRankingPageWithTheirFilters() {
        val activity = Robolectric.buildActivity(LeaderboardActivity::class.java).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(3, tabs.tabCount)
        assertTrue(page(activity).toString().startsWith(RetrofitClient.BASE_URL + "macros/s/"))
        assertEquals("showRankings", page(activity).getQueryParameter("action"))
        assertEquals("โรงเรียน A&B", page(activity).getQueryParameter("school"))
        assertEquals("2", page(activity).getQueryParameter("grade"))
        tabs.getTabAt(1)!!.select()
        // The district tab swaps the school filter for the registered student's district.
        assertEquals("บางกอกน้อย", page(activity).getQueryParameter("district"))
        assertNull(page(activity).getQueryParameter("school"))
        tabs.getTabAt(2)!!.select()
        // The national tab sends only the action and the grade.
        assertEquals(setOf("action", "grade"), page(activity).queryParameterNames)
        tabs.getTabAt(0)!!.select()
        assertEquals("โรงเรียน A&B", page(activity).getQueryParameter("school"))
    }

    @Test
    fun tabsAreSetUpAgainOnRecreationAndANewLeaderboardStartsAtTheSchool() {
        val first = Robolectric.buildActivity(LeaderboardActivity::class.java).setup()
        first.get().findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        // Recreation must rebuild the tabs without adding more; the count stays at 3 and the
        // filters still work.
        val recreated = first.recreate().get()
        val tabs = recreated.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(3, tabs.tabCount)
        tabs.getTabAt(1)!!.select()
        assertEquals("บางกอกน้อย", page(recreated).getQueryParameter("district"))
        tabs.getTabAt(2)!!.select()
        first.pause().stop().destroy()
        val again = Robolectric.buildActivity(LeaderboardActivity::class.java).setup().get()
        // A fresh activity starts on the school tab whatever tab the previous one ended on.
        assertEquals("โรงเรียน A&B", page(again).getQueryParameter("school"))
    }

    /**
     * Runs one view-model action and then polls for up to 10 seconds, idling the main looper so
     * posted LiveData values arrive. The check "!= false" also waits while isLoading is still
     * null. The final assertion fails the test if the wait ran out.
     */
    private fun load(model: LeaderboardViewModel, action: LeaderboardViewModel.() -> Unit) {
        model.action()
        val end = System.currentTimeMillis() + 10_000
        while (model.isLoading.value != false && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        assertEquals(false, model.isLoading.value)
    }

    @Test
    fun viewModelLoadsRankingsAndMarksTheCurrentStudent() {
        val rows = """{"rankings":[
            {"rank":1,"studentId":"id-2","studentName":"ปิติ","school":"x","district":"y","grade":2,"totalScore":90,"wordsCompleted":9},
            {"rank":2,"studentId":"id-1","studentName":"มานี","school":"x","district":"y","grade":2,"totalScore":40,"wordsCompleted":4}]}"""
        // Four identical replies are queued, one for each load below, taken in order.
        repeat(4) { server.reply(rows) }
        val model = LeaderboardViewModel(ScoreRepository(context), context)
        load(model) { loadSchoolRankings() }
        // Only the second row's studentId, id-1, matches the stored id, giving false then true.
        assertEquals(listOf(false, true), model.rankings.value!!.map { it.isCurrentUser })
        assertEquals("โรงเรียน A&B", server.takeRequest().requestUrl!!.queryParameter("school"))
        // Changing the grade filter triggers a fresh request that carries grade 3.
        load(model) { setGradeFilter(3) }
        assertEquals("3", server.takeRequest().requestUrl!!.queryParameter("grade"))
        load(model) { loadDistrictRankings() }
        val district = server.takeRequest().requestUrl!!
        assertEquals("บางกอกน้อย", district.queryParameter("district"))
        assertNull(district.queryParameter("school"))
        load(model) { loadNationalRankings() }
        assertEquals(setOf("action", "grade"), server.takeRequest().requestUrl!!.queryParameterNames)
        assertNull(model.error.value)
    }

    @Test
    fun viewModelReportsARankingItCannotRead() {
        // A row holding only a rank cannot be read into a ranking, so an error is set and loading
        // still ends.
        server.reply("""{"rankings":[{"rank":1}]}""")
        val model = LeaderboardViewModel(ScoreRepository(context), context)
        load(model) { refreshData() }
        assertTrue(model.error.value!!.startsWith("ไม่สามารถโหลดข้อมูลได้"))
        assertFalse(model.isLoading.value!!)
    }
}
