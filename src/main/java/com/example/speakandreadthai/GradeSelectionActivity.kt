/*
 * Shows a screen where a student picks a grade from 1 to 6 and returns to MainActivity. The
 * student's name comes in through the "STUDENT_NAME" extra. Every stored value is read from
 * default SharedPreferences under a key that starts with that name: the saved grade, the school
 * and the district. Tapping a grade writes it at once. The two bottom buttons both start
 * MainActivity and finish this activity. Only the first one passes the name and chosen grade.
 */
package com.example.speakandreadthai

import android.content.Intent
import android.os.Bundle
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import com.example.speakandreadthai.ui.theme.AppTheme

class GradeSelectionActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A fixed fallback name is used when the extra is missing. Because every preference key is
        // built from this name, students with the same name read and overwrite the same saved
        // grade and school data.
        val studentName = intent.getStringExtra("STUDENT_NAME") ?: "นักเรียน"

        setContent {
            AppTheme {
                GradeSelectionScreen(studentName)
            }
        }
    }

    @Composable
    fun GradeSelectionScreen(studentName: String) {
        val context = LocalContext.current
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)

        // A student with no saved grade starts at 1. For a name "Anna" the key is "Anna_grade".
        val savedGrade = prefs.getInt("${studentName}_grade", 1)
        // remember seeds the state from the stored value only on first composition. After that,
        // taps change the state directly, and that recomposes the button colours.
        var selectedGrade by remember { mutableStateOf(savedGrade) }

        // โหลดข้อมูลโรงเรียน
        val schoolName = prefs.getString("${studentName}_school_name", "") ?: ""
        val districtName = prefs.getString("${studentName}_district_name", "") ?: ""

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "สวัสดี $studentName",
                style = MaterialTheme.typography.headlineMedium
            )

            // แสดงข้อมูลโรงเรียน (ถ้ามี)
            if (schoolName.isNotEmpty() && districtName.isNotEmpty()) {
                Text(
                    text = "โรงเรียน: $schoolName",
                    style = MaterialTheme.typography.bodyMedium
                )
                Text(
                    text = "เขต: $districtName",
                    style = MaterialTheme.typography.bodyMedium
                )
            }

            Spacer(modifier = Modifier.height(24.dp))

            Text(
                text = "เลือกระดับชั้นของคุณ",
                style = MaterialTheme.typography.titleLarge
            )

            Spacer(modifier = Modifier.height(16.dp))

            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The range is inclusive, so this builds six buttons for grades 1 through 6.
                for (grade in 1..6) {
                    // The button whose grade equals selectedGrade gets the primary colour and the
                    // rest get secondary. Only one button is highlighted at a time.
                    Button(
                        onClick = {
                            selectedGrade = grade
                            prefs.edit {
                                // The grade is stored on every tap, not only when leaving.
                                // Reopening the screen for the same name restores it even if the
                                // student never pressed the return button.
                                putInt("${studentName}_grade", grade)
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth(0.8f)
                            .padding(vertical = 8.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = if (grade == selectedGrade)
                                MaterialTheme.colorScheme.primary
                            else MaterialTheme.colorScheme.secondary
                        )
                    ) {
                        Text(text = "ป.$grade")
                    }
                }
            }

            Spacer(modifier = Modifier.height(24.dp))

            // The current selectedGrade goes to MainActivity alongside the name. finish() then
            // closes this screen so Back does not return to it.
            Button(
                onClick = {
                    val intent = Intent(context, MainActivity::class.java)
                    intent.putExtra("STUDENT_NAME", studentName)
                    intent.putExtra("STUDENT_GRADE", selectedGrade)
                    context.startActivity(intent)
                    finish()
                },
                modifier = Modifier.fillMaxWidth(0.8f)
            ) {
                Text(text = "กลับสู่หน้าหลัก")
            }

            Spacer(modifier = Modifier.height(16.dp))

            // No extras are attached here, so MainActivity receives neither a name nor a grade.
            // The stored grade for the current name is left untouched.
            OutlinedButton(
                onClick = {
                    val intent = Intent(context, MainActivity::class.java)
                    context.startActivity(intent)
                    finish()
                },
                modifier = Modifier.fillMaxWidth(0.8f)
            ) {
                Text(text = "เปลี่ยนผู้ใช้")
            }
        }
    }
}
