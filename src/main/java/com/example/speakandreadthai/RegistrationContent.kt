package com.example.speakandreadthai

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The caller owns all the state. Each field writes every keystroke back into its MutableState, so
 * the caller always sees the current input.
 */
@Composable
internal fun RegistrationContent(
    studentName: MutableState<String>,
    school: MutableState<String>,
    district: MutableState<String>,
    showError: MutableState<Boolean>,
    errorMessage: MutableState<String>,
    context: Context,
    onRegisterComplete: Function1<String, Unit>
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "ลงทะเบียนข้อมูลนักเรียน",
            style = MaterialTheme.typography.headlineMedium
        )
        Spacer(modifier = Modifier.height(24.dp))
        OutlinedTextField(
            value = studentName.value,
            onValueChange = { studentName.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("ชื่อนักเรียน") }
        )
        Spacer(modifier = Modifier.height(16.dp))
        OutlinedTextField(
            value = school.value,
            onValueChange = { school.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("โรงเรียน") }
        )
        Spacer(modifier = Modifier.height(16.dp))
        OutlinedTextField(
            value = district.value,
            onValueChange = { district.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("อำเภอ") }
        )
        // Only one message is shown at a time. Each failing branch overwrites errorMessage, so the
        // latest failed check wins.
        if (showError.value) {
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = errorMessage.value,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall
            )
        }
        Spacer(modifier = Modifier.height(24.dp))
        Button(
            onClick = {
                // Name is checked first, then school and district must both be filled
                if (studentName.value.isBlank()) {
                    // isBlank counts whitespace-only input as empty, so a name of spaces fails
                    // here before school or district is checked.
                    showError.value = true
                    errorMessage.value = "กรุณากรอกชื่อนักเรียน"
                } else if (!school.value.isBlank() && !district.value.isBlank()) {
                    // Values are stored exactly as typed. The blank checks neither trim nor change
                    // them.
                    saveStudentInfo(
                        context,
                        studentName.value,
                        school.value,
                        district.value
                    )
                    // This runs after saving, so completion handling can read the stored info.
                    // Only the name is passed on.
                    onRegisterComplete.invoke(studentName.value)
                } else {
                    // Reached when the name is filled but school, district or both are blank.
                    showError.value = true
                    errorMessage.value = "กรุณากรอกข้อมูลให้ครบถ้วน"
                }
            },
            modifier = Modifier.fillMaxWidth(0.8f)
        ) {
            Text("ลงทะเบียน")
        }
    }
}
