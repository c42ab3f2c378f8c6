/*
 * Declares the Room queries on the Users table. They insert or replace users, look them up by GUID
 * or by the signed-in flag, and set or clear that flag. One query also lists users with a count of
 * their stored notifications.
 */
package com.lanmedex.bnatfollowapp.adapter

import android.arch.lifecycle.LiveData
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import com.lanmedex.bnatfollowapp.model.User
import com.lanmedex.bnatfollowapp.model.UserNotifyCount

@Dao
interface UserDao {

    /**
     * REPLACE overwrites a row whose primary key already exists. The row ids come back in the same
     * order as the arguments.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg user: User): LongArray

    /**
     * WHERE 1 matches every row, so the observed list holds at most one user.
     */
    @Query("SELECT * FROM Users WHERE 1 LIMIT 1")
    fun selectAll(): LiveData<List<User>>

    @Query("SELECT * FROM Users")
    fun select(): List<User>?

    @Query("SELECT * FROM Users WHERE GUID = :guid LIMIT 1")
    fun selectUser(guid: String): User?

    @Query("SELECT * FROM Users WHERE isSignIn = 1 LIMIT 1")
    fun selectUser(): User?

    @Query("DELETE FROM Users WHERE GUID = :guid")
    fun deleteUser(guid: String)

    /**
     * Sets the flag only for the given GUID and leaves other rows as they are. Call
     * updateToLogOutAll first so that a single user stays signed in.
     */
    @Query("UPDATE Users SET isSignIn = 1 WHERE GUID = :guid")
    fun updateCurrentUserSession(guid: String)

    @Query("UPDATE Users SET isSignIn = 0")
    fun updateToLogOutAll()

    /**
     * Returns how many rows have isSignIn set, and 0 when none do.
     */
    @Query("SELECT COUNT(id) FROM Users WHERE isSignIn = 1")
    fun isLoggedIn(): Int

    @Query("SELECT COUNT(*) FROM Users")
    fun isThereUsers(): Int

    /**
     * For each user, the subquery counts the UserNotification rows whose user column equals that
     * user's GUID. It aliases the result as NotifyCount, which fills UserNotifyCount.NotifyCount.
     * For example, a user with 3 stored notifications gets NotifyCount 3. Only the first 10 users
     * are returned.
     */
    @Query(
        "SELECT Users.* ,( SELECT count(UserNotification.id)  FROM 'UserNotification'" +
                " Where Users.GUID = UserNotification.user LIMIT 1) as NotifyCount " +
                " FROM 'Users' LIMIT 10"
    )
    fun getAllUserWithNotificationCount(): LiveData<List<UserNotifyCount>>
}
