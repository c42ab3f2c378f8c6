/*
 * Result row of UserDao.getAllUserWithNotificationCount: a User plus the NotifyCount column from
 * that query.
 */
package com.lanmedex.bnatfollowapp.model

import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName

/**
 * The property name NotifyCount matches the query's alias, which lets Room map the column to it.
 */
class UserNotifyCount(
        @SerializedName("NotifyCount")
        var NotifyCount: Int? = 0,
        id:Int? = null,
        fullName: String?= null,
        guid :String? = null,
        gender: String? = null,
        section: String? = null,
        isSignIn :Boolean? = null
):User(id, fullName,guid,gender,section,isSignIn){
    /**
     * Gson also writes the fields inherited from User, so the JSON carries NotifyCount next to
     * them.
     */
    override fun toString(): String {
        return GsonBuilder().create().toJson(this)
    }
}
