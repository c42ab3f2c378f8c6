/*
 * Builds the SQL text for a "mark" table holding an RID, a name, the highest mark, the mark earned
 * and a type for each row, all stored as text. Rows are read back filtered by type. No select-all
 * query exists here.
 */
package com.lanmedex.bnatfollowapp.adapter.SQLQuery;

public class SQLMark {
    private static final String KEY_Table_Name = "mark";
    private static final String KEY_ID = "ID";
    private static final String KEY_RID = "RID";
    private static final String KEY_Name = "Name";
    private static final String KEY_High_Mark = "HMark";
    private static final String KEY_Mark = "Mark";
    private static final String KEY_Type = "Type";

    public static String onTableInsert(String rid, String title, String highMark, String mark, String type) {
        // The title argument fills the Name column, and highMark fills HMark.
        return "INSERT INTO " + KEY_Table_Name + " (" + KEY_RID + "," + KEY_Name + "," + KEY_High_Mark + "," + KEY_Mark + "," + KEY_Type + ") VALUES "
                + "('" + SQLText.escape(rid) + "','" + SQLText.escape(title) + "','" + SQLText.escape(highMark) + "','" + SQLText.escape(mark) + "','" + SQLText.escape(type) + "');";
    }

    public static String onTableSelect(String type) {
        // The type is compared as text: type "2" produces WHERE Type='2', which does not match a
        // row stored as '02'.
        return "SELECT * FROM " + KEY_Table_Name + " WHERE " + KEY_Type + "='" + SQLText.escape(type) + "';";
    }

    public static String onTableCreate() {
        return "CREATE TABLE IF NOT EXISTS " + KEY_Table_Name + " ( " + KEY_ID + " INTEGER PRIMARY KEY, " + KEY_RID + " TEXT, " + KEY_Name + " TEXT, " + KEY_High_Mark + " TEXT, " + KEY_Mark + " TEXT, " + KEY_Type + " TEXT)";
    }

    public static String onTableDelete() {
        return "DELETE FROM " + KEY_Table_Name + " ;";
    }


}
