/*
 * Test helpers shared by the Robolectric tests. startHost resets the process-wide singletons left
 * by an earlier test's application and then runs the app's startup provider. registerStudent seeds
 * saved student data. launch opens an activity with extras and records it in launched, so that the
 * ClosesActivities rule can close it after each test. The remaining helpers read which activity
 * was started next, fake the network state, run a local score server and run blocking work off the
 * main thread.
 */
package com.example.speakandreadthai

import android.content.Context
import android.content.Intent
import androidx.preference.PreferenceManager
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.impl.WorkManagerImpl
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * This is a getter, so each read gets the current test's application and never keeps one from an
 * earlier test.
 */
val context: Context get() = ApplicationProvider.getApplicationContext()

fun prefs() = PreferenceManager.getDefaultSharedPreferences(context)

/**
 * Plays the host's part that Robolectric leaves out: the androidx.startup provider the manifest
 * declares, which starts WorkManager. Singletons from an earlier test's application are cleared
 * first, as a new process would have none.
 */
fun startHost() {
    // Each listed static field is found by reflection and set to null. If a library renames one of
    // these private fields, getDeclaredField throws NoSuchFieldException and every caller fails.
    for ((type, field) in listOf(
        AppInitializer::class.java to "sInstance",
        WorkManagerImpl::class.java to "sDefaultInstance",
        WorkManagerImpl::class.java to "sDelegatedInstance",
        AppDatabase::class.java to "INSTANCE"
    )) {
        type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
    }
    // Setting up the provider runs its onCreate, which runs the initializers declared in the
    // manifest. The authority must be the one the manifest gives the provider.
    Robolectric.setupContentProvider(InitializationProvider::class.java, "com.example.speakandreadthai.androidx-startup")
}

/**
 * The grade is saved under the key "<name>_grade" only when one is given, so
 * registerStudent("มานี", grade = 2) writes "มานี_grade" = 2. commit() writes synchronously, so
 * the value is stored before any activity reads it.
 */
fun registerStudent(name: String, school: String = "โรงเรียนวัดทอง", district: String = "บางกอกน้อย", grade: Int? = null) {
    saveStudentInfo(context, name, school, district)
    if (grade != null) prefs().edit().putInt("${name}_grade", grade).commit()
}

/**
 * Only String, Int, Long and Boolean values are put into the intent; an extra of any other type is
 * left out without an error.
 */
inline fun <reified T : android.app.Activity> launch(vararg extras: Pair<String, Any>): ActivityScenario<T> {
    val intent = Intent(context, T::class.java)
    extras.forEach { (key, value) ->
        when (value) {
            is String -> intent.putExtra(key, value)
            is Int -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
        }
    }
    // Recording the scenario is what lets ClosesActivities close it at the end of the test.
    return ActivityScenario.launch<T>(intent).also { launched += it }
}

/**
 * A single list for the whole JVM, shared by every test class that applies ClosesActivities; that
 * rule empties it after each test.
 */
val launched = mutableListOf<ActivityScenario<*>>()

/**
 * Closes the activities a test launched: left running, their compositions keep later tests'
 * Compose from ever getting idle.
 */
class ClosesActivities : org.junit.rules.ExternalResource() {
    override fun after() {
        // runCatching lets the remaining activities close even when one close throws. The list is
        // then cleared so that the next test does not close the same scenarios again.
        launched.forEach { runCatching { it.close() } }
        launched.clear()
    }
}

/** The next activity the app started, or null. */
fun nextStarted(): Intent? {
    // Work queued on the main looper runs first, so an activity start posted by a click is
    // recorded before it is read. Each call takes the recorded intent off the queue, so a second
    // call returns the one after it.
    ShadowLooper.idleMainLooper()
    return shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
}

/** A local HTTP server at the address the score server setting names for the tests. */
fun scoreServer(): okhttp3.mockwebserver.MockWebServer = okhttp3.mockwebserver.MockWebServer().apply {
    // The score.server.url system property must be set and must name a host and an explicit port;
    // the server binds to exactly those.
    val url = java.net.URI(System.getProperty("score.server.url"))
    start(java.net.InetAddress.getByName(url.host), url.port)
}

/**
 * MockWebServer serves queued responses in order, one per request, so replies must be queued in
 * the order the requests will arrive.
 */
fun okhttp3.mockwebserver.MockWebServer.reply(body: String, code: Int = 200) =
    enqueue(okhttp3.mockwebserver.MockResponse().setResponseCode(code).setBody(body))

/**
 * Both views of connectivity are cleared: the default network is marked inactive and there is no
 * active network info.
 */
fun offline() {
    val manager = context.getSystemService(android.net.ConnectivityManager::class.java)
    shadowOf(manager).setDefaultNetworkActive(false)
    shadowOf(manager).setActiveNetworkInfo(null)
}

/** The device's network: connected, with internet. */
fun online() {
    val manager = context.getSystemService(android.net.ConnectivityManager::class.java)
    val capabilities = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
    shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
    // The INTERNET capability is attached to whatever network is currently active.
    shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
}

/** Runs off the main thread, as the app's callers of the database do. */
fun <T> io(block: suspend () -> T): T =
    kotlinx.coroutines.runBlocking(kotlinx.coroutines.Dispatchers.IO) { block() }
