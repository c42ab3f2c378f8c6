/*
 * Builds the SQL text for an "answer" table. Each row links an answer's text and A_ID to its
 * question's Q_ID and carries an isAns flag kept as text. Answers are read one question at a time,
 * and onTableUpdate marks the chosen answer.
 */
package com.lanmedex.bnatfollowapp.adapter.SQLQuery;

public class SQLAnswer {
    private static final String KEY_Table_Name = "answer";
    private static final String KEY_ID = "ID";
    private static final String KEY_CONTENT = "Content";
    private static final String KEY_A_ID = "A_ID";
    private static final String KEY_Q_ID = "Q_ID";
    private static final String KEY_ANS = "isAns";

    public static String onTableInsert(String answer, String qId, String aId, String isAns) {
        // The parameters arrive as answer, qId, aId, isAns, but the columns are listed as Content,
        // A_ID, Q_ID, isAns, and the values are placed in the column order.
        return "INSERT INTO " + KEY_Table_Name + " (" + KEY_CONTENT + "," + KEY_A_ID + "," + KEY_Q_ID + "," + KEY_ANS + ") VALUES "
                + "('" + SQLText.escape(answer) + "','" + SQLText.escape(aId) + "','" + SQLText.escape(qId) + "','" + SQLText.escape(isAns) + "');";
    }

    public static String onTableSelect(String qId) {
        // Q_ID is compared as text, so a qId of "7" matches '7' but not '07'.
        return "SELECT * FROM " + KEY_Table_Name + " WHERE " + KEY_Q_ID + " = '" + SQLText.escape(qId) + "';";
    }

    public static String onTableUpdate(String aId) {
        // Sets isAns to '1' on every row with this A_ID. No statement here ever sets the flag back
        // to another value.
        return "UPDATE " + KEY_Table_Name + " SET " + KEY_ANS + " = '1'" + " WHERE " + KEY_A_ID + " = '" + SQLText.escape(aId) + "' ;";
    }

    public static String onTableCreate() {
        return "CREATE TABLE IF NOT EXISTS " + KEY_Table_Name + " ( " + KEY_ID + " INTEGER PRIMARY KEY, " + KEY_CONTENT + " TEXT, " + KEY_A_ID + " TEXT, " +
                KEY_Q_ID + " TEXT, " + KEY_ANS + " TEXT)";
    }

    public static String onTableDelete() {
        return "DELETE FROM " + KEY_Table_Name + " ;";
    }
}
