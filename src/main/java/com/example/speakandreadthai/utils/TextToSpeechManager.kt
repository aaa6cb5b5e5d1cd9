/*
 * Wraps TextToSpeech to speak Thai text. The engine starts initialising in the constructor and
 * reports to the supplied listener. That listener is expected to forward its status to
 * handleInitStatus, which selects Thai and only then lets speakText produce sound.
 */
package com.example.speakandreadthai.utils

import android.content.Context
import android.speech.tts.TextToSpeech
import android.widget.Toast
import java.util.Locale

class TextToSpeechManager(
    private val context: Context,
    private val listener: TextToSpeech.OnInitListener
) {
    lateinit var textToSpeech: TextToSpeech
    private var isTtsReady = false

    init {
        textToSpeech = TextToSpeech(context, listener)
    }

    fun handleInitStatus(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            // Only missing data and unsupported language count as failure, so any other result
            // code from setLanguage marks the engine ready.
            val result = textToSpeech.setLanguage(Locale("th"))
            if (result == TextToSpeech.LANG_MISSING_DATA ||
                result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Toast.makeText(
                    context,
                    "ภาษาไทยไม่รองรับในอุปกรณ์นี้",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                isTtsReady = true
            }
        } else {
            Toast.makeText(
                context,
                "การเริ่มต้นระบบอ่านข้อความล้มเหลว",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    fun speakText(text: String) {
        if (isTtsReady) {
            // QUEUE_FLUSH drops anything still being spoken, so each call cuts off the previous
            // one.
            textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "")
        }
    }

    fun shutdown() {
        if (::textToSpeech.isInitialized) {
            textToSpeech.stop()
            textToSpeech.shutdown()
        }
    }
}
