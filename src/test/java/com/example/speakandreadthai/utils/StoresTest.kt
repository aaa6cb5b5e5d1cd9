/*
 * Robolectric tests of VocabularyManager against the app's grade word files in assets, and of
 * DatabaseHelper's score storage. The tests check per-grade loading, counts, fallbacks with their
 * toast for bad grades and missing files, and score totals, history and deletion per student.
 */
package com.example.speakandreadthai.utils

import com.example.speakandreadthai.context
import com.example.thaireading.DatabaseHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StoresTest {
    /**
     * A getter, so each use makes a new VocabularyManager with the current test's context.
     */
    private val vocabulary get() = VocabularyManager(context)

    @Test
    fun vocabularyComesFromTheGradeFile() {
        val words = vocabulary.loadVocabularyByGrade(3)
        // Blank lines of the asset file are left out of the expected list, so the manager must
        // drop them as well.
        assertEquals(context.assets.open("p3.txt").reader().readLines().filter { it.isNotBlank() }, words)
        assertEquals(words.size, vocabulary.getTotalWordsCountByGrade(3))
        // The default vocabulary is six grades of ten words each, 60 in total.
        assertEquals(6 * 10, vocabulary.loadAllDefaultVocabulary().size)
    }

    @Test
    fun vocabularyFallsBackOnBadGradesAndMissingFiles() {
        // Grade 9 yields a list the size of grade 1's list, and grade 0 yields a list containing
        // "สวัสดี".
        assertEquals(vocabulary.loadVocabularyByGrade(1).size, vocabulary.loadVocabularyByGrade(9).size)
        assertTrue("สวัสดี" in vocabulary.loadVocabularyByGrade(0))
        assertTrue(vocabulary.loadVocabularyFromFile("p7.txt").isEmpty())
        assertEquals("ไม่พบไฟล์คำศัพท์ 'p7.txt' ใช้คำศัพท์เริ่มต้นแทน", ShadowToast.getTextOfLatestToast())
        // The missing p7.txt contributes nothing, so the result is p1.txt's ten words.
        assertEquals(10, vocabulary.loadVocabularyFromMultipleFiles(listOf("p7.txt", "p1.txt")).size)
    }

    @Test
    fun localScoresAddUpByStudentAndLevel() {
        val db = DatabaseHelper(context)
        // มานี gets 30 + 20 = 50 over two levels, while ปิติ's 50 stays under its own name.
        db.insertScore("มานี", 30, "ประถมศึกษาปีที่ 1", 3, 3.0, 100, 60_000, 1)
        db.insertScore("มานี", 20, "ประถมศึกษาปีที่ 2", 2, 1.3, 150, 30_000, 1)
        db.saveScore("ปิติ", "ประถมศึกษาปีที่ 1", 50, "2026-01-01")
        assertEquals(50, db.getTotalScore("มานี"))
        assertEquals(30, db.getTotalScoreByLevel("มานี", "ประถมศึกษาปีที่ 1"))
        // A row dated 2000 must come last in the history.
        db.saveScore("มานี", "ประถมศึกษาปีที่ 3", 5, "2000-01-01 00:00:00")
        val history = db.getScoreHistory("มานี")
        assertEquals(3, history.size)
        assertEquals(5, history.last()["score"])
        // The deletion returns the number of rows removed, here 3, and leaves ปิติ's total
        // untouched.
        assertEquals(3, db.deleteUserScores("มานี"))
        assertEquals(0, db.getTotalScore("มานี"))
        assertEquals(50, db.getTotalScore("ปิติ"))
    }
}
