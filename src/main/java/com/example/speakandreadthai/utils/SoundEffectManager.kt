/*
 * Plays short praise or try-again clips and speaks Thai praise through text-to-speech. The speech
 * engine is created in init and reports back through onInit. onInit sets isTtsReady only when Thai
 * is usable; until then, speakRandomPraise plays a praise clip instead. Clips share a single
 * mediaPlayer field, so starting one stops and releases the previous one. release shuts down both
 * the player and the engine.
 */
package com.example.speakandreadthai.utils

import android.content.Context
import android.media.MediaPlayer
import android.speech.tts.TextToSpeech
import android.widget.Toast
import java.util.Locale
import kotlin.random.Random

class SoundEffectManager(private val context: Context) : TextToSpeech.OnInitListener {
    
    private var mediaPlayer: MediaPlayer? = null
    private var textToSpeech: TextToSpeech? = null
    /**
     * Stays false if engine setup fails or Thai data is missing or unsupported.
     */
    private var isTtsReady = false
    
    // รายการเสียงชมเชยที่หลากหลาย
    private val praiseSounds = listOf(
        R.raw.praise_excellent,
        R.raw.praise_good_job,
        R.raw.praise_well_done,
        R.raw.praise_wow
    )
    
    // รายการเสียงปลอบใจ
    private val tryAgainSounds = listOf(
        R.raw.try_again,
        R.raw.almost
    )
    
    // ข้อความชมเชยที่หลากหลาย
    private val praiseMessages = listOf(
        "เก่งมาก #NAME# ตอบถูกต้องแล้ว",
        "#NAME# ยอดเยี่ยมมาก ตอบได้ถูกต้อง",
        "เยี่ยมมาก #NAME# ออกเสียงได้ถูกต้อง",
        "ดีใจด้วย #NAME# คุณออกเสียงได้ดีมาก",
        "สุดยอดไปเลย #NAME# คุณเก่งมาก"
    )
    
    init {
        // เริ่มต้น text to speech
        textToSpeech = TextToSpeech(context, this)
    }
    
    /**
     * Called back after construction, not during it. A toast tells the user when speech will not
     * be available.
     */
    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            // ตั้งค่าเป็นภาษาไทย
            val result = textToSpeech?.setLanguage(Locale("th"))
            
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Toast.makeText(context, "ภาษาไทยไม่รองรับในอุปกรณ์นี้", Toast.LENGTH_SHORT).show()
            } else {
                isTtsReady = true
            }
        } else {
            Toast.makeText(context, "การเริ่มต้นระบบอ่านข้อความล้มเหลว", Toast.LENGTH_SHORT).show()
        }
    }
    
    fun playRandomPraiseSound() {
        // nextInt(size) returns 0 through size − 1, so with four clips the index is 0..3.
        val randomIndex = Random.nextInt(praiseSounds.size)
        playSound(praiseSounds[randomIndex])
    }
    
    fun speakRandomPraise(studentName: String) {
        if (!isTtsReady) {
            playRandomPraiseSound()
            return
        }
        
        // สุ่มข้อความชมเชย
        val randomIndex = Random.nextInt(praiseMessages.size)
        // Every #NAME# in the chosen template is replaced by studentName, and each template holds
        // exactly one. QUEUE_FLUSH then cuts off anything still being spoken.
        val originalMessage = praiseMessages[randomIndex]
        
        // ใส่ชื่อนักเรียนในข้อความ
        val personalizedMessage = originalMessage.replace("#NAME#", studentName)
        
        // พูดออกมาด้วยเสียงสังเคราะห์
        textToSpeech?.speak(personalizedMessage, TextToSpeech.QUEUE_FLUSH, null, "")
    }
    
    fun playRandomTryAgainSound() {
        val randomIndex = Random.nextInt(tryAgainSounds.size)
        playSound(tryAgainSounds[randomIndex])
    }
    
    /**
     * stopSound runs first, so only one player is alive at a time. When a clip finishes, the
     * completion listener releases that player and clears the field. Setup exceptions are printed
     * and otherwise swallowed.
     */
    fun playSound(resourceId: Int) {
        stopSound() // หยุดเสียงปัจจุบันก่อน
        
        mediaPlayer = MediaPlayer().apply {
            try {
                setOnCompletionListener {
                    it.release()
                    mediaPlayer = null
                }
                
                // use closes the file descriptor once setDataSource has read it.
                context.resources.openRawResourceFd(resourceId).use { setDataSource(it) }
                prepare()
                start()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    
    /**
     * isPlaying is checked before stop. The player is then released and the field cleared whether
     * or not it was playing.
     */
    fun stopSound() {
        mediaPlayer?.apply {
            if (isPlaying) {
                stop()
            }
            release()
            mediaPlayer = null
        }
    }
    
    fun release() {
        stopSound()
        textToSpeech?.stop()
        textToSpeech?.shutdown()
        textToSpeech = null
    }
    
    // รหัสแทนไฟล์เสียงใน res/raw
    object R {
        /**
         * These constants are the ids the two clip lists pass to playSound. Inside this class, an
         * unqualified R refers to this nested object.
         */
        object raw {
            const val praise_excellent = 1001
            const val praise_good_job = 1002
            const val praise_well_done = 1003
            const val praise_wow = 1004
            const val try_again = 1005
            const val almost = 1006
        }
    }
}
