/*
 * Loads Thai word lists from asset text files named p1.txt to p6.txt, one word per line, and falls
 * back to a built-in map of ten words per grade when a file yields nothing. loadVocabularyFromFile
 * is the only reader; the multi-file, all-grades, per-grade and count methods all build on it and
 * apply the fallback themselves only when the loaded list is empty. Nothing is cached, so each
 * call opens and reads the files again. A failed read shows a Toast, so callers need a thread with
 * a Looper, such as the main thread.
 */
package com.example.speakandreadthai.utils

import android.content.Context
import android.util.Log
import android.widget.Toast
import java.io.BufferedReader
import java.io.InputStreamReader

/**
 * ตัวจัดการคำศัพท์จากไฟล์ข้อความ
 * ทำหน้าที่โหลดคำศัพท์จากไฟล์ใน assets และจัดการคำศัพท์สำหรับเกม
 */
class VocabularyManager(private val context: Context) {

    // คำศัพท์เริ่มต้นในกรณีที่ไม่สามารถโหลดไฟล์ได้
    companion object {
        private const val TAG = "VocabularyManager"

        // คำศัพท์เริ่มต้นสำหรับแต่ละระดับชั้น (ใช้เป็น fallback)
        private val DEFAULT_VOCABULARY = mapOf(
            1 to listOf("สวัสดี", "ขอบคุณ", "ยินดี", "สบายดี", "ฝนตก", "แดดออก", "ร้อน", "เย็น", "พ่อ", "แม่"),
            2 to listOf("ครอบครัว", "โรงเรียน", "นักเรียน", "ครู", "อาหาร", "น้ำ", "รถ", "บ้าน", "ต้นไม้", "ดอกไม้"),
            3 to listOf("ประเทศ", "ภาษา", "วัฒนธรรม", "ประวัติศาสตร์", "สังคม", "ตลาด", "เงิน", "เวลา", "นาฬิกา", "กีฬา"),
            4 to listOf("วิทยาศาสตร์", "คณิตศาสตร์", "ภาษาไทย", "ภาษาอังกฤษ", "คอมพิวเตอร์", "อินเทอร์เน็ต", "โทรศัพท์", "โทรทัศน์", "หนังสือ", "สมุด"),
            5 to listOf("เศรษฐกิจ", "การเมือง", "สิ่งแวดล้อม", "มลพิษ", "พลังงาน", "ทรัพยากร", "อาชีพ", "การศึกษา", "สุขภาพ", "กฎหมาย"),
            6 to listOf("วิทยาศาสตร์", "เทคโนโลยี", "นวัตกรรม", "อุตสาหกรรม", "การเกษตร", "การท่องเที่ยว", "วรรณกรรม", "ศิลปะ", "ดนตรี", "นาฏศิลป์")
        )
    }

    /**
     * โหลดคำศัพท์จากไฟล์ใน assets สำหรับระดับชั้นที่ระบุ
     * @param fileName ชื่อไฟล์ที่ต้องการโหลด (เช่น "p1.txt", "p2.txt")
     * @return รายการคำศัพท์จากไฟล์
     */
    fun loadVocabularyFromFile(fileName: String): List<String> {
        // If an exception happens partway through, the words already added stay here and are
        // returned.
        val vocabularyList = mutableListOf<String>()

        try {
            Log.d(TAG, "กำลังโหลดไฟล์คำศัพท์: $fileName")

            // เปิดไฟล์จาก assets
            val inputStream = context.assets.open(fileName)
            // Decoding is fixed to UTF-8 so Thai characters read the same regardless of the device
            // default charset.
            val reader = BufferedReader(InputStreamReader(inputStream, "UTF-8"))

            // อ่านแต่ละบรรทัด
            var line: String?
            while (reader.readLine().also { line = it } != null) {
                // Surrounding whitespace is trimmed and blank lines are skipped; duplicate words
                // are kept.
                val word = line?.trim()
                if (!word.isNullOrEmpty()) {
                    vocabularyList.add(word)
                }
            }

            reader.close()
            Log.d(TAG, "โหลดคำศัพท์สำเร็จ: ${vocabularyList.size} คำ")

        } catch (e: Exception) {
            Log.e(TAG, "ไม่สามารถโหลดไฟล์คำศัพท์ได้: ${e.message}")
            e.printStackTrace()

            // The message mentions default words, but this method itself returns only what it
            // read; the callers decide whether to use DEFAULT_VOCABULARY.
            Toast.makeText(
                context,
                "ไม่พบไฟล์คำศัพท์ '$fileName' ใช้คำศัพท์เริ่มต้นแทน",
                Toast.LENGTH_SHORT
            ).show()
        }

        return vocabularyList
    }

    /**
     * โหลดคำศัพท์จากหลายไฟล์ รวมเข้าด้วยกัน
     * @param fileNames รายการชื่อไฟล์ที่ต้องการโหลด
     * @return รายการคำศัพท์ทั้งหมดจากทุกไฟล์
     */
    fun loadVocabularyFromMultipleFiles(fileNames: List<String>): List<String> {
        val allVocabulary = mutableListOf<String>()

        // Files are read in the given order and concatenated, so duplicates across files are kept,
        // and each file that fails shows its own Toast.
        for (fileName in fileNames) {
            val wordsFromFile = loadVocabularyFromFile(fileName)
            allVocabulary.addAll(wordsFromFile)
        }

        return allVocabulary
    }

    /**
     * โหลดคำศัพท์ตามลำดับไฟล์ทั่วไป (p1.txt - p6.txt)
     * @return รายการคำศัพท์ทั้งหมด
     */
    fun loadAllDefaultVocabulary(): List<String> {
        val fileNames = listOf("p1.txt", "p2.txt", "p3.txt", "p4.txt", "p5.txt", "p6.txt")
        val vocabularyList = loadVocabularyFromMultipleFiles(fileNames)

        // ถ้าไม่สามารถโหลดได้ ให้ใช้คำศัพท์เริ่มต้น
        return vocabularyList.ifEmpty {
            // The fallback applies only when all six files give nothing; it flattens the grades in
            // order into 60 words, with "วิทยาศาสตร์" appearing twice because grades 4 and 6 both
            // contain it.
            DEFAULT_VOCABULARY.values.flatten()
        }
    }

    /**
     * โหลดคำศัพท์ตามระดับชั้นของผู้ใช้
     * @param grade ระดับชั้น (1-6)
     * @return รายการคำศัพท์ที่เหมาะสมกับระดับชั้น เรียงตามลำดับจากไฟล์
     */
    fun loadVocabularyByGrade(grade: Int): List<String> {
        // ตรวจสอบความถูกต้องของระดับชั้น
        if (grade !in 1..6) {
            Log.e(TAG, "ระดับชั้นไม่ถูกต้อง: $grade")
            // A grade outside 1..6, e.g. 0 or 7, gets the grade 1 defaults without any file being
            // read.
            return DEFAULT_VOCABULARY[1] ?: emptyList()
        }

        // พยายามโหลดจากไฟล์ก่อน
        val fileName = "p$grade.txt"
        val vocabularyList = loadVocabularyFromFile(fileName)

        // ถ้าไม่สามารถโหลดจากไฟล์ได้ ใช้คำศัพท์เริ่มต้น
        return vocabularyList.ifEmpty {
            Log.d(TAG, "ใช้คำศัพท์เริ่มต้นสำหรับระดับชั้น $grade")
            // Within 1..6 every grade has a map entry, so the first lookup always succeeds.
            DEFAULT_VOCABULARY[grade] ?: DEFAULT_VOCABULARY[1] ?: emptyList()
        }
    }

    /**
     * ดึงคำนวณจำนวนคำทั้งหมดในระดับชั้น
     * @param grade ระดับชั้น (1-6)
     * @return จำนวนคำทั้งหมด
     */
    fun getTotalWordsCountByGrade(grade: Int): Int {
        if (grade !in 1..6) {
            Log.e(TAG, "ระดับชั้นไม่ถูกต้อง: $grade")
            // Out-of-range grades report the size of the grade 1 list, which is 10.
            return DEFAULT_VOCABULARY[1]?.size ?: 0
        }

        val fileName = "p$grade.txt"
        // The whole file is loaded just to count its non-blank lines.
        val vocabularyList = loadVocabularyFromFile(fileName)

        // ถ้าไม่สามารถโหลดจากไฟล์ได้ ใช้จำนวนจากคำศัพท์เริ่มต้น
        return if (vocabularyList.isEmpty()) {
            // For example, a missing p2.txt gives a count of 10, the size of the built-in grade 2
            // list.
            DEFAULT_VOCABULARY[grade]?.size ?: 0
        } else {
            vocabularyList.size
        }
    }
}
