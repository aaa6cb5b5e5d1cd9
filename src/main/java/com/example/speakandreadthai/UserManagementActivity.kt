/*
 * Lists the stored user names and lets each one be deleted after confirmation.
 * UserManagementScreen loads the names from UserPreferencesManager into Compose state and marks
 * the row that equals getLastUser. On confirm, it calls deleteUserData, which removes the user
 * from preferences, training stats and the score database in that order, and then reloads the
 * list. userToDelete and showDeleteDialog carry the chosen name from a row's delete button to the
 * dialog. The back arrow closes the activity.
 */
package com.example.speakandreadthai

import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.speakandreadthai.ui.theme.AppTheme
import com.example.speakandreadthai.utils.TrainingStatsManager
import com.example.speakandreadthai.utils.UserPreferencesManager
import com.example.thaireading.DatabaseHelper

class UserManagementActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AppTheme {
                UserManagementScreen(
                    onBackPressed = {
                        finish()
                    }
                )
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UserManagementScreen(onBackPressed: () -> Unit) {
    val context = LocalContext.current
    val userPrefs = remember { UserPreferencesManager(context) }
    val trainingStatsManager = remember { TrainingStatsManager(context) }
    val dbHelper = remember { DatabaseHelper(context) }

    // แสดงชื่อผู้ใช้ทั้งหมดเพื่อการดีบัก
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs once when the screen enters composition, not on each
        // recomposition, so the names are logged once per visit.
        val names = userPrefs.getUserNames()
        Log.d("UserManagementScreen", "รายชื่อผู้ใช้: ${names.joinToString()}")
    }

    // รายชื่อผู้ใช้ถูกเก็บเป็น state และกำหนดค่าใหม่หลังการลบเพื่อให้ UI อัปเดต
    var users by remember { mutableStateOf(userPrefs.getUserNames().toList()) }
    var showDeleteDialog by remember { mutableStateOf(false) }
    // userToDelete holds the name from the row's click until the dialog's confirm. It is not
    // cleared after a delete, so the toast can still show the removed name.
    var userToDelete by remember { mutableStateOf("") }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("จัดการข้อมูลผู้ใช้") },
                navigationIcon = {
                    IconButton(onClick = onBackPressed) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "กลับ"
                        )
                    }
                }
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // An empty list shows a centred message in place of the LazyColumn, including after
            // the last user is deleted.
            if (users.isEmpty()) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Text(text = "ไม่พบข้อมูลผู้ใช้")
                }
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // getLastUser is called for every row on each composition. The row whose name
                    // matches gets the current-user label.
                    items(users) { user ->
                        UserItem(
                            name = user,
                            isCurrentUser = user == userPrefs.getLastUser(),
                            onDeleteClick = {
                                userToDelete = user
                                showDeleteDialog = true
                            }
                        )
                    }
                }
            }
        }

        // Dialog สำหรับยืนยันการลบ
        if (showDeleteDialog) {
            // Confirm deletes first and then re-reads getUserNames, so the list shows whatever the
            // stores now hold. Assigning users triggers the recomposition that drops the row.
            AlertDialog(
                onDismissRequest = { showDeleteDialog = false },
                confirmButton = {
                    TextButton(
                        onClick = {
                            // ลบข้อมูลผู้ใช้
                            deleteUserData(userPrefs, trainingStatsManager, dbHelper, userToDelete)

                            // อัพเดทรายชื่อและรีเฟรช UI
                            users = userPrefs.getUserNames().toList()

                            // แสดงข้อความยืนยัน
                            Toast.makeText(
                                context,
                                "ลบข้อมูลของ '$userToDelete' เรียบร้อยแล้ว",
                                Toast.LENGTH_SHORT
                            ).show()

                            // ปิด dialog
                            showDeleteDialog = false
                        }
                    ) {
                        Text("ยืนยัน")
                    }
                },
                dismissButton = {
                    TextButton(onClick = { showDeleteDialog = false }) {
                        // Cancel and a tap outside the dialog both only close it, deleting
                        // nothing. userToDelete stays set until another row is chosen.
                        Text("ยกเลิก")
                    }
                },
                title = { Text("ยืนยันการลบข้อมูล") },
                text = { Text("คุณต้องการลบข้อมูลผู้ใช้ '$userToDelete' ใช่หรือไม่?\nการดำเนินการนี้ไม่สามารถเรียกคืนได้") }
            )
        }
    }
}

/**
 * ฟังก์ชันสำหรับลบข้อมูลผู้ใช้ทั้งหมด
 */
private fun deleteUserData(
    userPrefs: UserPreferencesManager,
    trainingStatsManager: TrainingStatsManager,
    dbHelper: DatabaseHelper,
    userName: String
) {
    // ลบข้อมูลผู้ใช้
    userPrefs.deleteUser(userName)

    // ลบสถิติการฝึกฝน
    trainingStatsManager.deleteUserStats(userName)

    // ลบคะแนนในฐานข้อมูล
    dbHelper.deleteUserScores(userName)
}

/**
 * แสดงข้อมูลผู้ใช้แต่ละคน
 */
@Composable
fun UserItem(
    name: String,
    isCurrentUser: Boolean,
    onDeleteClick: () -> Unit
) {
    // Puts the name on the left and the delete icon on the right through SpaceBetween. The icon
    // only reports the click; the caller decides what happens.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // แสดงชื่อผู้ใช้
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = name,
                    style = MaterialTheme.typography.titleMedium
                )

                // The label shows only when the caller passes isCurrentUser as true.
                if (isCurrentUser) {
                    Text(
                        text = "ผู้ใช้ปัจจุบัน",
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }

            // ปุ่มลบ
            IconButton(onClick = onDeleteClick) {
                Icon(
                    imageVector = Icons.Default.Delete,
                    contentDescription = "ลบผู้ใช้",
                    tint = Color.Red
                )
            }
        }
    }
}
