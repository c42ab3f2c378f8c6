/*
 * Builds the SQL text for a "note" table where each row has an RID, a title, a date and an image
 * value, but no content column. The queries are create, insert, delete-all, select-all, and select
 * only the rows that have an image.
 */
package com.lanmedex.bnatfollowapp.adapter.SQLQuery;

public class SQLNote {
    private static final String KEY_Table_Name = "note";
    private static final String KEY_ID = "ID";
    private static final String KEY_RID = "RID";
    private static final String KEY_TITLE = "Title";
    private static final String KEY_DATE = "Date";
    private static final String KEY_IMG = "IMG";

    public static String onTableInsert(String rid, String title, String date, String img) {
        // A null img is written as the text 'null', which is the value the photo query filters
        // out.
        return "INSERT INTO " + KEY_Table_Name + " ( " + KEY_RID + "," + KEY_TITLE + "," + KEY_DATE + "," + KEY_IMG + ") VALUES " +
                "('" + SQLText.escape(rid) + "','" + SQLText.escape(title) + "','" + SQLText.escape(date) + "','" + SQLText.escape(img) + "');";
    }

    public static String onTableCreate() {
        return "CREATE TABLE IF NOT EXISTS " + KEY_Table_Name + " ( " + KEY_ID + " INTEGER PRIMARY KEY , " + KEY_RID + " TEXT , " + KEY_TITLE + " TEXT , " + KEY_DATE + " TEXT , " + KEY_IMG
                + " TEXT )";
    }

    public static String onTableDelete() {
        return "DELETE FROM " + KEY_Table_Name + " ;";
    }

    public static String onTableSelect() {
        return "SELECT * FROM " + KEY_Table_Name + " ;";

    }

    public static String onTableSelectPhoto() {
        // The != comparison also skips rows whose IMG is SQL NULL, because that comparison never
        // yields true.
        return "SELECT * FROM " + KEY_Table_Name + " WHERE " + KEY_IMG + "!= 'null';";

    }
}
