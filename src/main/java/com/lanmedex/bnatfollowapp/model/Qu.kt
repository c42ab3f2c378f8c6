package com.lanmedex.bnatfollowapp.model

/**
 * One voting question; ID is the server's question id.
 */
class Qu(
    var title: String? = null,
    var date: String? = null,
    var ID: String? = null
)
