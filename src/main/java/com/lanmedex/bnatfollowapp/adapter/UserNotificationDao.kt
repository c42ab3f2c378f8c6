/*
 * Stores notification rows for each user and counts or deletes them. Each count query filters on
 * one fixed notificationType code and gives the total for that category. The delete queries clear
 * rows by user, by type, or by both together.
 */
package com.lanmedex.bnatfollowapp.adapter

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import com.lanmedex.bnatfollowapp.model.UserNotification

@Dao
interface UserNotificationDao {

    /**
     * This insert sets no conflict strategy, so Room's default abort applies if an id is
     * duplicated. An id of 0 lets Room generate a new one.
     */
    @Insert
    fun insert(vararg user: UserNotification): LongArray

    /**
     * Type codes 0 to 8 are fixed in these queries and must match the notificationType values
     * stored on insert (the push's Intent), as listed beside UserNotification.
     */
    @Query("SELECT count(*) FROM UserNotification WHERE user = :userId AND notificationType = 3")
    fun selectCountNotifyAbsence(userId: String): Int


    @Query("SELECT count(*) FROM UserNotification WHERE user = :userId AND notificationType = 4")
    fun selectCountNotifyExam(userId: String): Int


    @Query("SELECT count(*) FROM UserNotification WHERE user = :userId AND notificationType = 2")
    fun selectCountNotifyLate(userId: String): Int


    @Query("SELECT count(*) FROM UserNotification WHERE user = :userId AND notificationType = 5")
    fun selectCountNotifyTest(userId: String): Int

    @Query("SELECT count(*) FROM UserNotification WHERE user = :userId AND notificationType = 1")
    fun selectCountNotifyAdvice(userId: String): Int


    @Query("SELECT count(*) FROM UserNotification WHERE user = :userId AND notificationType = 7")
    fun selectCountNotifyMassage(userId: String): Int

    @Query("SELECT count(*) FROM UserNotification WHERE user = :userId AND notificationType = 0")
    fun selectCountNotifyNews(userId: String): Int

    /**
     * Each of these counts returns 0 when the user has no rows of that type.
     */
    @Query("SELECT count(*) FROM UserNotification WHERE user = :userId AND notificationType = 8")
    fun selectCountNotifyVote(userId: String): Int

    @Query("SELECT count(*) FROM UserNotification WHERE user = :userId AND notificationType = 6")
    fun selectCountNotifyNote(userId: String): Int

    /**
     * Removes all of the user's rows, whatever their type.
     */
    @Query("DELETE FROM UserNotification WHERE user = :userId")
    fun deleteByUserId(userId: String)

    /**
     * notificationType is bound as a String but the column holds integers. SQLite converts the
     * text to a number before comparing, so "3" matches rows stored with 3.
     */
    @Query("DELETE FROM UserNotification WHERE user = :userId AND notificationType = :notificationType")
    fun deleteByTypeAndUser(userId: String, notificationType: String)

    /**
     * Removes rows of this type for every user.
     */
    @Query("DELETE FROM UserNotification WHERE  notificationType = :notificationType")
    fun deleteByType(notificationType: String)
}
