/*
 * Declares the Room database that hands out the visit DAO and keeps one instance for the process.
 * Callers reach it through getDatabase, which builds it from the application context under the
 * database name kept in the constants.
 */
package net.lanvefen.android.visitrange.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.utils.AppConstants
import app.visit.VisitDao
import kotlinx.coroutines.CoroutineScope

/**
 * The Room database of visits. Room finds its implementation, AppDatabase_Impl, by name.
 */
abstract class AppDatabase : RoomDatabase() {

    abstract fun visitDao(): VisitDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * One database for the whole process, built on first use. The scope is the caller's.
         */
        fun getDatabase(context: Context, scope: CoroutineScope): AppDatabase =
            INSTANCE ?: synchronized(this) {
                // The second check inside the lock means a thread that waited while another thread
                // built the database reuses that instance instead of building a second one.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    AppConstants.databaseName
                ).build().also { INSTANCE = it }
            }
    }
}
