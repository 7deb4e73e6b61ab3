package com.elrotia.sampleauthenticator.DataRepo

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

import kotlinx.coroutines.CoroutineScope

/**
 * Raising the version with no Migration makes Room drop and recreate transaction_table
 * (fallbackToDestructiveMigration), so stored rows are lost.
 */
@Database(entities = [Data::class], version = 1,exportSchema=false)
abstract class AppDatabase: RoomDatabase() {

    abstract fun transDao(): DataDAO

    companion object {
        // Singleton prevents multiple instances of database opening at the
        // same time.
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context, scope: CoroutineScope): AppDatabase {
            // if the INSTANCE is not null, then return it,
            // if it is, then create the database
            return INSTANCE ?: synchronized(this) {
                // The application context is used so the cached singleton never holds on to an
                // Activity.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "transaction_database"
                )
                    .fallbackToDestructiveMigration()
                    .addCallback(TransactionDatabaseCallback(scope))
                    .build()
                INSTANCE = instance
                instance
            }
        }
        private class TransactionDatabaseCallback(
            private val scope: CoroutineScope
        ) : RoomDatabase.Callback() {

            override fun onOpen(db: SupportSQLiteDatabase) {
                super.onOpen(db)
            }
        }

        /**
         * Removes every row from transaction_table and inserts nothing back.
         */
        suspend fun populateDatabase(transDao: DataDAO) {
            // Delete all content here.
            transDao.delete()
        }


    }
}
