package com.lanmedex.bnatfollowapp.model

/**
 * One chat message. user is 1 for the parent's own message and 0 for the school's; the chat
 * list takes it as the row's view type.
 */
class Msg(
    var msgText: String? = null,
    var msgDate: String? = null,
    var user: Int = 0
)
