package com.lanmedex.bnatfollowapp.model

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

//Notification Type (the push's Intent, as StartActivity.changeView opens it)
//News = 0
//advice =1
//Late =2
//Absence =3
//Exam =4
//test =5
//Note =6
//Massage =7
//Vote = 8
//Chat =9 (counted in the session's chat preference)


@Entity(tableName = "UserNotification")
class UserNotification(
    @PrimaryKey(autoGenerate = true)
    var id : Int = 0 ,
    @ColumnInfo(name = "user")
    var userId: String,
    var notificationType : Int ){


}
