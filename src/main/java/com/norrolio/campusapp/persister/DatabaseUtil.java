/*
 * Holds the log messages the persisters share and a debug helper that renders a whole table as
 * text, using a fresh DatabaseHelper connection that it closes itself.
 */
package com.norrolio.campusapp.persister;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrolio.commonslib.utils.AMLog;

class DatabaseUtil {

    static final String DATABASE_INSERTION_FAILED = "Database insertion failed";
    /**
     * Appended between an object and its row id, hence the leading space: a candidate and 7 give
     * "<candidate> object insertion at row id 7".
     */
    static final String DATABASE_INSERTION_SUCCESSFUL = " object insertion at row id ";
    static final String METHOD_PARAM_NULL = "Method Param null";

    /**
     * Writes one "column: value" line per column and a blank line after each row; a row with _id 1
     * and question "x" becomes "_id: 1\nquestion: x\n\n". tableName is spliced into the SQL, so it
     * must be a known table name.
     */
    static String getTableAsString(Context context, String tableName) {
        SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
        if(context == null || db==null || !db.isOpen()) {
            return tableName+"is empty or there is some error";
        }
        String tableString;
        Cursor cursor = null;
        try {
            tableString = String.format("\nTable %s:\n", tableName);
            cursor = db.rawQuery("SELECT * FROM " + tableName, null);
            if (cursor.moveToFirst()) {
                String[] columnNames = cursor.getColumnNames();
                do {
                    for (String name : columnNames) {
                        tableString += String.format("%s: %s\n", name,
                                cursor.getString(cursor.getColumnIndex(name)));
                    }
                    tableString += "\n";

                } while (cursor.moveToNext());
                AMLog.d(tableString);
                return tableString;
            }
        } catch (Exception e) {
            AMLog.e(e);
        } finally {
            if (cursor!=null && !cursor.isClosed())
                cursor.close();
            db.close();
        }

        // an empty table or a failed query both end up here
        return tableName+"is empty or there is some error";
    }
}
