/*
 * Builds the SQL text for a "question" table that stores each question's QID, title and date as
 * text. Its QID is the value SQLAnswer rows keep in Q_ID, which ties the two tables together.
 */
package com.lanmedex.bnatfollowapp.adapter.SQLQuery;

public class SQLQuestion {
    private static final String KEY_Table_Name = "question";
    private static final String KEY_ID = "ID";
    private static final String KEY_QID = "QID";
    private static final String KEY_TITLE = "Title";
    private static final String KEY_DATE = "Date";

    public static String onTableInsert(String qId, String title, String date) {
        // QID is stored as quoted text, so answer lookups must pass the same text form to match
        // it.
        return "INSERT INTO " + KEY_Table_Name + " (" + KEY_QID + "," + KEY_TITLE + "," + KEY_DATE + ") VALUES "
                + "('" + SQLText.escape(qId) + "','" + SQLText.escape(title) + "','" + SQLText.escape(date) + "');";
    }

    public static String onTableCreate() {
        return "CREATE TABLE IF NOT EXISTS " + KEY_Table_Name + " ( " + KEY_ID + " INTEGER PRIMARY KEY, " + KEY_QID + " TEXT, " +
                KEY_TITLE + " TEXT, " + KEY_DATE + " TEXT)";
    }

    public static String onTableDelete() {
        return "DELETE FROM " + KEY_Table_Name + " ;";
    }

    public static String onTableSelect() {
        return "SELECT * FROM " + KEY_Table_Name + " ;";

    }
}
