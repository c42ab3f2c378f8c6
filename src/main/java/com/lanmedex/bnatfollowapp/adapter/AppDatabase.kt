/*
 * Builds and hands out one Room database named FollowApp that holds the Users and UserNotification
 * tables. It exposes one DAO for each table, and every caller shares the same cached instance.
 */
package com.lanmedex.bnatfollowapp.adapter

import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.content.Context
import com.lanmedex.bnatfollowapp.model.User
import com.lanmedex.bnatfollowapp.model.UserNotification

/**
 * Room compares this version number with the one stored on the device when it opens the database.
 */
@Database(
    entities = [
        User::class,
        UserNotification::class],
    version = 3
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun userDao(): UserDao
    abstract fun userNotificationDao(): UserNotificationDao

    companion object {
        /**
         * Stays null until the first getAppDatabase call, then holds the database for the rest of
         * the process.
         */
        private var INSTANCE: AppDatabase? = null

        /**
         * Builds the database from the application context, so the cached instance keeps no
         * reference to the caller's Activity. It allows queries on the main thread, so DAO methods
         * can be called without a background thread.
         */
        fun getAppDatabase(context: Context): AppDatabase {
            if (INSTANCE == null) {
                INSTANCE = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java, "FollowApp"
                )
                    .allowMainThreadQueries()
                    .build()
            }
            return INSTANCE!!
        }
    }

}
