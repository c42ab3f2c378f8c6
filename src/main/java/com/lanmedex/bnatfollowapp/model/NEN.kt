package com.lanmedex.bnatfollowapp.model

/**
 * One row of news, advice, notes or private messages. img is the picture's file name, or the
 * text "null" for a row without one.
 */
class NEN(
    var id: String? = null,
    var title: String? = null,
    var date: String? = null,
    var img: String? = null,
    var content: String? = null
)
