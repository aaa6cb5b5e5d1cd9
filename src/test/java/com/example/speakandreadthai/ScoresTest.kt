/*
 * Covers how scores are stored in Room and sent to the score server. The tests exercise the shared
 * AppDatabase instance, ScoreRepository saving and fetching rankings, and the two sync workers run
 * directly with TestListenableWorkerBuilder. The mock server answers with queued replies in order,
 * and requestCount and takeRequest show exactly what was sent. Online and offline states decide
 * whether a save posts at once or leaves work in WorkManager.
 */
package com.example.speakandreadthai

import androidx.work.ListenableWorker.Result
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.workDataOf
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScoresTest {
    private val server = scoreServer()
    private val success = """{"result":"success","timestamp":"1"}"""

    @Before
    fun host() {
        startHost()
        online()
    }

    @After
    fun stop() = server.shutdown()

    private val dao get() = AppDatabase.getInstance(context).scoreDao()

    /**
     * Builds a score for a student whose ids are derived from the name, so two names give distinct
     * rows; 30 points give 3 words.
     */
    private fun score(name: String = "มานี", points: Int = 30) = Score(
        studentId = "id-$name", studentName = name, schoolName = "โรงเรียนวัดทอง", districtName = "บางกอกน้อย",
        grade = 2, score = points, wordsCompleted = points / 10, timeSpent = 60_000, timestamp = 1L, sessionId = "s-$name"
    )

    /**
     * Runs SyncScoreWorker's doWork directly, without WorkManager; a null id builds it with no
     * score_id input at all.
     */
    private fun syncScore(id: Long?) = io {
        TestListenableWorkerBuilder<SyncScoreWorker>(context)
            .setInputData(if (id == null) workDataOf() else workDataOf("score_id" to id)).build().doWork()
    }

    @Test
    fun threadsWaitingForTheFirstDatabaseShareIt() {
        val got = arrayOfNulls<AppDatabase>(2)
        val threads = List(2) { i -> Thread { got[i] = AppDatabase.getInstance(context) } }
        // The test holds AppDatabase.Companion's lock until both threads are BLOCKED on it, which
        // shows getInstance locks that monitor. When the lock is released, both threads race
        // through getInstance, and they must come back with the same instance.
        synchronized(AppDatabase.Companion) {
            threads.forEach { it.start() }
            while (threads.any { it.state != Thread.State.BLOCKED }) Thread.sleep(1)
        }
        threads.forEach { it.join() }
        assertSame(got[0], got[1])
    }

    @Test
    fun savedScoreIsKeptAndPostedToTheServer() = io {
        server.reply(success)
        ScoreRepository(context).saveScore(score())
        val posted = server.takeRequest()
        assertEquals("POST", posted.method)
        assertTrue(posted.path!!.endsWith("/exec"))
        val body = posted.body.readUtf8()
        assertTrue(body, body.contains("\"name\":\"มานี\"") && body.contains("\"school\":\"โรงเรียนวัดทอง\"") && body.contains("\"score\":30"))
        // The row is kept locally after the post; the test expects it still among the unsynced
        // rows.
        assertEquals(1, dao.getUnSyncedScores().size)
    }

    @Test
    fun offlineScoreWaitsForANetworkInTheSyncWorker() = io {
        offline()
        ScoreRepository(context).saveScore(score())
        // Offline, the save enqueues unique work named after row id 1, the first row inserted. The
        // work stays ENQUEUED and no request reaches the server.
        val work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("sync_score_1").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        assertEquals(0, server.requestCount)
        server.reply(success)
        assertEquals(Result.success(), syncScore(1))
        assertTrue(dao.getScoreById(1)!!.isSynced)
    }

    @Test
    fun syncWorkerRetriesOnFailuresAndGivesUpWithoutAScore() = io {
        dao.insert(score())
        server.reply("""{"result":"error","error":"busy"}""")
        // Both an error result and an HTTP 500 ask for a retry and leave the row unsynced. A
        // missing id or an unknown id fails outright.
        assertEquals(Result.retry(), syncScore(1))
        server.reply("oops", code = 500)
        assertEquals(Result.retry(), syncScore(1))
        assertTrue(!dao.getScoreById(1)!!.isSynced)
        assertEquals(Result.failure(), syncScore(null))
        assertEquals(Result.failure(), syncScore(42))
    }

    @Test
    fun syncAllPostsEveryUnsyncedScore() = io {
        dao.insert(score("มานี"))
        dao.insert(score("ปิติ"))
        server.reply(success)
        // The replies are used in insertion order: the first score posts and the second gets a
        // 500, so the run retries with one score left. The next run posts only that remaining
        // score.
        server.reply("oops", code = 500)
        val worker = TestListenableWorkerBuilder<SyncAllScoresWorker>(context).build()
        assertEquals(Result.retry(), worker.doWork())
        assertEquals(1, dao.getUnSyncedScores().size)
        server.reply(success)
        assertEquals(Result.success(), worker.doWork())
        assertTrue(dao.getUnSyncedScores().isEmpty())
    }

    @Test
    fun appStartEnqueuesTheSyncOfAllScores() {
        launch<MainActivity>()
        // Launching the app must enqueue exactly one unique sync_all_scores job.
        val work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("sync_all_scores").get()
        assertEquals(1, work.size)
    }

    @Test
    fun rankingsAreAskedByGradeSchoolOrDistrict() = io {
        server.reply("""{"rankings":[{"rank":1,"studentId":"id-มานี","studentName":"มานี","school":"โรงเรียนวัดทอง","district":"บางกอกน้อย","grade":2,"totalScore":90,"wordsCompleted":9}]}""")
        val rankings = ScoreRepository(context).getRankings(grade = 2, school = "โรงเรียนวัดทอง")
        assertEquals("มานี", rankings.single().studentName)
        assertEquals(90, rankings.single().totalScore)
        val asked = server.takeRequest().requestUrl!!
        assertEquals("getRankings", asked.queryParameter("action"))
        assertEquals("2", asked.queryParameter("grade"))
        assertEquals("โรงเรียนวัดทอง", asked.queryParameter("school"))
        // A filter that was not given is left out of the query rather than sent empty.
        assertEquals(null, asked.queryParameter("district"))
    }

    @Test
    fun rankingsAreEmptyOnAnyFailure() = io {
        server.reply("oops", code = 500)
        assertTrue(ScoreRepository(context).getRankings().isEmpty())
        server.reply("not json")
        assertTrue(ScoreRepository(context).getRankings(district = "บางกอกน้อย").isEmpty())
        offline()
        assertTrue(ScoreRepository(context).getRankings().isEmpty())
        // An HTTP 500 and an unreadable body each yield an empty list. Offline, no request is made
        // at all, so only 2 requests reach the server.
        assertEquals(2, server.requestCount)
    }
}
