package com.lanmedex.bnatfollowapp.model

/**
 * One answer of a voting question; checked marks the answer this student gave.
 */
class An(
    var content: String? = null,
    var ID: String? = null,
    var questions_ID: String? = null,
    var checked: Boolean = false
)
