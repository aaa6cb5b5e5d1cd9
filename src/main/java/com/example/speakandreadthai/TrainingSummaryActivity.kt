/*
 * Shows the end-of-session summary for one student and lets them save and upload it. The activity
 * reads the session figures from Intent extras and hands them to TrainingSummaryScreen. That
 * screen works out the level's word target, the time text, the progress percentage and the star
 * count, and reads stored totals, the streak and school details. The first button writes the
 * session through DatabaseHelper and then runs syncRecord on an IO coroutine, which reports back
 * through shared Compose state and a snackbar. While isSyncing is true, both action buttons are
 * disabled.
 */
package com.example.speakandreadthai

import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.preference.PreferenceManager
import com.example.speakandreadthai.ui.theme.AppTheme
import com.example.speakandreadthai.utils.TrainingStatsManager
import com.example.thaireading.DatabaseHelper
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TrainingSummaryActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // รับข้อมูลจาก Intent
        val studentName = intent.getStringExtra("STUDENT_NAME") ?: "นักเรียน"
        val level = intent.getStringExtra("LEVEL") ?: "ประถมศึกษาปีที่ 1"
        val score = intent.getIntExtra("SCORE", 0)
        val wordsCompleted = intent.getIntExtra("WORDS_COMPLETED", 0)
        // Missing extras fall back to defaults, so the screen always has values to show.
        // TIME_SPENT must be put as a Long, because getLongExtra returns the default 0 for an
        // extra of another type.
        val timeSpent = intent.getLongExtra("TIME_SPENT", 0)

        setContent {
            AppTheme {
                TrainingSummaryScreen(
                    studentName = studentName,
                    level = level,
                    score = score,
                    wordsCompleted = wordsCompleted,
                    timeSpent = timeSpent
                )
            }
        }
    }
}

/**
 * Shows the value over the label, centred: the value bold in primary colour, the label small
 * beneath it.
 */
@Composable
fun StatItem(label: String, value: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text = value,
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.primary
        )
        Text(
            text = label,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
/**
 * Every figure is recomputed from the parameters, stores and preferences on each recomposition.
 * Only the helpers, the sync state and the snackbar state survive recompositions, through
 * remember.
 */
@Composable
fun TrainingSummaryScreen(
    studentName: String,
    level: String,
    score: Int,
    wordsCompleted: Int,
    timeSpent: Long // milliseconds
) {
    val context = LocalContext.current
    val dbHelper = remember { DatabaseHelper(context) }
    val scoreRepository = remember { ScoreRepository(context) }
    // The MutableState objects are kept as well as the delegated vars. This lets the same state be
    // passed to SaveScoreAction and SyncButtonContent while this function reads and writes it
    // directly.
    val isSyncingState = remember { mutableStateOf(false) }
    var isSyncing by isSyncingState
    val syncStatusState = remember { mutableStateOf("") }
    var syncStatus by syncStatusState
    var showSnackbar by remember { mutableStateOf(false) }

    // สถิติใหม่
    val trainingStatsManager = remember { TrainingStatsManager(context) }
    val todayWords = trainingStatsManager.getTodayWords(studentName)
    val streakDays = trainingStatsManager.getStreakDays(studentName)

    // ดึงความก้าวหน้า
    val grade = Regex("[^0-9]").replace(level, "").toIntOrNull() ?: 1
    // grade joins every digit found in level. "ประถมศึกษาปีที่ 1" gives 1 and a target of 100
    // words. A level with no digits falls back to 1. A level holding the digits 1 and 2 gives 12,
    // which lands on the else target of 100.
    val totalWordsInLevel = when (grade) {
        1 -> 100  // ป.1
        2 -> 150  // ป.2
        3 -> 200  // ป.3
        4 -> 250  // ป.4
        5 -> 300  // ป.5
        6 -> 350  // ป.6
        else -> 100
    }
    // This is read during composition, so a later recomposition, such as the one after isSyncing
    // changes, reads it again.
    val totalScore = dbHelper.getTotalScore(studentName)
    dbHelper.getTotalScoreByLevel(studentName, level)
    // Splits into whole minutes and leftover seconds: 125400 ms gives 2 and 5, shown as "2 นาที 05
    // วินาที". The 400 ms remainder is dropped.
    val timeMinutes = timeSpent / 60000
    val timeSeconds = (timeSpent / 1000) % 60
    val timeFormatted = "%d นาที %02d วินาที".format(timeMinutes, timeSeconds)
    // Gives the share of the level target on a 0–100 scale with no upper cap: 80 of 100 words
    // gives 80.0, and 120 of 100 gives 120.0.
    val progressPercentage = if (totalWordsInLevel > 0) wordsCompleted.toFloat() / totalWordsInLevel * 100 else 0f
    // Stars step up at 25, 50, 75 and 90 percent, with 1 as the floor: 80.0 gives 4 stars, 10.0
    // gives 1.
    val stars = when {
        progressPercentage >= 90 -> 5
        progressPercentage >= 75 -> 4
        progressPercentage >= 50 -> 3
        progressPercentage >= 25 -> 2
        else -> 1
    }

    // ดึงข้อมูลโรงเรียน/เขต/ชั้น
    val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
    // School, district and grade are stored per student under "<name>_" prefixed keys. Missing
    // values become empty strings and grade 1. gradeInt is what gets uploaded, not the grade
    // parsed from level.
    val schoolName = sharedPrefs.getString("${studentName}_school_name", "") ?: ""
    val districtName = sharedPrefs.getString("${studentName}_district_name", "") ?: ""
    val gradeInt = sharedPrefs.getInt("${studentName}_grade", 1)

    val snackbarHostState = remember { SnackbarHostState() }
    val coroutineScope = rememberCoroutineScope()

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background
    ) {
        Scaffold(
            snackbarHost = {
                SnackbarHost(hostState = snackbarHostState) { data ->
                    Snackbar(
                        snackbarData = data,
                        actionColor = Color.White // ปุ่ม Action เป็นสีขาว
                    )
                }
            }
        ) { innerPadding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .padding(24.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // การ์ดสถิติ
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(8.dp),
                    elevation = CardDefaults.cardElevation(defaultElevation = 6.dp),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        modifier = Modifier.padding(24.dp)
                    ) {
                        Text(
                            text = "สรุปสถิติการเรียน",
                            style = MaterialTheme.typography.headlineMedium,
                            color = MaterialTheme.colorScheme.primary
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                        Text("ชื่อนักเรียน: $studentName")
                        Text("เวลาที่ใช้ไป: $timeFormatted")
                        // "%.2f" formats with the device's default locale, so the decimal
                        // separator can differ between devices.
                        Text("ความก้าวหน้า: ${"%.2f".format(progressPercentage)}% ของ $level")
                        Text("คำที่ฝึกได้: $wordsCompleted/$totalWordsInLevel คำ")
                        Text("ดาวที่ได้: ${"★".repeat(stars)}${"☆".repeat(5 - stars)}")
                        Text("คะแนนครั้งนี้: $score")
                        Text("คะแนนรวมทั้งหมด: $totalScore")
                        Text("จำนวนคำของวันนี้: $todayWords/$totalWordsInLevel คำ")
                        Text("ฝึกต่อเนื่อง: $streakDays วัน")
                        Text("จำนวนคำทั้งหมด: $wordsCompleted/$totalWordsInLevel คำ")
                        Text("สถิติการฝึกออก: ${"%.2f".format(scoreRepository.getTotalScorePercentage(totalScore))}% ของ $totalWordsInLevel คำ")
                    }
                }
                Spacer(modifier = Modifier.height(32.dp))
                // On click, in order: pack the session into a bundle, log it, insert it through a
                // new DatabaseHelper, set the sync state, show a snackbar, then upload on an IO
                // coroutine.
                Button(
                    onClick = {
                        val bundle = Bundle().apply {
                            // These keys are exactly the ones syncRecord reads back. Time is split
                            // into whole minutes and seconds, so the upload sees the duration only
                            // to the second.
                            putString("student_name", studentName)
                            putString("level", level)
                            putInt("score", score)
                            putInt("words_completed", wordsCompleted)
                            putInt("time_spent_minutes", (timeSpent / 60000).toInt())
                            putInt("time_spent_seconds", ((timeSpent / 1000) % 60).toInt())
                            putDouble("progress_percentage", progressPercentage.toDouble())
                            putInt("stars", stars)
                            putInt("total_score_all", totalScore)
                            // เพิ่มข้อมูลโรงเรียน/ชั้นเรียน
                            putString("school_name", schoolName)
                            putString("district_name", districtName)
                            putInt("grade", gradeInt)
                            putString("student_id", sharedPrefs.getString("${studentName}_student_id", ""))
                        }
                        Log.d("AppLogTraining", "student_name = $studentName level = $level score = $score words_completed = $wordsCompleted time_spent = $timeSpent totalWordsInLevel = $totalWordsInLevel")
                        val words_completed = bundle.getInt("words_completed")
                        val time_spent_minutes = bundle.getInt("time_spent_minutes")
                        val time_spent_seconds = bundle.getInt("time_spent_seconds")
                        val English_progress_percentage = String.format("%.2f", bundle.getDouble("progress_percentage"))

                        val thaiTimeSpent = buildString {
                            // Minutes are left out when zero and are not padded: 65 s gives "1
                            // นาที 5 วินาที", and 5 s gives "5 วินาที".
                            if (time_spent_minutes > 0) append("$time_spent_minutes นาที ")
                            append("$time_spent_seconds วินาที")
                        }

                        Log.d("LaemLook", "student_name = $studentName LaemLook $level Words = $words_completed ที่ฝึก ใน $thaiTimeSpent ($English_progress_percentage%)")
                        val db = DatabaseHelper(context)
                        db.insertScore(
                            studentName = studentName,
                            score = score,
                            level = level,
                            wordsCompleted = wordsCompleted,
                            progressPercentage = progressPercentage.toDouble(),
                            totalWordsInLevel = totalWordsInLevel,
                            timeSpent = timeSpent,
                            stars = stars
                        )

                        // เริ่ม sync ข้อมูล
                        isSyncing = true
                        syncStatus = "กำลัง sync ข้อมูล..."

                        // แสดง Snackbar
                        coroutineScope.launch {
                            // SnackbarHostState shows one message at a time. The result message
                            // launched later waits until this one is dismissed.
                            snackbarHostState.showSnackbar("กำลัง sync ข้อมูล...")
                        }

                        CoroutineScope(Dispatchers.IO).launch {
                            // This scope is not tied to the composition, so the upload keeps
                            // running if the screen leaves. onResult is called on this IO
                            // coroutine.
                            syncRecord(
                                db = db,
                                bundle = bundle,
                                scoreRepository = scoreRepository,
                                onResult = { saveId, syncSuccess, syncMessage ->
                                    CoroutineScope(Dispatchers.Main).launch {
                                        // Compose state and the composition's scope are used from
                                        // Main, so the callback hops there before clearing
                                        // isSyncing, which re-enables both buttons.
                                        isSyncing = false
                                        syncStatus = if (syncSuccess) "Sync สำเร็จ" else "Sync ไม่สำเร็จ: $syncMessage"
                                        // แสดง SnackBar สถานะ sync
                                        coroutineScope.launch {
                                            // รอให้ SnackBar ปิดสมบูรณ์ก่อน
                                            delay(300)

                                            // A Long duration keeps the result visible. On
                                            // failure, the text carries the message syncRecord
                                            // took from the exception.
                                            snackbarHostState.showSnackbar(
                                                message = if (syncSuccess)
                                                    "✅ บันทึกข้อมูลการฝึกอ่านคำภาษาไทยสำเร็จ"
                                                else
                                                    "❌ ไม่สามารถ sync ข้อมูลได้: $syncMessage",
                                                duration = SnackbarDuration.Long
                                            )
                                        }
                                    }
                                }
                            )
                        }
                    },
                    enabled = !isSyncing,
                    modifier = Modifier.fillMaxWidth(0.7f),
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
                ) {
                    Text("กลับหน้าหลัก")
                }
                Spacer(modifier = Modifier.height(16.dp))
                // Certificate button only once at least one star was earned
                if (stars >= 1) {
                    OutlinedButton(
                        onClick = OpenCertificateAction(context, studentName, stars, wordsCompleted, totalWordsInLevel, level),
                        modifier = Modifier.fillMaxWidth(0.8f)
                    ) {
                        Text("รับเกียรติบัตร")
                    }
                    Spacer(modifier = Modifier.height(16.dp))
                }
                // Sync button is disabled while a sync is running
                Button(
                    onClick = SaveScoreAction(
                        sharedPrefs, studentName, schoolName, districtName, gradeInt, score, wordsCompleted,
                        timeSpent, coroutineScope, isSyncingState, snackbarHostState, scoreRepository, syncStatusState
                    ),
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isSyncing,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primaryContainer,
                        contentColor = MaterialTheme.colorScheme.onPrimaryContainer
                    )
                ) {
                    SyncButtonContent(isSyncingState)
                }
                // The status line is hidden until some action sets syncStatus. Text starting with
                // "ส่งข้อมูลสำเร็จ" uses the primary colour; any other text uses the error colour.
                if (syncStatus.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = syncStatus,
                        color = if (syncStatus.startsWith("ส่งข้อมูลสำเร็จ")) MaterialTheme.colorScheme.primary
                        else MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
    }
}

/**
 * Sends the session held in the bundle (the keys TrainingSummaryScreen puts) to the score server
 * through the repository, which keeps it in Room and defers the upload when offline. onResult gets
 * the session id, whether it went through, and the failure's message. The session is already in
 * db; it is not read again here.
 */
suspend fun syncRecord(
    db: DatabaseHelper,
    bundle: Bundle,
    scoreRepository: ScoreRepository,
    onResult: (String, Boolean, String) -> Unit
) {
    // A new UUID is made on every call, so each press of the button uploads a session with a
    // different id.
    val sessionId = UUID.randomUUID().toString()
    val studentName = bundle.getString("student_name") ?: ""
    // timeSpent is rebuilt from the bundle's parts: 2 min 5 s gives (120 + 5) × 1000 = 125000 ms,
    // whatever the milliseconds below a second were.
    val score = Score(
        studentId = bundle.getString("student_id") ?: "",
        studentName = studentName,
        schoolName = bundle.getString("school_name") ?: "",
        districtName = bundle.getString("district_name") ?: "",
        grade = bundle.getInt("grade", 1),
        score = bundle.getInt("score"),
        wordsCompleted = bundle.getInt("words_completed"),
        timeSpent = (bundle.getInt("time_spent_minutes") * 60L + bundle.getInt("time_spent_seconds")) * 1000L,
        timestamp = System.currentTimeMillis(),
        sessionId = sessionId
    )
    // Any exception from saveScore becomes onResult(false) with its message, or its toString when
    // the message is null. Nothing is rethrown, so the caller's coroutine always completes and the
    // UI is always told.
    try {
        scoreRepository.saveScore(score)
        onResult(sessionId, true, "")
    } catch (e: Exception) {
        onResult(sessionId, false, e.message ?: e.toString())
    }
}
