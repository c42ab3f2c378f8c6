/*
 * Builds the SQL text for a "chat" table that keeps each message's text, date and user marker as
 * text, with an SQLite-assigned integer ID. The table can be created, appended to, emptied or read
 * in full.
 */
package com.lanmedex.bnatfollowapp.adapter.SQLQuery;

public class SQLChat {

    private static final String KEY_Table_Name = "chat";
    private static final String KEY_ID = "ID";
    private static final String KEY_TEXT = "ChatText";
    private static final String KEY_DATE = "Date";
    private static final String KEY_USER = "user";

    public static String onTableInsert(String text, String date, String user) {
        // Quotes in the text are doubled, so it's is written as 'it''s'. A null argument is
        // written as the text 'null', not as SQL NULL.
        return "INSERT INTO " + KEY_Table_Name + " (" + KEY_TEXT + "," + KEY_DATE + "," + KEY_USER + ") VALUES "
                + "('" + SQLText.escape(text) + "','" + SQLText.escape(date) + "','" + SQLText.escape(user) + "');";
    }

    public static String onTableCreate() {
        return "CREATE TABLE IF NOT EXISTS " + KEY_Table_Name + " ( " + KEY_ID + " INTEGER PRIMARY KEY, " + KEY_TEXT + " TEXT, " + KEY_DATE + " TEXT, " + KEY_USER + " TEXT)";
    }

    public static String onTableDelete() {
        return "DELETE FROM " + KEY_Table_Name + " ;";
    }

    public static String onTableSelect() {
        return "SELECT * FROM " + KEY_Table_Name + " ;";

    }
}
