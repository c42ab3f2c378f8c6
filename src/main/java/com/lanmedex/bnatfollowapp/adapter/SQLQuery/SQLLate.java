/*
 * Builds the SQL text for a "late" table that records a title and a date per row, with an
 * SQLite-assigned ID.
 */
package com.lanmedex.bnatfollowapp.adapter.SQLQuery;

public class SQLLate {
    private static final String KEY_Table_Name = "late";
    private static final String KEY_ID = "ID";
    private static final String KEY_TITLE = "Title";
    private static final String KEY_DATE = "Date";

    public static String onTableInsert(String name, String date) {
        // The name argument goes into the Title column. Escaping doubles any single quote, and a
        // null argument becomes the text 'null'.
        return "INSERT INTO " + KEY_Table_Name + " (" + KEY_TITLE + "," + KEY_DATE + ") VALUES " + "('" + SQLText.escape(name) + "','" + SQLText.escape(date) + "');";
    }

    public static String onTableCreate() {
        return "CREATE TABLE IF NOT EXISTS " + KEY_Table_Name + " ( " + KEY_ID + " INTEGER PRIMARY KEY, " + KEY_TITLE + " TEXT, " + KEY_DATE + " TEXT)";
    }

    public static String onTableDelete() {
        return "DELETE FROM " + KEY_Table_Name + " ;";
    }

    public static String onTableSelect() {
        return "SELECT * FROM " + KEY_Table_Name + " ;";

    }
}
