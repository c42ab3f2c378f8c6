/*
 * Builds the SQL text for an "absence" table of titled, dated rows: create it, insert a row,
 * delete every row, and select all rows. SQLite assigns each row's integer ID.
 */
package com.lanmedex.bnatfollowapp.adapter.SQLQuery;

public class SQLAbsence {

    private static final String KEY_Table_Name = "absence";
    private static final String KEY_TITLE = "Title";
    private static final String KEY_ID = "ID";
    private static final String KEY_DATE = "Date";

    public static String onTableInsert(String title, String date) {
        // Each value is escaped, so a title like don't is written as 'don''t'. A null value comes
        // out of the concatenation as the text 'null'.
        return "INSERT INTO " + KEY_Table_Name + " (" + KEY_TITLE + "," + KEY_DATE + ") VALUES " + "('" + SQLText.escape(title) + "','" + SQLText.escape(date) + "');";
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
