/*
 * Collects a student's name, school and district in a Compose form and saves them on submit.
 * RegistrationScreen keeps the form's state in remembered MutableState holders and passes them to
 * RegistrationContent, which reads and writes them directly. When the button is pressed,
 * RegistrationContent validates the fields. It then calls saveStudentInfo to write per-name
 * preference keys and record the name through UserPreferencesManager. Finally it hands the name to
 * onRegistrationComplete.
 */
package com.example.speakandreadthai

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import com.example.speakandreadthai.utils.UserPreferencesManager

/**
 * Holds the form's state for RegistrationContent, the name seeded from studentName. A forced
 * registration (a student picked on home who is not registered yet) offers no way back.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RegistrationScreen(
    studentName: String,
    forceRegister: Boolean,
    onRegistrationComplete: (String) -> Unit,
    onBack: () -> Unit
) {
    // The context is captured here and passed down because the button's click handler is not
    // composable and cannot read LocalContext itself.
    val context = LocalContext.current
    // remember seeds the field only once, so a different studentName passed in while this screen
    // stays composed does not replace what the field already holds.
    val name = remember { mutableStateOf(studentName) }
    val school = remember { mutableStateOf("") }
    val district = remember { mutableStateOf("") }
    // showError and errorMessage are set together by the button handler, and the message is shown
    // only while showError is true.
    val showError = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf("") }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { },
                navigationIcon = {
                    if (!forceRegister) {
                        IconButton(onClick = onBack) {
                            // The button shows only an icon, so contentDescription is the label
                            // screen readers announce for it.
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "กลับ")
                        }
                    }
                }
            )
        }
    ) { paddingValues ->
        Box(modifier = Modifier.padding(paddingValues)) {
            // The MutableState holders themselves are passed rather than their values, so edits
            // made in the child update the state owned by this screen.
            RegistrationContent(name, school, district, showError, errorMessage, context, onRegistrationComplete)
        }
    }
}

/**
 * Stores the student's school and district in the default preferences, where the rest of the app
 * reads them, and adds the name to the saved users as the last one.
 */
internal fun saveStudentInfo(context: Context, name: String, school: String, district: String) {
    // The keys are built from the name as entered. For example, "Ann" gives "Ann_school_name" and
    // "Ann_district_name", so registering the same name again overwrites the earlier school and
    // district.
    PreferenceManager.getDefaultSharedPreferences(context).edit {
        putString("${name}_school_name", school)
        putString("${name}_district_name", district)
    }
    // This runs after the edit block returns, so the school and district are already applied to
    // the preferences when the name is added.
    UserPreferencesManager(context).addUserName(name)
}

/**
 * Each text field writes straight back into its holder, so the form has no local state of its own.
 * The button is the only place where input is checked and saved.
 */
@Composable
internal fun RegistrationContent(
    studentName: MutableState<String>,
    school: MutableState<String>,
    district: MutableState<String>,
    showError: MutableState<Boolean>,
    errorMessage: MutableState<String>,
    context: Context,
    onRegisterComplete: (String) -> Unit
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
        // The spacer sits inside the condition, so the extra gap appears only together with the
        // message.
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
                    showError.value = true
                    errorMessage.value = "กรุณากรอกชื่อนักเรียน"
                } else if (!school.value.isBlank() && !district.value.isBlank()) {
                    saveStudentInfo(
                        context,
                        studentName.value,
                        school.value,
                        district.value
                    )
                    // This is reached only after saveStudentInfo returns, and it passes the name
                    // exactly as typed, including any surrounding spaces.
                    onRegisterComplete(studentName.value)
                } else {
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
