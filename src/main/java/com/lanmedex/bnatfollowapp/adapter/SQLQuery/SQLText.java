package com.lanmedex.bnatfollowapp.adapter.SQLQuery;

/**
 * Static helper only; the private constructor blocks instances.
 */
final class SQLText {

    private SQLText() {
    }

    // Doubles single quotes so a value can sit inside a SQL string literal; null stays null.
    static String escape(String value) {
        // For example, O'Neil becomes O''Neil, which keeps the quote inside the literal.
        return value == null ? null : value.replace("'", "''");
    }
}
