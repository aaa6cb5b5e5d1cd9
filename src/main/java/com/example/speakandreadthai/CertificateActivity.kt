/*
 * Collects the remaining certificate details for a student and produces the certificate. The
 * activity reads the student's name, star count, word counts and level from its intent extras and
 * hands them to CertificateFormScreen, whose back action finishes the activity. The screen shows
 * those values, a school name read from default shared preferences under a key built from the
 * student name, and a field for the last name. Pressing the button runs createCertificateFile in a
 * coroutine, which builds the PDF on the IO dispatcher and then either opens
 * CertificateViewActivity or shows a toast.
 */
package com.example.speakandreadthai

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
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
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.preference.PreferenceManager
import com.example.speakandreadthai.ui.theme.AppTheme
import com.example.speakandreadthai.utils.CertificateDesigner
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CertificateActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Missing extras fall back to an empty name, zero counts and a fixed default level string,
        // so the screen always has values to show.
        val studentName = intent.getStringExtra("STUDENT_NAME") ?: ""
        val stars = intent.getIntExtra("STARS", 0)
        val wordsCompleted = intent.getIntExtra("WORDS_COMPLETED", 0)
        val totalWords = intent.getIntExtra("TOTAL_WORDS", 0)
        val level = intent.getStringExtra("LEVEL") ?: "ประถมศึกษาปีที่ 1"
        
        setContent {
            AppTheme {
                CertificateFormScreen(
                    studentName = studentName,
                    stars = stars,
                    wordsCompleted = wordsCompleted,
                    totalWords = totalWords,
                    level = level,
                    onBackPressed = { finish() }
                )
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CertificateFormScreen(
    studentName: String,
    stars: Int,
    wordsCompleted: Int,
    totalWords: Int,
    level: String,
    onBackPressed: () -> Unit
) {
    // These values use remember, not rememberSaveable, so they survive recomposition but are reset
    // if the activity is recreated.
    var lastName by remember { mutableStateOf(TextFieldValue("")) }
    var isCreating by remember { mutableStateOf(false) }

    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val scrollState = rememberScrollState()

    // Get school name from preferences
    val prefs = PreferenceManager.getDefaultSharedPreferences(context)
    // The key is the student name followed by "_school_name", so a student named "A" reads
    // "A_school_name". A missing key gives an empty string, which hides the school line below and
    // passes an empty school to the certificate.
    val schoolNamePreference = prefs.getString("${studentName}_school_name", "") ?: ""

    // Stays null after a failed attempt, so the user can try again. Once a file is made, the
    // button stays disabled for as long as this state lives.
    var certificateFile by remember { mutableStateOf<File?>(null) }

    val achievement = "ได้รับ $stars ดาวจากการฝึกอ่านภาษาไทย"

    Scaffold(
        topBar = {
            TopAppBar(
                title = { },
                navigationIcon = {
                    IconButton(onClick = onBackPressed) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "กลับ")
                    }
                }
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(16.dp)
                .verticalScroll(scrollState),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            @Suppress("DEPRECATION")
            Icon(
                imageVector = Icons.Default.Star,
                contentDescription = null,
                modifier = Modifier
                    .size(80.dp)
                    .padding(bottom = 16.dp),
                tint = Color(0xFFFFD700)
            )

            Row(
                modifier = Modifier.padding(bottom = 24.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Always draws five stars and colours the first `stars` of them gold. For example,
                // stars = 3 makes indices 0 to 2 gold and 3 to 4 grey; any value of 5 or more
                // fills all five, and zero or less fills none.
                repeat(5) { index ->
                    @Suppress("DEPRECATION")
                    Icon(
                        imageVector = Icons.Default.Star,
                        contentDescription = null,
                        tint = if (index < stars) Color(0xFFFFD700) else Color.Gray.copy(alpha = 0.3f),
                        modifier = Modifier.size(36.dp)
                    )
                }
            }

            Text(
                text = "ข้อมูลเกียรติบัตรสำหรับ",
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.padding(bottom = 8.dp)
            )

            Text(
                text = studentName,
                style = MaterialTheme.typography.headlineMedium,
                modifier = Modifier.padding(bottom = 16.dp)
            )

            // The school line appears only when a school name was stored for this student.
            if (schoolNamePreference.isNotEmpty()) {
                Text(
                    text = "โรงเรียน: $schoolNamePreference",
                    style = MaterialTheme.typography.bodyLarge,
                    modifier = Modifier.padding(bottom = 16.dp)
                )
            }

            OutlinedTextField(
                value = lastName,
                onValueChange = { lastName = it },
                label = { Text("นามสกุล") },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 24.dp)
            )

            Text(
                text = achievement,
                style = MaterialTheme.typography.bodyLarge,
                modifier = Modifier.padding(bottom = 16.dp)
            )

            Text(
                text = "ระดับ$level",
                style = MaterialTheme.typography.bodyLarge,
                modifier = Modifier.padding(bottom = 32.dp)
            )

            Button(
                onClick = {
                    if (!isCreating && certificateFile == null) {
                        scope.launch {
                            // Set inside the coroutine so the label switches to the in-progress
                            // text while the file is being made.
                            isCreating = true
                            certificateFile = createCertificateFile(
                                context,
                                studentName,
                                lastName.text,
                                stars,
                                wordsCompleted,
                                totalWords,
                                level,
                                schoolNamePreference
                            )
                            // Reset once the call returns a file or null. The button is enabled
                            // again only if no file was made.
                            isCreating = false
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isCreating && certificateFile == null
            ) {
                Text(if (isCreating) "กำลังสร้างเกียรติบัตร..." else "สร้างเกียรติบัตร")
            }

            Spacer(modifier = Modifier.height(32.dp))
        }
    }
}

/**
 * Makes the certificate PDF off the main thread, then opens it in CertificateViewActivity; tells
 * the user when it could not be made. Returns the file, or null.
 */
suspend fun createCertificateFile(
    context: Context,
    studentName: String,
    lastName: String,
    stars: Int,
    wordsCompleted: Int,
    totalWords: Int,
    level: String,
    school: String
): File? {
    // The designer runs on the IO dispatcher so PDF creation does not block the main thread. Its
    // result is the file, or null when nothing was made.
    val file = withContext(Dispatchers.IO) {
        CertificateDesigner(context).createCertificate(studentName, lastName, stars, wordsCompleted, totalWords, level, school)
    }
    // Starting an activity and showing a toast both happen back on the main dispatcher.
    withContext(Dispatchers.Main) {
        if (file != null) {
            val intent = Intent(context, CertificateViewActivity::class.java).apply {
                // These extra keys must match the ones CertificateViewActivity reads in its
                // onCreate.
                putExtra("CERTIFICATE_PATH", file.absolutePath)
                putExtra("STUDENT_NAME", studentName)
                putExtra("LAST_NAME", lastName)
            }
            context.startActivity(intent)
        } else {
            Toast.makeText(context, "ไม่สามารถสร้างเกียรติบัตรได้", Toast.LENGTH_SHORT).show()
        }
    }
    // The caller stores this value. A non-null file keeps the create button disabled.
    return file
}
