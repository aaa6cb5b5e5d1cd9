package com.example.speakandreadthai

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [Score::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract fun scoreDao(): ScoreDao

    companion object {
        /**
         * Volatile so that a value written by one thread is visible to other threads reading it
         * outside the lock.
         */
        @Volatile private var INSTANCE: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase {
            // INSTANCE is checked again inside the lock, so a thread that waited there reuses the
            // database the first one built.
            return INSTANCE ?: synchronized(this) {
                // Uses the application context so the singleton never holds an Activity.
                val instance = INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "speak_and_read_thai_db"
                )
                    .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
