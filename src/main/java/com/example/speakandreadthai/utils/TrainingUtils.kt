/*
 * Scores how closely a heard string matches an expected one on a 0.0–1.0 scale, and picks the next
 * practice word from a list. calculateSimilarity trims and lowercases both strings, then tries
 * checks in a fixed order and returns at the first that applies: exact match, a fixed Thai
 * homophone table, substring containment, and finally Levenshtein edit distance. The edit-distance
 * score is then raised, never lowered, by a position-by-position comparison that gives partial
 * credit to similar-sounding Thai consonants. The helpers keep no shared state, and
 * changeToNextWord works on its own, moving to the next index in order or to a random one.
 */
package com.example.speakandreadthai.utils

import android.util.Log
import kotlin.random.Random

/**
 * ฟังก์ชันสำหรับคำนวณความคล้ายคลึงกันระหว่างสองสตริง
 * รองรับการจับคู่คำที่มีการอ่านออกเสียงใกล้เคียงกัน
 * @param expected ข้อความเป้าหมาย (คำที่ต้องพูด)
 * @param actual ข้อความที่ได้ยิน (สิ่งที่ผู้ใช้พูด)
 * @return ค่าความคล้ายคลึง (0.0-1.0)
 */
fun calculateSimilarity(expected: String, actual: String): Double {
    // Any exception thrown inside the block is logged and turned into a neutral 0.5 rather than
    // passed to the caller.
    try {
        // Trimming and lowercasing make "Hello " and "hello" score 1.0. Thai letters have no case,
        // so lowercase leaves them unchanged.
        val cleanExpected = expected.trim().lowercase()
        val cleanHeard = actual.trim().lowercase()

        // ถ้าสตริงเหมือนกันทุกประการ ให้คะแนนเต็ม
        if (cleanExpected == cleanHeard) return 1.0

        // ตรวจสอบคำที่อ่านออกเสียงคล้ายกันในภาษาไทย
        if (isThaiHomophone(cleanExpected, cleanHeard)) return 0.9

        // ตรวจสอบในกรณีที่ผู้ใช้พูดไทยเพียงบางส่วน
        // An empty result is in every string, so silence goes on to the edit distance instead.
        if (cleanHeard.isNotEmpty() && (cleanExpected.contains(cleanHeard) || cleanHeard.contains(cleanExpected))) {
            // The result is at least 0.7 and rises with the length ratio. For example, "สวัสดี" (6
            // chars) heard as "สวัส" (4 chars) gives 4/6 ≈ 0.67, which is raised to 0.7.
            return maxOf(0.7, minOf(cleanExpected.length, cleanHeard.length).toDouble() /
                    maxOf(cleanExpected.length, cleanHeard.length).toDouble())
        }

        // คำนวณระยะห่างแบบ Levenshtein (edit distance)
        val distance = levenshteinDistance(cleanExpected, cleanHeard)
        // Example: "ทา" heard as "ถา" has distance 1 over maxLength 2, giving a base score of 0.5
        // before the adjustment.
        val maxLength = maxOf(cleanExpected.length, cleanHeard.length)

        if (maxLength == 0) return 1.0

        // จะแปลงเป็นคะแนนความคล้ายคลึง
        val score = 1.0 - (distance.toDouble() / maxLength)

        // การปรับคะแนนเพิ่มเติมสำหรับการออกเสียงภาษาไทย
        return adjustScoreForThaiPronunciation(cleanExpected, cleanHeard, score)
    } catch (e: Exception) {
        Log.e("TrainingUtils", "เกิดข้อผิดพลาดในการคำนวณความเหมือน: ${e.message}")
        return 0.5 // คะแนนเริ่มต้นเมื่อเกิดข้อผิดพลาด
    }
}

/**
 * ตรวจสอบคำที่อ่านออกเสียงคล้ายกันในภาษาไทย
 * @param word1 คำแรก
 * @param word2 คำที่สอง
 * @return true ถ้าเป็นคำที่อ่านคล้ายกัน
 */
private fun isThaiHomophone(word1: String, word2: String): Boolean {
    // รายการคำที่อ่านออกเสียงคล้ายกันในภาษาไทย
    val thaiHomophones = mapOf(
        "การ" to listOf("กาน", "กาล", "กานต์", "กานท์", "กาญ"),
        "กัน" to listOf("กรรณ", "กันต์", "กัณฑ์"),
        "จัน" to listOf("จันทร์", "จรรย์"),
        "ชัย" to listOf("ไชย", "ไช", "ชาย"),
        "เชน" to listOf("เจน", "เชญ"),
        "ใจ" to listOf("ไจ", "จ้าย"),
        "ตัน" to listOf("ตรรณ", "ตัณฑ์", "ตันต์"),
        "ทอง" to listOf("ธง"),
        "ที่" to listOf("ธี"),
        "ไทย" to listOf("ไท"),
        "นา" to listOf("น่า", "หน้า", "นาร์"),
        "บัน" to listOf("บรรณ", "บัณฑ์"),
        "ปัน" to listOf("ปรรณ", "ปันต์", "ปัณฑ์"),
        "พัน" to listOf("พรรณ", "พันธ์", "พันธุ์"),
        "พิน" to listOf("พินท์", "พินธ์", "พินธุ์"),
        "มัน" to listOf("มรรณ", "มัณฑ์", "มันต์"),
        "ยัน" to listOf("ยรรณ", "ยันต์"),
        "รัก" to listOf("รักษ์"),
        "รัง" to listOf("รังสรรค์"),
        "ลัก" to listOf("รักษ์"),
        "วัน" to listOf("วรรณ", "วันต์", "วัณฑ์"),
        "สัน" to listOf("สรรณ", "สัณฑ์", "สันต์"),
        "สาย" to listOf("สายย์"),
        "สิน" to listOf("สินธ์", "สินธุ์", "สินท์"),
        "เสน" to listOf("เสนห์"),
        "หัว" to listOf("ฮัว"),
        "กา" to listOf("ก้า", "ขา"),
        "เก่ง" to listOf("แกร่ง"),
        "แก้ว" to listOf("แก้ว"),
        "ข้าว" to listOf("เขา"),
        "ไข่" to listOf("ใคร"),
        "คน" to listOf("ฅน"),
        "ควาย" to listOf("คว้าย"),
        "เงิน" to listOf("เงิน"),
        "จาน" to listOf("จ้าน"),
        "ชอบ" to listOf("ช่อบ"),
        "ช้าง" to listOf("ช่าง"),
        "ด่า" to listOf("ทา", "ท่า"),
        "ถ้า" to listOf("ฐา"),
        "ทำ" to listOf("ธำ"),
        "นก" to listOf("นอก"),
        "บาง" to listOf("บ่าง"),
        "บ้าน" to listOf("บ่าน"),
        "ป่า" to listOf("พา", "ผ่า"),
        "โป้" to listOf("โพ"),
        "ไผ่" to listOf("ผาย"),
        "พา" to listOf("ผ่า"),
        "มา" to listOf("ม้า"),
        "เมีย" to listOf("เมีย"),
        "ยา" to listOf("หญ้า"),
        "รู้" to listOf("รู"),
        "ลง" to listOf("ล่ง"),
        "ลาย" to listOf("หลาย"),
        "เลข" to listOf("เลก"),
        "โลก" to listOf("ล็อค", "ล็อก"),
        "วาง" to listOf("ว่าง"),
        "สี" to listOf("ซี่", "ซี"),
        "เสือ" to listOf("ซื่อ", "ซื้อ"),
        "หนู" to listOf("หนู่"),
        "หมา" to listOf("ม่า"),
        "ห้า" to listOf("ฮา"),
        "ไหน" to listOf("ใหม่"),
        "อยู่" to listOf("อยู"),
        "อาจ" to listOf("อาด"),
        "เอา" to listOf("เอ้า"),
        "ฮา" to listOf("ห่า")
    )

    // ตรวจสอบว่าเป็นคำที่อ่านคล้ายกันหรือไม่
    for ((key, homophones) in thaiHomophones) {
        // ตรวจสอบคำแรก
        if (word1 == key && homophones.contains(word2)) {
            // A match needs one word to be a key and the other to be in that key's list. The
            // second check makes argument order irrelevant, but two words that share a list
            // without either being its key do not match.
            return true
        }

        // ตรวจสอบทั้งสองทิศทาง
        if (word2 == key && homophones.contains(word1)) {
            return true
        }
    }

    // No key pairs the two words, so the caller moves on to the substring and edit-distance
    // checks.
    return false
}

/**
 * ปรับคะแนนความคล้ายคลึงตาม pattern การออกเสียงภาษาไทย
 * @param expected คำที่คาดหวัง
 * @param actual คำที่ได้รับ
 * @param baseScore คะแนนเริ่มต้น
 * @return คะแนนที่ปรับแล้ว
 */
private fun adjustScoreForThaiPronunciation(expected: String, actual: String, baseScore: Double): Double {
    // เสียงที่ออกเสียงคล้ายกันในภาษาไทย
    // กลุ่มพยัญชนะที่ออกเสียงคล้ายกัน: ข ค ฆ, ป พ ภ, ต ฏ ฐ ฑ ฒ ถ ท ธ, จ ช ซ ฌ ส ศ ษ, ด ฎ, น ณ, ร ล ฬ
    val similarConsonants = listOf(
        setOf('ข', 'ค', 'ฆ'),
        setOf('ป', 'พ', 'ภ'),
        setOf('ต', 'ฏ', 'ฐ', 'ฑ', 'ฒ', 'ถ', 'ท', 'ธ'),
        setOf('จ', 'ช', 'ซ', 'ฌ', 'ส', 'ศ', 'ษ'),
        setOf('ด', 'ฎ'),
        setOf('น', 'ณ'),
        setOf('ร', 'ล', 'ฬ')
    )

    // แปลงเป็น charArray เพื่อวิเคราะห์ทีละตัวอักษร
    val expectedChars = expected.toCharArray()
    // Characters are compared only at the same positions with no alignment. One inserted character
    // early in a word shifts every later pair and loses their credit.
    val actualChars = actual.toCharArray()

    // Example for "ทา" against "ถา": ท and ถ share a group (0.7) and า matches (1.0). That gives
    // 1.7/2 = 0.85, times 0.9 = 0.765, which beats the base score of 0.5.
    var adjustments = 0.0
    // This equals the shorter string's length. It is zero only when one string is empty, and then
    // the base score is used as it is.
    var comparedChars = 0

    for (i in 0 until minOf(expectedChars.size, actualChars.size)) {
        comparedChars++

        if (expectedChars[i] == actualChars[i]) {
            // An exact match at this position earns full credit.
            adjustments += 1.0
        } else {
            // ตรวจสอบว่าตัวอักษรนี้ออกเสียงคล้ายกันในภาษาไทยหรือไม่
            for (consonantGroup in similarConsonants) {
                if (consonantGroup.contains(expectedChars[i]) && consonantGroup.contains(actualChars[i])) {
                    // Vowels and tone marks are in no group, so a mismatch there adds nothing. The
                    // break stops a pair from being credited twice.
                    adjustments += 0.7 // ให้คะแนนสูงสำหรับพยัญชนะที่ออกเสียงคล้ายกัน
                    break
                }
            }
        }
    }

    // ปรับคะแนนตามผลการเปรียบเทียบ
    val phoneticScore = if (comparedChars == 0) baseScore else (adjustments / comparedChars)

    // ให้น้ำหนักกับคะแนนที่คำนวณได้ แต่ไม่ให้ต่ำกว่า baseScore
    return maxOf(baseScore, phoneticScore * 0.9)
}

/**
 * คำนวณระยะห่างแบบ Levenshtein (edit distance) ระหว่างสองสตริง
 * @param s1 สตริงแรก
 * @param s2 สตริงที่สอง
 * @return ระยะห่างแบบ Levenshtein
 */
private fun levenshteinDistance(s1: String, s2: String): Int {
    // Lengths are counted in UTF-16 chars, so Thai vowel and tone marks each count as a separate
    // character.
    val m = s1.length
    val n = s2.length

    // สร้างเมทริกซ์สำหรับการคำนวณระยะห่าง
    val dp = Array(m + 1) { IntArray(n + 1) }

    // สมการพื้นฐาน
    for (i in 0..m) {
        // Turning the first i characters of s1 into an empty string takes i deletions.
        dp[i][0] = i // การลบอักขระทั้งหมดของ s1
    }

    for (j in 0..n) {
        // Building the first j characters of s2 from an empty string takes j insertions.
        dp[0][j] = j // การแทรกอักขระทั้งหมดลงใน s1
    }

    // ทำการคำนวณระยะห่าง
    for (i in 1..m) {
        for (j in 1..n) {
            // Each cell dp[i][j] is the edit distance between the first i chars of s1 and the
            // first j chars of s2. The loops fill the table row by row, so every cell's three
            // neighbours are already computed.
            val cost = if (s1[i-1] == s2[j-1]) 0 else 1

            dp[i][j] = minOf(
                dp[i-1][j] + 1,       // การลบ
                dp[i][j-1] + 1,       // การแทรก
                dp[i-1][j-1] + cost   // การแทนที่
            )
        }
    }

    // The bottom-right cell covers both full strings. The table uses (m+1)×(n+1) ints of memory.
    return dp[m][n]
}

/**
 * ฟังก์ชันช่วยเปลี่ยนเป็นคำถัดไปอย่างปลอดภัย
 * @param vocabularyWords รายการคำศัพท์ทั้งหมด
 * @param currentWordIndex ดัชนีของคำปัจจุบัน
 * @param currentWord คำปัจจุบัน
 * @return Pair<Int, String> - ดัชนีใหม่และคำใหม่
 */
fun changeToNextWord(vocabularyWords: List<String>, currentWordIndex: Int, currentWord: String): Pair<Int, String> {
    try {
        if (vocabularyWords.isEmpty()) {
            // An empty list returns index 0 with a fixed greeting word, even though the list has
            // no index 0.
            return Pair(0, "สวัสดี") // ค่าเริ่มต้นกรณีไม่มีคำศัพท์
        }

        if (vocabularyWords.size == 1) {
            // With one word the same word repeats, because there is nothing else to move to.
            return Pair(0, vocabularyWords[0]) // มีคำเดียว ใช้คำเดียวกัน
        }

        // With two words the random branch is skipped, so the words simply alternate.
        val vocabSize = vocabularyWords.size

        // เลือกวิธีการสร้างคำใหม่
        val newIndex = (currentWordIndex + 1) % vocabSize // เรียงตามลำดับ

        // หรือเลือกคำสุ่ม
        return if (vocabSize > 2 && Random.nextBoolean()) {
            // 50% โอกาสเลือกคำแบบสุ่ม
            var randomIndex = Random.nextInt(vocabSize)
            // หลีกเลี่ยงคำเดิม
            if (randomIndex == currentWordIndex) {
                // A random pick that lands on the current word moves to the following one. That
                // makes the following word twice as likely; for example, with size 3 and current
                // 2, a pick of 2 becomes 0.
                randomIndex = (randomIndex + 1) % vocabSize
            }
            // The random path can return a word that is not the next in order, so the caller must
            // store the returned index rather than incrementing its own.
            Pair(randomIndex, vocabularyWords[randomIndex])
        } else {
            // เลือกคำถัดไปตามลำดับ
            Pair(newIndex, vocabularyWords[newIndex])
        }

    } catch (e: Exception) {
        // Errors are logged and the same fixed default is returned as for an empty list.
        Log.e("TrainingUtils", "เกิดข้อผิดพลาดในการเปลี่ยนคำ: ${e.message}")
        return Pair(0, "สวัสดี") // ใช้ค่าเริ่มต้นเมื่อเกิดข้อผิดพลาด
    }
}
