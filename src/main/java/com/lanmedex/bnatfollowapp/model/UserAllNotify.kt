/*
 * Holds a set of notification counts per category under the JSON keys given by SerializedName. It
 * is a plain class, not a Room entity.
 */
package com.lanmedex.bnatfollowapp.model

import com.google.gson.annotations.SerializedName

/**
 * notifyAll is its own field, and nothing here computes it from the other counts.
 */
class UserAllNotify(
        @SerializedName("NotifyAbsence")
        var notifyAbsence: Int,
        @SerializedName("NotifyExam")
        var notifyExam: Int,
        @SerializedName("NotifyLate")
        var notifyLate: Int,
        @SerializedName("NotifyQuiz")
        var notifyQuiz: Int,
        @SerializedName("NotifyAdvice")
        var notifyAdvice : Int,
        @SerializedName("NotifyMassage")
        var notifyMassage: Int,
        @SerializedName("NotifyAll")
        var notifyAll: Int
)
