package com.lanmedex.bnatfollowapp.model

/**
 * One row of absences, lateness, quizzes or exams.
 */
class ALBTEMV(
    var ID: String? = null,
    var title: String? = null,
    var date: String? = null
)
