/*
 * Builds the SQL text for a table named "massage" whose rows hold an RID, title, content, date and
 * image value as text. It offers create, insert, delete-all and select-all, plus a select limited
 * to rows that have an image.
 */
package com.lanmedex.bnatfollowapp.adapter.SQLQuery;

public class SQLMassage {
    private static final String KEY_Table_Name = "massage";
    private static final String KEY_ID = "ID";
    private static final String KEY_RID = "RID";
    private static final String KEY_TITLE = "Title";
    private static final String KEY_CONTENT = "Content";
    private static final String KEY_DATE = "Date";
    private static final String KEY_IMG = "IMG";

    public static String onTableInsert(String rid, String title, String date, String content, String img) {
        // Because the columns are named in the statement, the Date-before-Content order here does
        // not need to match the table definition.
        return "INSERT INTO " + KEY_Table_Name + " ( " + KEY_RID + "," + KEY_TITLE + "," + KEY_DATE + "," + KEY_CONTENT + "," + KEY_IMG + ") VALUES " +
                "('" + SQLText.escape(rid) + "','" + SQLText.escape(title) + "','" + SQLText.escape(date) + "','" + SQLText.escape(content) + "','" + SQLText.escape(img) + "');";
    }

    public static String onTableCreate() {
        return "CREATE TABLE IF NOT EXISTS " + KEY_Table_Name + " ( " + KEY_ID + " INTEGER PRIMARY KEY , " + KEY_RID + " TEXT , " + KEY_TITLE + " TEXT , " + KEY_CONTENT + " TEXT , " + KEY_DATE + " TEXT , " + KEY_IMG
                + " TEXT )";
    }

    public static String onTableDelete() {
        return "DELETE FROM " + KEY_Table_Name + " ;";
    }

    public static String onTableSelect() {
        return "SELECT * FROM " + KEY_Table_Name + " ;";

    }

    public static String onTableSelectPhoto() {
        // A null img was stored as the text 'null' by the insert's concatenation, and this filter
        // drops those rows. Rows with SQL NULL in IMG are dropped too, since != against NULL is
        // never true.
        return "SELECT * FROM " + KEY_Table_Name + " WHERE " + KEY_IMG + "!= 'null';";

    }
}
