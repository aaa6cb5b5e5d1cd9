/*
 * Decides whether a spoken Thai transcript matches the expected text. Whitespace, common
 * punctuation and letter case are stripped first, and then the texts must either be equal or have
 * a Levenshtein-based similarity at or above a threshold.
 */
package com.example.speakandreadthai.utils

object ThaiTextComparator {
    /**
     * tolerance is a fraction from 0 to 1; with the default 0.8, a 5-character target tolerates
     * one edit (1 - 1/5 = 0.8) but a 3-character one tolerates none (1 - 1/3 ≈ 0.67).
     */
    fun compare(expected: String, actual: String, tolerance: Double = 0.8): Boolean {
        // ลบช่องว่างและเครื่องหมายวรรคตอนออก
        val cleanExpected = cleanText(expected)
        val cleanActual = cleanText(actual)

        // ตรวจสอบความตรงตัว
        if (cleanExpected == cleanActual) {
            return true
        }

        // คำนวณความคล้ายคลึงเป็นเปอร์เซ็นต์
        val similarity = calculateSimilarity(cleanExpected, cleanActual)
        return similarity >= tolerance
    }

    private fun cleanText(text: String): String {
        return text.trim()
            .replace(Regex("\\s+"), "")     // ลบช่องว่างทั้งหมด
            .replace(Regex("[,.!?;:\"'()]"), "") // ลบเครื่องหมายวรรคตอน และ ( )
            .lowercase()
    }

    private fun calculateSimilarity(s1: String, s2: String): Double {
        val len1 = s1.length
        val len2 = s2.length

        // นับจำนวนอักขระที่ต่างกัน
        val distance = levenshteinDistance(s1, s2)
        // Dividing by the longer length keeps the score between 0 and 1; two empty strings score
        // 1.0.
        val maxLength = maxOf(len1, len2)

        // แปลงเป็นเปอร์เซ็นต์ความเหมือน
        return if (maxLength != 0) 1.0 - (distance.toDouble() / maxLength) else 1.0
    }

    private fun levenshteinDistance(s1: String, s2: String): Int {
        val m = s1.length
        val n = s2.length
        // Row 0 and column 0 hold the cost of building one prefix from an empty string; the table
        // is (m+1)×(n+1), so its memory grows with the product of both lengths.
        val dp = Array(m + 1) { IntArray(n + 1) }

        for (i in 0..m) dp[i][0] = i
        for (j in 0..n) dp[0][j] = j

        for (i in 1..m) {
            for (j in 1..n) {
                val cost = if (s1[i - 1] == s2[j - 1]) 0 else 1
                dp[i][j] = minOf(
                    dp[i - 1][j] + 1,      // ลบ
                    dp[i][j - 1] + 1,      // แทรก
                    dp[i - 1][j - 1] + cost // แทนที่
                )
            }
        }
        return dp[m][n]
    }
}
