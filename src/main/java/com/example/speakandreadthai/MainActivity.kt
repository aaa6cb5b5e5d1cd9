/*
 * Shows the saved student names, lets the user pick one to practise or register, and links to
 * registration, user management, the leaderboard and an about dialog. MainActivity owns three
 * pieces of Compose state: onResume refills the name list and the last user from
 * UserPreferencesManager, and MainScreen only draws the values and callbacks it is given. Picking
 * a name runs welcomeUser, which records that name as the last user and then checks
 * isUserRegistered against the default SharedPreferences. A registered name starts LoadingActivity
 * with the saved grade, and any other name starts RegistrationActivity. onCreate also queues a
 * one-time score sync under a unique name with ExistingWorkPolicy.KEEP, so recreating the activity
 * while that job is still pending adds no second job.
 */
package com.example.speakandreadthai

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.preference.PreferenceManager
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.example.speakandreadthai.ui.theme.AppTheme
import com.example.speakandreadthai.utils.UserPreferencesManager

/**
 * The launcher: the student picker. Its lists are read again whenever it comes back to the front,
 * so a registration or a delete shows at once.
 */
class MainActivity : ComponentActivity() {
    /**
     * Set in onCreate before setContent runs, and so before onResume or welcomeUser read it.
     */
    private lateinit var userPrefs: UserPreferencesManager
    /**
     * Kept as Compose state so that writes from onResume recompose the screen. It starts empty, so
     * the no-users message can show until onResume fills it.
     */
    private val savedUsers = mutableStateOf<List<String>>(emptyList())
    /**
     * Null when no last user is stored, and then no row gets the last-user label.
     */
    private val lastUser = mutableStateOf<String?>(null)
    /**
     * Set to true by the info icon and back to false by the dialog's dismiss callback, which
     * MainScreen passes through onShowAboutDialogChange.
     */
    private val showAboutDialog = mutableStateOf(false)

    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userPrefs = UserPreferencesManager(this)

        // Scores kept while offline are sent once a network is there.
        WorkManager.getInstance(this).enqueueUniqueWork(
            "sync_all_scores",
            ExistingWorkPolicy.KEEP,
            OneTimeWorkRequest.Builder(SyncAllScoresWorker::class.java)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
        )

        // The content reads each state's value inside the lambda, so writes from onResume,
        // welcomeUser or the dialog callbacks recompose it.
        setContent {
            AppTheme {
                Scaffold(
                    topBar = {
                        TopAppBar(
                            title = { Text(stringResource(id = R.string.app_name)) },
                            actions = {
                                IconButton(onClick = {
                                    startActivity(Intent(this@MainActivity, LeaderboardActivity::class.java))
                                }) {
                                    Icon(Icons.Default.EmojiEvents, contentDescription = "อันดับคะแนน")
                                }
                                IconButton(onClick = { showAboutDialog.value = true }) {
                                    Icon(Icons.Default.Info, contentDescription = "เกี่ยวกับ")
                                }
                            }
                        )
                    }
                ) { paddingValues ->
                    Box(modifier = Modifier.padding(paddingValues)) {
                        // MainScreen keeps no state of its own; every value comes from the
                        // activity's fields, and every change goes back through these callbacks.
                        MainScreen(
                            showAboutDialogState = showAboutDialog.value,
                            onShowAboutDialogChange = { showAboutDialog.value = it },
                            onWelcomeUser = ::welcomeUser,
                            savedUsers = savedUsers.value,
                            lastUser = lastUser.value,
                            onManageUsers = {
                                startActivity(Intent(this@MainActivity, UserManagementActivity::class.java))
                            },
                            onRegisterNewUser = {
                                startActivity(Intent(this@MainActivity, RegistrationActivity::class.java))
                            }
                        )
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // toList turns whatever getUserNames returns into the List type the state holds, and the
        // rows appear in that iteration order.
        savedUsers.value = userPrefs.getUserNames().toList()
        // Read again on each resume, because another screen may have set or cleared the last user
        // while this one was in the background.
        lastUser.value = userPrefs.getLastUser()
    }

    // A registered student goes on to practise at the saved grade; anyone else registers first.
    private fun welcomeUser(name: String) {
        // Stored first, so that onResume reads the same name back when the student returns from
        // the launched screen.
        userPrefs.setLastUser(name)
        // Also written to state so the last-user label moves at once, without waiting for the next
        // onResume.
        lastUser.value = name
        // For a name "A" whose "A_school_name" is set but whose "A_district_name" is empty, this
        // is false, so RegistrationActivity opens with FORCE_REGISTER set to true.
        val intent = if (isUserRegistered(this, name)) {
            // The grade comes from the key "<name>_grade" in the default preferences and falls
            // back to 1 when it was never saved.
            Intent(this, LoadingActivity::class.java)
                .putExtra("STUDENT_NAME", name)
                .putExtra("GRADE", PreferenceManager.getDefaultSharedPreferences(this).getInt("${name}_grade", 1))
        } else {
            Intent(this, RegistrationActivity::class.java)
                .putExtra("STUDENT_NAME", name)
                .putExtra("FORCE_REGISTER", true)
        }
        startActivity(intent)
    }
}

// A user counts as registered once both school and district names are stored
private fun isUserRegistered(context: Context, name: String): Boolean {
    // This is the same default preferences file that welcomeUser reads the grade from, with each
    // key built from the name and a fixed suffix.
    val prefs = PreferenceManager.getDefaultSharedPreferences(context)
    val school = prefs.getString("${name}_school_name", "")
    val district = prefs.getString("${name}_district_name", "")
    // isNullOrEmpty treats a missing key, which returns the "" default, the same as an empty
    // value; a value made only of spaces still counts as set.
    return !school.isNullOrEmpty() && !district.isNullOrEmpty()
}

/**
 * Draws the welcome text, the pickable list or an empty-state message, and two full-width buttons
 * at the bottom. It shows AboutDialog whenever the flag it receives is true.
 */
@Composable
fun MainScreen(
    showAboutDialogState: Boolean,
    onShowAboutDialogChange: (Boolean) -> Unit,
    onWelcomeUser: (String) -> Unit,
    savedUsers: List<String>,
    lastUser: String?,
    onManageUsers: () -> Unit,
    onRegisterNewUser: () -> Unit
) {
    val context = LocalContext.current

    // Keyed on Unit, so it logs once when MainScreen enters composition and not again when
    // savedUsers or lastUser change later.
    LaunchedEffect(Unit) {
        Log.d("MainScreen", "Saved users: ${savedUsers.joinToString()}")
        Log.d("MainScreen", "Last user: $lastUser")
    }

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(id = R.string.welcome_message),
                style = MaterialTheme.typography.headlineMedium
            )

            Spacer(modifier = Modifier.height(16.dp))

            Text(
                text = "เลือกชื่อผู้ใช้",
                style = MaterialTheme.typography.titleLarge
            )

            Spacer(modifier = Modifier.height(16.dp))

            // Both branches take weight(1f), so whichever one shows fills the free space, and the
            // two buttons stay at the bottom of the column.
            if (savedUsers.isNotEmpty()) {
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    contentPadding = PaddingValues(vertical = 8.dp)
                ) {
                    // Each name is its own key, so the list must hold no duplicate names, because
                    // LazyColumn requires unique keys.
                    items(items = savedUsers, key = { it }) { user ->
                        val isRegistered = isUserRegistered(context, user)
                        UserListItem(
                            name = user,
                            isRegistered = isRegistered,
                            isLastUser = user == lastUser,
                            onClick = { onWelcomeUser(user) }
                        )
                    }
                }
            } else {
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "ยังไม่มีผู้ใช้ กรุณาลงทะเบียน",
                        style = MaterialTheme.typography.bodyLarge
                    )
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            Button(
                onClick = onRegisterNewUser,
                modifier = Modifier.fillMaxWidth()
            ) { Text("ลงทะเบียน") }

            Spacer(modifier = Modifier.height(8.dp))

            OutlinedButton(
                onClick = onManageUsers,
                modifier = Modifier.fillMaxWidth()
            ) { Text("ปรับปรุงผู้ใช้") }
        }
    }

    // Placed outside the Surface; AlertDialog draws in its own window, so its position in this
    // tree does not matter.
    if (showAboutDialogState) {
        AboutDialog(onDismiss = { onShowAboutDialogChange(false) })
    }
}

/**
 * The whole card is clickable. Below the name it shows zero, one or both status lines: the
 * last-user line in the primary colour and the unregistered line in the error colour.
 */
@Composable
fun UserListItem(
    name: String,
    isRegistered: Boolean,
    isLastUser: Boolean,
    onClick: () -> Unit
) {
    Card(
        onClick = onClick,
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
            Column {
                Text(
                    text = name,
                    style = MaterialTheme.typography.titleMedium
                )
                if (isLastUser) {
                    Text(
                        text = "ผู้ใช้ล่าสุด",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.primary
                    )
                }
                // Shown for names that isUserRegistered rejects; tapping such a row sends the
                // student to registration through welcomeUser.
                if (!isRegistered) {
                    Text(
                        text = "ยังไม่ได้ลงทะเบียน",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.error
                    )
                }
            }
        }
    }
}

/**
 * Both a dismiss request, such as back or an outside tap, and the confirm button call onDismiss,
 * which MainScreen turns into setting the flag to false.
 */
@Composable
fun AboutDialog(onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("ตกลง") }
        },
        title = { Text("เกี่ยวกับ") },
        text = {
            Text(
                """
            Encoding: UTF-8
            Example Studio by Sam Sample
            Speak and Read Thai
            xx xx xxxx - today
        """.trimIndent()
            )
        }
    )
}
