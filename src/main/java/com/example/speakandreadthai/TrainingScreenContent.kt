/*
 * Runs a Compose reading-practice screen for one student. A word is drawn from vocabularyList, and
 * the learner can hear it through ttsManager, say it through speechRecognitionManager, or skip it.
 * A spoken result that equals the word after trimming adds 10 points and one to the per-level
 * counter, saves score and daily stats, and starts celebration overlays; a LaunchedEffect keyed on
 * isCorrect then moves to the next word after 1.5 s and clears the feedback. A one-second ticker
 * tracks elapsed time, and ten correct words open a dialog offering the next grade. The top-level
 * goToSummary reads the shared MutableState holders for score, count, time and listening, stops
 * recognition and opens TrainingSummaryActivity.
 */
package com.example.speakandreadthai

import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.example.speakandreadthai.utils.SoundEffectManager
import com.example.speakandreadthai.utils.SpeechRecognitionManager
import com.example.speakandreadthai.utils.TextToSpeechManager
import com.example.speakandreadthai.utils.TrainingStatsManager
import com.example.speakandreadthai.utils.changeToNextWord
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.random.Random

/**
 * All screen state lives in remember slots inside this function; the caller only sees results
 * through onSaveScore and onGradeChange, and currentLevel is never changed here, only requested.
 */
@Composable
fun TrainingScreenContent(
    studentName: String,
    initialScore: Int,
    ttsManager: TextToSpeechManager,
    speechRecognitionManager: SpeechRecognitionManager,
    soundEffectManager: SoundEffectManager,
    trainingStatsManager: TrainingStatsManager,
    vocabularyList: List<String>,
    currentLevel: String,
    onSaveScore: (Int) -> Unit,
    onGradeChange: (Int) -> Unit
) {
    // Used for Toasts and passed to goToSummary, which can only finish the host screen when this
    // context is a ComponentActivity.
    val context = LocalContext.current
    val TAG = "TrainingScreen"
    
    // ตำแหน่งของคำปัจจุบันในรายการคำศัพท์
    var currentWordIndex by remember { mutableStateOf(0) }
    
    // สถานะพื้นฐาน
    val scoreState = remember { mutableStateOf(initialScore) }
    // The holder is kept separate from the delegate so goToSummary can read the latest score;
    // remember has no key, so initialScore is read only on first composition and later changes to
    // it are ignored.
    var score by scoreState
    var showPopup by remember { mutableStateOf(false) }
    // Keyed on vocabularyList, so a new list object draws a fresh random word; the initializer
    // also writes currentWordIndex so index and word stay paired, e.g. a 4-word list gives
    // nextInt(4) in 0..3. On an empty list the fallback word is shown and the index keeps its
    // previous value.
    var currentWord by remember(vocabularyList) { 
        val word = if (vocabularyList.isNotEmpty()) {
            val randomIndex = Random.nextInt(vocabularyList.size)
            currentWordIndex = randomIndex
            vocabularyList[randomIndex]
        } else {
            "สวัสดี"
        }
        mutableStateOf(word)
    }
    
    // สถานะเวลา
    var startTime by remember { mutableStateOf(System.currentTimeMillis()) }
    // Elapsed training time in milliseconds; kept as a holder so goToSummary reads the current
    // value when it is called.
    val timeSpentState = remember { mutableStateOf(0L) }
    var timeSpent by timeSpentState
    
    // สถานะการแสดงผล
    var showConfetti by remember { mutableStateOf(false) }
    // Both flags are set together on a correct answer; the overlay shows the fireworks emoji
    // whenever showFireworks is true, even if confetti is also set.
    var showFireworks by remember { mutableStateOf(false) }
    
    // สถานะการบันทึกเสียง
    val isListeningState = remember { mutableStateOf(false) }
    // Shared with goToSummary through the holder so leaving the screen can stop recognition and
    // clear the flag the UI reads.
    var isListening by isListeningState
    // An empty string hides the spoken-text block and the feedback card, so every reset path
    // clears it.
    var recognizedText by remember { mutableStateOf("") }
    
    // สถานะความถูกต้องและการวัดความแม่นยำ
    var isCorrect by remember { mutableStateOf(false) }
    var feedbackMessage by remember { mutableStateOf("") }
    var showResult by remember { mutableStateOf(false) }
    // Raised when correctWordsCount reaches 10 or more after a correct answer.
    var showLevelCompletionDialog by remember { mutableStateOf(false) }
    
    // เพิ่มตัวแปรสำหรับระบบเลื่อนระดับ
    val correctWordsCountState = remember { mutableStateOf(0) }
    // Counts correct words in the current level and drives the progress bar, both summary buttons
    // and the level dialog; only the dialog's confirm button resets it to 0, and changing grade
    // with the chips leaves it as it is.
    var correctWordsCount by correctWordsCountState
    
    // เพิ่มตัวแปรสำหรับ Phonetic Similarity
    var showPronunciationFeedback by remember { mutableStateOf(false) }
    // Only two values are produced: 1.0 for an exact match and 0.0 otherwise, shown as 100% or 0%.
    var pronunciationSimilarity by remember { mutableStateOf(0.0) }
    
    // เพิ่มตัวแปรสำหรับ Score Animation
    var showScoreAnimation by remember { mutableStateOf(false) }
    
    // สร้าง coroutineScope
    val scope = rememberCoroutineScope()

    // Navigate to the training summary screen
    fun goToSummary() = goToSummary(
        TAG, speechRecognitionManager, context, isListeningState, studentName, currentLevel,
        scoreState, correctWordsCountState, timeSpentState
    )

    // เริ่มจับเวลาการฝึก
    LaunchedEffect(Unit) {
        // Keyed on Unit, so the ticker starts once when the screen enters composition and is
        // cancelled when it leaves.
        Log.d(TAG, "เริ่มจับเวลาการฝึก")
        // Reset here, so timing starts when the effect runs rather than when the state was first
        // remembered.
        startTime = System.currentTimeMillis()
        try {
            while (true) {
                delay(1000)
                // Elapsed time is now minus start, e.g. 65,000 ms after the start, which displays
                // as 01:05.
                timeSpent = System.currentTimeMillis() - startTime
            }
        } catch (e: Exception) {
            // Leaving composition cancels the delay with a CancellationException, which is an
            // Exception, so it also lands here and is logged.
            Log.e(TAG, "เกิดข้อผิดพลาดในการจับเวลา: ${e.message}")
        }
    }
    
    // Restarts each time isCorrect changes; only the true branch does anything, and the false it
    // writes back at the end relaunches the effect as a no-op so the next correct answer can
    // trigger it again.
    LaunchedEffect(isCorrect) {
        if (isCorrect) {
            // รอสักครู่ก่อนเปลี่ยนคำ เพื่อให้เห็น animation และ effect ต่างๆ
            delay(1500)  // รอ 1.5 วินาที
            
            // เปลี่ยนไปยังคำถัดไป
            val (nextWordIndex, nextWord) = changeToNextWord(vocabularyList, currentWordIndex, currentWord)
            currentWordIndex = nextWordIndex
            currentWord = nextWord
            
            // รีเซ็ตสถานะ
            isCorrect = false
            recognizedText = ""
            showResult = false
            showPronunciationFeedback = false
            showConfetti = false
            showFireworks = false
            showScoreAnimation = false
        }
    }
    
    // Main UI
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            // Fireworks and Confetti animations
            if (showFireworks || showConfetti) {
                // zIndex 10 draws the celebration card above the main column inside this Box.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp)
                        .align(Alignment.TopCenter)
                        .zIndex(10f),
                    contentAlignment = Alignment.Center
                ) {
                    Card {
                        Text(
                            text = if (showFireworks) "🎆" else "🎉",
                            style = MaterialTheme.typography.headlineMedium,
                            modifier = Modifier.padding(16.dp)
                        )
                    }
                }
                
                // Automatically hide after 3 seconds
                scope.launch {
                    delay(3000)
                    showFireworks = false
                    showConfetti = false
                }
            }
            
            // Main content area
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Top section with student info and stats
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {
                    Text(
                        text = "สวัสดี $studentName",
                        style = MaterialTheme.typography.headlineSmall
                    )
                    
                    Spacer(modifier = Modifier.height(8.dp))
                    
                    // Reads the score delegate, so the text updates as soon as a correct answer
                    // adds 10.
                    Text(
                        text = "คะแนน: $score",
                        style = MaterialTheme.typography.titleMedium
                    )
                    
                    Spacer(modifier = Modifier.height(8.dp))
                    
                    Text(
                        text = currentLevel,
                        style = MaterialTheme.typography.titleMedium
                    )
                    
                    // The progress bar uses correctWordsCount / 10f, so 3 correct words fill 30%;
                    // because "continue" in the dialog keeps counting, the label below can read,
                    // e.g., 11/10.
                    Spacer(modifier = Modifier.height(16.dp))
                    
                    // Level Progress Indicator
                    LinearProgressIndicator(
                        progress = correctWordsCount / 10.0f,
                        modifier = Modifier.fillMaxWidth(0.9f)
                    )
                    Text(
                        text = "ความก้าวหน้า: $correctWordsCount/10",
                        style = MaterialTheme.typography.bodySmall
                    )

                    // timeSpent is in ms, e.g. 125,000 ms is 125 s, so 2 minutes and 5 seconds,
                    // shown as "02:05"; minutes are not wrapped at 60, so 3,700,000 ms shows
                    // "61:40".
                    Spacer(modifier = Modifier.height(8.dp))

                    // Display training stats and time
                    val minutes = (timeSpent / 1000 / 60).toInt()
                    val seconds = ((timeSpent / 1000) % 60).toInt()
                    val formattedTime = String.format("%02d:%02d", minutes, seconds)
                    // These getters run again whenever this part recomposes, including the
                    // once-per-second time update, so they reflect whatever the stats manager
                    // holds at that moment.
                    Text(
                        text = "วันนี้ ${trainingStatsManager.getTodayWords(studentName)} คำ | สัปดาห์นี้ ${trainingStatsManager.getWeekWords(studentName)} คำ",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Text(
                        text = "ฝึกติดต่อกัน ${trainingStatsManager.getStreakDays(studentName)} วัน | เวลา $formattedTime",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )

                    Spacer(modifier = Modifier.height(16.dp))
                    
                    // Grade level selection
                    Row(
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        // One chip per grade 1 to 6; a chip is selected only when currentLevel
                        // equals the label built from its number exactly. A click stops any active
                        // recognition before handing the grade to onGradeChange.
                        for (grade in 1..6) {
                            FilterChip(
                                selected = currentLevel == "ประถมศึกษาปีที่ $grade",
                                onClick = {
                                    if (isListening) {
                                        speechRecognitionManager.stopListening()
                                        isListening = false
                                    }
                                    onGradeChange(grade)
                                },
                                label = { Text("$grade") },
                                modifier = Modifier.padding(horizontal = 4.dp)
                            )
                        }
                    }
                }
                
                // Middle section with word display, speech recognition, and results
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    // Word display area
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        // Word display
                        Card(
                            modifier = Modifier
                                .fillMaxWidth(0.8f)
                                .padding(16.dp)
                        ) {
                            // The word shown here is the value every spoken result is compared
                            // against.
                            Text(
                                text = currentWord,
                                style = MaterialTheme.typography.displayMedium,
                                modifier = Modifier.padding(24.dp)
                            )
                        }
                        
                        Spacer(modifier = Modifier.height(24.dp))
                        
                        // Show listening indicator if recording
                        if (isListening) {
                            // Shown only while isListening is true; the result and error callbacks
                            // both clear it.
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Start,
                                modifier = Modifier.padding(vertical = 16.dp)
                            ) {
                                CircularProgressIndicator(modifier = Modifier.size(24.dp))
                                Spacer(modifier = Modifier.width(8.dp))
                                Text("กำลังฟัง...")
                            }
                        }
                        
                        // Show recognized text if any
                        if (recognizedText.isNotEmpty()) {
                            // Shown once a result has arrived and kept until the next listen, skip
                            // or automatic advance clears recognizedText.
                            Spacer(modifier = Modifier.height(8.dp))
                            Text(
                                text = "คำที่พูด: $recognizedText",
                                style = MaterialTheme.typography.bodyLarge,
                                color = MaterialTheme.colorScheme.onSurface
                            )
                            
                            // Show pronunciation feedback if enabled
                            if (showPronunciationFeedback && !isListening) {
                                // Hidden while a new listen is running, so an old comparison is
                                // not shown next to a new attempt.
                                Spacer(modifier = Modifier.height(16.dp))
                                Card(
                                    modifier = Modifier.fillMaxWidth(0.9f)
                                ) {
                                    Column(modifier = Modifier.padding(16.dp)) {
                                        Text("คำที่ต้องอ่าน: $currentWord")
                                        Text("คำที่พูด: $recognizedText")
                                        // Converts the similarity to a percentage by truncation,
                                        // e.g. 1.0 gives 100 and 0.0 gives 0.
                                        Text("ความคล้าย: ${(pronunciationSimilarity * 100).toInt()}%")
                                    }
                                }
                            }
                        }
                        
                        // Summary button after the first correct word
                        AnimatedVisibility(visible = correctWordsCount >= 1) {
                            // Visible from the first correct word in the current level; it
                            // disappears again when the dialog resets the counter.
                            Button(onClick = { goToSummary() }) {
                                Text("ดูสรุปผล")
                            }
                        }
                    }

                    // Popup with the current word
                    if (showPopup) {
                        // Shown for 2 seconds after "listen" is tapped, on top of the middle
                        // section, and hidden at once when a new listen or a skip starts.
                        Card(
                            modifier = Modifier
                                .align(Alignment.TopCenter)
                                .padding(top = 16.dp)
                        ) {
                            Text(
                                text = currentWord,
                                style = MaterialTheme.typography.headlineMedium,
                                modifier = Modifier.padding(16.dp)
                            )
                        }
                    }
                }

                // Bottom section with action buttons
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Listen to the word
                    Button(
                        onClick = { 
                            if (isListening) {
                                // Any running recognition is stopped and its flag cleared before
                                // the word is spoken.
                                speechRecognitionManager.stopListening()
                                isListening = false
                            }
                            Log.d(TAG, "อ่านออกเสียงคำ: $currentWord")
                            ttsManager.speakText(currentWord)
                            showPopup = true
                            scope.launch {
                                // Each tap starts its own 2-second timer, so with repeated taps
                                // the earliest timer hides the popup.
                                delay(2000)
                                showPopup = false
                            }
                        },
                        modifier = Modifier.fillMaxWidth(0.8f)
                    ) {
                        Text("ฟังเสียง")
                    }
                    
                    Spacer(modifier = Modifier.height(8.dp))
                    
                    // Start or stop speech recognition
                    Button(
                        onClick = { 
                            if (isListening) {
                                // The same button toggles: a second tap while listening stops
                                // recognition without producing a result here.
                                speechRecognitionManager.stopListening()
                                isListening = false
                            } else {
                                // Earlier popup, text and feedback are cleared before listening
                                // starts, and isListening is set first so the indicator and red
                                // "stop" colour appear at once.
                                showPopup = false
                                recognizedText = ""
                                showResult = false
                                showPronunciationFeedback = false
                                isListening = true
                                Log.d(TAG, "เริ่มฟังเสียง")
                                // The callbacks read the state delegates when they run, so the
                                // result is compared with the word shown at that moment; matching
                                // is exact after trimming the ends, so "word " matches "word" but
                                // a space inside the word does not. After the branch, isCorrect
                                // takes the outcome, and true starts the advancing effect.
                                speechRecognitionManager.startListening(
                                    onResult = { result ->
                                        isListening = false
                                        recognizedText = result
                                        val correct = result.trim() == currentWord
                                        pronunciationSimilarity = if (correct) 1.0 else 0.0
                                        showPronunciationFeedback = true
                                        showResult = true
                                        if (correct) {
                                            // Worked example: score 40 and count 2 become 50 and
                                            // 3, and onSaveScore receives 50; the stats manager is
                                            // told about one more word for this student.
                                            score += 10
                                            correctWordsCount += 1
                                            feedbackMessage = "ถูกต้อง!"
                                            onSaveScore(score)
                                            trainingStatsManager.saveDailyWords(1, studentName)
                                            soundEffectManager.speakRandomPraise(studentName)
                                            showScoreAnimation = true
                                            showConfetti = true
                                            showFireworks = true
                                            // Every further correct answer while the count is 10
                                            // or more sets the flag again, so dismissing the
                                            // dialog only lasts until the next correct word.
                                            if (correctWordsCount >= 10) {
                                                showLevelCompletionDialog = true
                                            }
                                        } else {
                                            // A wrong answer keeps the same word for another try,
                                            // since isCorrect is then false and the advancing
                                            // effect does nothing.
                                            feedbackMessage = "ลองอีกครั้ง"
                                            soundEffectManager.playRandomTryAgainSound()
                                        }
                                        isCorrect = correct
                                    },
                                    onError = { error ->
                                        isListening = false
                                        Log.e(TAG, "เกิดข้อผิดพลาดในการฟังเสียง: $error")
                                        Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
                                    }
                                )
                            }
                        },
                        modifier = Modifier.fillMaxWidth(0.8f),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = if (isListening) 
                                MaterialTheme.colorScheme.error 
                            else 
                                MaterialTheme.colorScheme.secondary
                        )
                    ) {
                        // The label and colour both follow isListening, so the button shows "stop"
                        // in the error colour while recognition is running.
                        Text(if (isListening) "หยุดฟัง" else "พูด")
                    }
                    
                    Spacer(modifier = Modifier.height(8.dp))
                    
                    // Skip to the next word
                    Button(
                        onClick = { 
                            if (isListening) {
                                // Skipping stops recognition and changes the word without points
                                // or a count change; the celebration flags are not touched here.
                                speechRecognitionManager.stopListening()
                                isListening = false
                            }
                            showPopup = false
                            val (nextWordIndex, nextWord) = changeToNextWord(vocabularyList, currentWordIndex, currentWord)
                            currentWordIndex = nextWordIndex
                            currentWord = nextWord
                            Log.d(TAG, "เปลี่ยนเป็นคำ: $nextWord")
                            recognizedText = ""
                            showResult = false
                            showPronunciationFeedback = false
                        },
                        modifier = Modifier.fillMaxWidth(0.8f),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.colorScheme.tertiary
                        )
                    ) {
                        Text("คำถัดไป")
                    }

                    Spacer(modifier = Modifier.height(8.dp))
                    
                    // Summary button - always visible after 5 correct words
                    AnimatedVisibility(visible = correctWordsCount >= 5) {
                        // Shown from 5 correct words on, while the middle summary button is
                        // already visible from 1, so both appear together from then.
                        Button(onClick = { goToSummary() }) {
                            Text("ดูสรุปผล")
                        }
                    }
                    
                    // Add status text
                    Spacer(modifier = Modifier.height(16.dp))
                    // Repeats the current word, so it updates as soon as a skip or automatic
                    // advance changes it.
                    Text(
                        text = "กำลังฝึกอ่าน: $currentWord",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.primary
                    )
                }
            }
        }
    }

    // Level completion dialog
    if (showLevelCompletionDialog) {
        // Drawn after the Surface, so it appears over the training screen; tapping outside only
        // closes it, like the "continue" button.
        AlertDialog(
            onDismissRequest = { showLevelCompletionDialog = false },
            confirmButton = {
                TextButton(
                    onClick = { 
                        if (isListening) {
                            // Confirm stops recognition, resets the level counter to 0 and derives
                            // the next grade from every digit in currentLevel, e.g. a level
                            // containing 3 gives 3 and requests 4, grade 6 stays at 6, and a level
                            // with no digits falls back to 1 and requests 2.
                            speechRecognitionManager.stopListening()
                            isListening = false
                        }
                        showLevelCompletionDialog = false
                        correctWordsCount = 0
                        val currentGrade = currentLevel.filter { it.isDigit() }.toIntOrNull() ?: 1
                        onGradeChange((currentGrade + 1).coerceAtMost(6))
                    }
                ) {
                    Text("ไประดับถัดไป")
                }
            },
            dismissButton = {
                TextButton(onClick = { showLevelCompletionDialog = false }) {
                    // Keeps the count at 10 or more, so practice continues in the same level and
                    // the progress label goes past 10.
                    Text("ฝึกต่อ")
                }
            },
            title = { Text("ยินดีด้วย!") },
            text = { 
                Column(
                    horizontalAlignment = Alignment.Start,
                    verticalArrangement = Arrangement.Top
                ) {
                    // Shows the score after the 10 points for the answer that opened the dialog
                    // were added.
                    Text("คุณทำได้ดีมาก! คุณได้ $score คะแนนแล้ว")
                    Spacer(modifier = Modifier.height(8.dp))
                    Text("คุณต้องการไปยังระดับถัดไปหรือไม่?")
                }
            }
        )
    }

    // Score animation
    if (showScoreAnimation) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // zIndex 100 is set on the card inside this full-size Box, which is drawn after the
            // main Surface.
            Card(
                modifier = Modifier.zIndex(100f)
            ) {
                Text(
                    text = "+10",
                    style = MaterialTheme.typography.headlineLarge,
                    modifier = Modifier.padding(24.dp)
                )
            }
        }
        
        // Keyed on the flag, this hides the "+10" card after 1 second; if the advancing effect
        // clears the flag first, this block leaves composition and the effect is cancelled.
        LaunchedEffect(showScoreAnimation) {
            delay(1000)
            showScoreAnimation = false
        }
    }
}

// Navigate to the training summary screen
fun goToSummary(
    tag: String,
    speechRecognitionManager: SpeechRecognitionManager,
    context: Context,
    isListeningState: MutableState<Boolean>,
    studentName: String,
    currentLevel: String,
    scoreState: MutableState<Int>,
    correctWordsCountState: MutableState<Int>,
    timeSpentState: MutableState<Long>
) {
    // isListening is a var delegate, so writing it here clears the same flag the screen reads; the
    // other three are read once when the intent is built.
    var isListening by isListeningState
    val score by scoreState
    val correctWordsCount by correctWordsCountState
    val timeSpent by timeSpentState
    try {
        Log.d(tag, "กำลังไปยังหน้าสรุปผล")
        // Recognition is stopped before leaving so it does not keep running after the screen is
        // gone.
        if (isListening) {
            speechRecognitionManager.stopListening()
            isListening = false
        }
        
        // Create intent with timeSpent in milliseconds
        val intent = Intent(context, TrainingSummaryActivity::class.java).apply {
            // The extras are name, level, score, the correct-word count since the last level reset
            // (not a session total) and elapsed time in ms.
            putExtra("STUDENT_NAME", studentName)
            putExtra("LEVEL", currentLevel)
            putExtra("SCORE", score)
            putExtra("WORDS_COMPLETED", correctWordsCount)
            putExtra("TIME_SPENT", timeSpent)  // Pass time in milliseconds
            // With FLAG_ACTIVITY_CLEAR_TOP, if a summary activity is already in the task, the
            // activities above it are cleared and that one is brought to the front.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        
        // The summary is started first, then the current activity finishes; if the context is not
        // a ComponentActivity, the training screen stays on the back stack.
        context.startActivity(intent)
        (context as? ComponentActivity)?.finish()
        
    } catch (e: Exception) {
        // Any exception thrown while building or starting the intent, such as the activity not
        // being found, is logged and shown to the user as a short Toast instead of crashing.
        Log.e(tag, "เกิดข้อผิดพลาดในการไปยังหน้าสรุปผล: ${e.message}")
        Toast.makeText(
            context,
            "ไม่สามารถเปิดหน้าสรุปผลได้",
            Toast.LENGTH_SHORT
        ).show()
    }
}
