/*
 * Plain JUnit tests, with no Robolectric, that pin exact results of ThaiTextComparator.compare,
 * calculateSimilarity and changeToNextWord, including the empty, single-item and two-item cases.
 */
package com.example.speakandreadthai.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class TextRulesTest {
    @Test
    fun comparatorIgnoresSpacesPunctuationAndCase() {
        assertTrue(ThaiTextComparator.compare("สวัสดี", " สวัส ดี! "))
        assertTrue(ThaiTextComparator.compare("Hello", "(hello)"))
    }

    @Test
    fun comparatorAcceptsCloseWordsWithinTheTolerance() {
        // one edit in five characters: 0.8
        assertTrue(ThaiTextComparator.compare("hello", "hallo"))
        // The same 0.8 match fails once the tolerance is raised to 0.9.
        assertFalse(ThaiTextComparator.compare("hello", "hallo", tolerance = 0.9))
        assertFalse(ThaiTextComparator.compare("แม่", "พ่อ"))
        // Two strings that are empty after spaces are removed compare equal.
        assertTrue(ThaiTextComparator.compare("", "  "))
    }

    @Test
    fun similarityOfEqualHomophoneAndPartialWords() {
        assertEquals(1.0, calculateSimilarity(" ไทย ", "ไทย"), 0.0)
        // The shorter form scores 0.9 in either argument order.
        assertEquals(0.9, calculateSimilarity("ไทย", "ไท"), 0.0)
        assertEquals(0.9, calculateSimilarity("ไท", "ไทย"), 0.0)
        // Expected values that are not whole numbers are compared within 1e-9 to allow for
        // rounding.
        assertEquals(0.8, calculateSimilarity("hello", "hell"), 1e-9)
        assertEquals(0.7, calculateSimilarity("abcdef", "cd"), 1e-9)
    }

    @Test
    fun similarityGivesCreditForLikeSoundingConsonants() {
        // ข and ค sound alike: (0.7 + 1) / 2 weighted by 0.9, above the edit-distance 0.5
        assertEquals(0.765, calculateSimilarity("ขา", "คา"), 1e-9)
        // Letters with no like sound get no extra credit: one differing letter out of two gives
        // 0.5, and two give 0.0.
        assertEquals(0.5, calculateSimilarity("ab", "xb"), 1e-9)
        assertEquals(0.0, calculateSimilarity("ab", "xy"), 1e-9)
    }

    @Test
    fun nextWordFallsBackOnEmptyAndSingleLists() {
        // An empty list always gives index 0 and "สวัสดี", whatever index and word are passed in.
        assertEquals(0 to "สวัสดี", changeToNextWord(emptyList(), 3, "x"))
        assertEquals(0 to "แม่", changeToNextWord(listOf("แม่"), 0, "แม่"))
    }

    @Test
    fun nextWordOfTwoTakesTheOtherAndOfManyNeverRepeats() {
        val two = listOf("พ่อ", "แม่")
        // With two words, the other one is always returned.
        assertEquals(0 to "พ่อ", changeToNextWord(two, 1, "แม่"))
        val words = listOf("ก", "ข", "ค", "ง", "จ")
        // 200 draws check that the current index 2 never comes back and that the returned word is
        // the one at the returned index.
        repeat(200) {
            val (index, word) = changeToNextWord(words, 2, "ค")
            assertNotEquals(2, index)
            assertEquals(words[index], word)
        }
    }
}
