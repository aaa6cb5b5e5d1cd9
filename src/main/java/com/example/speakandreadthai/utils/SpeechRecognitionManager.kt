/*
 * Wraps the platform SpeechRecognizer to capture one Thai utterance and hand back its text.
 * Construction either asks for microphone permission or builds the recognizer at once. When
 * permission has to be asked for, the host activity must pass its permission result to
 * handlePermissionResult before any recognizer exists. startListening stores the caller's two
 * callbacks in fields that the shared RecognitionListener reads later, so each new session
 * replaces the callbacks of the previous one. The isListening flag is shared between the public
 * calls and the listener callbacks.
 */
package com.example.speakandreadthai.utils

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class SpeechRecognitionManager(private val activity: Activity) {
    /**
     * Null until permission is held and recognition is available; every use goes through ?. so
     * calls made before then do nothing.
     */
    private var speechRecognizer: SpeechRecognizer? = null
    private var isListening = false
    /**
     * Set only after the recognizer and its listener exist; startListening refuses to run until
     * this is true.
     */
    private var isSpeechRecognizerReady = false
    /**
     * Replaced on every startListening call and never cleared, so the listener always reports to
     * the most recent caller.
     */
    private var recognitionCallback: ((String) -> Unit)? = null
    private var errorCallback: ((String) -> Unit)? = null

    companion object {
        /**
         * handlePermissionResult matches this code to pick this class's answer out of the other
         * permission results the activity receives.
         */
        private const val REQUEST_RECORD_AUDIO_PERMISSION = 200
    }

    /**
     * The permission check runs once, when the manager is built; if permission is missing, the
     * request is asynchronous and setup waits for handlePermissionResult.
     */
    init {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) !=
            PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                arrayOf(Manifest.permission.RECORD_AUDIO),
                REQUEST_RECORD_AUDIO_PERMISSION)
        } else {
            initializeSpeechRecognizer()
        }
    }

    /**
     * Public so it can run again once permission is granted; each call creates a new recognizer
     * and overwrites the reference held before.
     */
    fun initializeSpeechRecognizer() {
        // With no recognition service, a toast is shown and the ready flag stays false, so
        // startListening reports an error instead of starting.
        if (!SpeechRecognizer.isRecognitionAvailable(activity)) {
            Toast.makeText(
                activity,
                "การรับรู้เสียงพูดไม่รองรับในอุปกรณ์นี้",
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(activity)
        speechRecognizer?.setRecognitionListener(createRecognitionListener())
        isSpeechRecognizerReady = true
    }

    /**
     * Only the end-of-speech, error and final-result events do any work; the other overrides are
     * empty.
     */
    private fun createRecognitionListener(): RecognitionListener {
        return object : RecognitionListener {
            override fun onReadyForSpeech(params: Bundle?) {}
            override fun onBeginningOfSpeech() {}
            override fun onRmsChanged(rmsdB: Float) {}
            override fun onBufferReceived(buffer: ByteArray?) {}

            override fun onEndOfSpeech() {
                isListening = false
            }

            /**
             * The listening flag is cleared first, so the error callback can start a new session
             * at once; error codes not listed fall through to a general message.
             */
            override fun onError(error: Int) {
                isListening = false
                val errorMessage = when (error) {
                    SpeechRecognizer.ERROR_NETWORK_TIMEOUT -> "หมดเวลาการเชื่อมต่อเครือข่าย"
                    SpeechRecognizer.ERROR_NETWORK -> "ข้อผิดพลาดเครือข่าย"
                    SpeechRecognizer.ERROR_AUDIO -> "ข้อผิดพลาดของเสียง"
                    SpeechRecognizer.ERROR_SERVER -> "ข้อผิดพลาดของเซิร์ฟเวอร์"
                    SpeechRecognizer.ERROR_CLIENT -> "ข้อผิดพลาดของไคลเอนต์"
                    SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> "ไม่ได้ยินเสียงพูด"
                    SpeechRecognizer.ERROR_NO_MATCH -> "ไม่พบคำที่ตรงกัน ลองอีกครั้ง"
                    SpeechRecognizer.ERROR_RECOGNIZER_BUSY -> "ระบบรับรู้เสียงกำลังทำงานอยู่"
                    SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> "ไม่มีสิทธิ์ในการใช้ไมโครโฟน"
                    else -> "เกิดข้อผิดพลาดในการรับรู้เสียง"
                }
                errorCallback?.invoke(errorMessage)
            }

            override fun onResults(results: Bundle?) {
                // With EXTRA_MAX_RESULTS at 1 the list normally holds a single candidate; a
                // missing or empty list calls neither callback.
                val matches = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                if (!matches.isNullOrEmpty()) {
                    val recognizedText = matches[0]
                    recognitionCallback?.invoke(recognizedText)
                }
            }

            override fun onPartialResults(partialResults: Bundle?) {}
            override fun onEvent(eventType: Int, params: Bundle?) {}
        }
    }

    /**
     * Failures that happen before listening begins call onError directly rather than through the
     * stored field.
     */
    fun startListening(onResult: (String) -> Unit, onError: (String) -> Unit) {
        if (!isSpeechRecognizerReady) {
            onError("ระบบรับรู้เสียงพูดยังไม่พร้อม")
            return
        }

        // Any session still running is stopped before its callbacks are replaced.
        if (isListening) {
            stopListening()
        }

        recognitionCallback = onResult
        errorCallback = onError

        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            putExtra(RecognizerIntent.EXTRA_LANGUAGE, "th-TH")
            putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
            putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
        }

        // The flag is set before the call and rolled back on an exception, so a failed start does
        // not leave the manager marked as listening.
        try {
            isListening = true
            speechRecognizer?.startListening(intent)
        } catch (e: Exception) {
            isListening = false
            onError("ไม่สามารถเริ่มการรับรู้เสียงได้: ${e.message}")
        }
    }

    /**
     * Guarded by the flag, so calling it while idle sends nothing to the recognizer.
     */
    fun stopListening() {
        if (isListening) {
            speechRecognizer?.stopListening()
            isListening = false
        }
    }

    fun isListening(): Boolean = isListening

    fun handlePermissionResult(requestCode: Int, grantResults: IntArray) {
        if (requestCode == REQUEST_RECORD_AUDIO_PERMISSION) {
            // An empty grantResults array, which can happen when the request is interrupted,
            // counts as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initializeSpeechRecognizer()
            } else {
                Toast.makeText(
                    activity,
                    "ไม่ได้รับอนุญาตให้ใช้ไมโครโฟน ไม่สามารถใช้งานฟีเจอร์นี้ได้",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * Stops any session first, then destroy releases the recognizer; nulling the field turns later
     * recognizer calls into no-ops.
     */
    fun shutdown() {
        stopListening()
        speechRecognizer?.destroy()
        speechRecognizer = null
    }
}
