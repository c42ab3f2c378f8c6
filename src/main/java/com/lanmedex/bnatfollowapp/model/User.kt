/*
 * Room entity for the Users table. The SerializedName annotations set its Gson JSON keys, and it
 * is Serializable.
 */
package com.lanmedex.bnatfollowapp.model

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The class is open so UserNotifyCount can add a count column. id stays null until Room generates
 * it on insert.
 */
@Entity(tableName = "Users")
open class User(
    @PrimaryKey(autoGenerate = true)
    var id: Int? = null,
    @SerializedName("FullName")
    var fullName: String? = null,
    @SerializedName("GUID")
    var guid :String? = null,
    @SerializedName("Gender")
    var gender: String? = null,
    @SerializedName("Section")
    var section: String? = null,
    @SerializedName("isSignIn")
    var isSignIn :Boolean? = null
):Serializable{
    /**
     * Produces JSON using the SerializedName keys, and Gson's default settings leave out null
     * fields.
     */
    override fun toString(): String {
        return GsonBuilder().create().toJson(this)
    }

}
