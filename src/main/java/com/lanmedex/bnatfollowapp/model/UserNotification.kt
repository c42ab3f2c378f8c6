package com.lanmedex.bnatfollowapp.model

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

//Notification Type
//Absence =1
//Exam =2
//Late =3
//test =4
//advice =5
//Massage =6
//News = 7
//Vote = 8
//Note =9


@Entity(tableName = "UserNotification")
class UserNotification(
    @PrimaryKey(autoGenerate = true)
    var id : Int = 0 ,
    @ColumnInfo(name = "user")
    var userId: String,
    var notificationType : Int ){


}
