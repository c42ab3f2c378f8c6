/*
 * Builds the SQL text for the exam list, which is kept in a table named "test" with an RID, a
 * title and a date per row. Apart from the table name, it works like the other single-table
 * builders: create, insert, delete all, select all.
 */
package com.lanmedex.bnatfollowapp.adapter.SQLQuery;

public class SQLExam {
    private static final String KEY_Table_Name = "test";
    private static final String KEY_ID = "ID";
    private static final String KEY_RID = "RID";
    private static final String KEY_TITLE = "Title";
    private static final String KEY_DATE = "Date";

    public static String onTableInsert(String rid, String title, String date) {
        // All three values are escaped and quoted, so each is stored as text, even an RID that
        // looks like a number.
        return "INSERT INTO " + KEY_Table_Name + " (" + KEY_RID + "," + KEY_TITLE + "," + KEY_DATE + ") VALUES "
                + "('" + SQLText.escape(rid) + "','" + SQLText.escape(title) + "','" + SQLText.escape(date) + "');";
    }

    public static String onTableCreate() {
        return "CREATE TABLE IF NOT EXISTS " + KEY_Table_Name + " ( " + KEY_ID + " INTEGER PRIMARY KEY, " + KEY_RID + " TEXT, " +
                KEY_TITLE + " TEXT, " + KEY_DATE + " TEXT)";
    }

    public static String onTableDelete() {
        return "DELETE FROM " + KEY_Table_Name + " ;";
    }

    public static String onTableSelect() {
        return "SELECT * FROM " + KEY_Table_Name + " ;";

    }
}
