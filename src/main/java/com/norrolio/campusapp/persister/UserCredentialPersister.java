/*
 * Stores and reads the signed-in user's credentials as rows of one SQLite table, using static
 * methods that each open their own database from a new DatabaseHelper, run one insert, query or
 * delete, and close the cursor and database in a finally block. setUser writes a row and
 * removeUser deletes every row. getUser, getUserId and getUserType read the first row the query
 * returns, and isUserLoggedIn only checks that a row exists. The table is the only state the
 * methods share, so a caller that wants exactly one credential row must call removeUser before
 * setUser. Failures are logged and turned into false, null or -1 instead of being thrown.
 */
package com.norrolio.campusapp.persister;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrolio.campusapp.model.userModel.User;
import com.norrolio.campusapp.persister.databaseConstant.UserCredentialConstant;
import com.norrolio.commonslib.utils.AMLog;

public class UserCredentialPersister {

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private UserCredentialPersister(){}

    /**
     * Builds the values from the user's five getters and inserts them as a new row. True means
     * SQLite returned a row id; false covers a null argument, an insert returning -1, or any
     * exception. Earlier rows are kept, so two calls with no removeUser between them leave two
     * rows, which getUser logs before reading the first.
     */
    public static boolean setUser(Context context, User user) {
        // Null input is rejected before any database is opened, so nothing needs closing on this
        // path.
        if(user == null || context == null){return false;}
        boolean status = false;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(UserCredentialConstant.COLUMN_USER_ID, user.getUserId());
            contentValues.put(UserCredentialConstant.COLUMN_EMAIL_ID, user.getEmailId());
            contentValues.put(UserCredentialConstant.COLUMN_USER_TYPE_ID, user.getUserTypeId());
            contentValues.put(UserCredentialConstant.COLUMN_API_SECRET_KEY, user.getApiSecretKey());
            contentValues.put(UserCredentialConstant.COLUMN_API_SPECIFIC_TOKEN, user.getApiSpecificToken());
            sqLiteDatabase = new DatabaseHelper(context.getApplicationContext()).getWritableDatabase();
            // insert reports failure by returning -1 instead of throwing, for example when a table
            // constraint rejects the row, so the id is checked below.
            long id = sqLiteDatabase.insert(UserCredentialConstant.TABLE_USER_CREDENTIAL, null, contentValues);
            AMLog.v("added a user "+id);
            if(id != -1){status = true;}
        } catch(Exception e) {
            // An exception leaves status false, and the finally block still closes the database.
            AMLog.e(e);
        } finally {
            // The reference is still null when getWritableDatabase itself threw, hence the check
            // before closing.
            if(sqLiteDatabase != null){
                sqLiteDatabase.close();
            }
        }
        return status;
    }

    /**
     * Hands the whole credential table dump to DatabaseUtil; this method opens no database itself.
     */
    public static String printTable(Context context) {
        return DatabaseUtil.getTableAsString(context, UserCredentialConstant.TABLE_USER_CREDENTIAL);
    }

    /**
     * Reads every column of the first row into a new User. It returns null when the context is
     * null, the table is empty, or any read fails.
     */
    public static User getUser(Context context) {
        User user = null;
        if(context != null) {
            SQLiteDatabase sqLiteDatabase = null;
            Cursor cursor = null;
            try{
                sqLiteDatabase = new DatabaseHelper(context.getApplicationContext()).getReadableDatabase();
                cursor = sqLiteDatabase.query(
                        UserCredentialConstant.TABLE_USER_CREDENTIAL,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null
                );
                if(cursor != null && cursor.moveToFirst()) {
                    // Extra rows are only logged; the fields below still come from the first row.
                    if(cursor.getCount() > 1) {
                        AMLog.e(" more than 1 user credentials");
                    }
                    user = new User();
                    // userId and userTypeId are read as ints and the other three columns as
                    // strings, each located by column name.
                    user.setUserId(cursor.getInt(cursor.getColumnIndex(UserCredentialConstant.COLUMN_USER_ID)));
                    user.setEmailId(cursor.getString(cursor.getColumnIndex(UserCredentialConstant.COLUMN_EMAIL_ID)));
                    user.setUserTypeId(cursor.getInt(cursor.getColumnIndex(UserCredentialConstant.COLUMN_USER_TYPE_ID)));
                    user.setApiSecretKey(cursor.getString(cursor.getColumnIndex(UserCredentialConstant.COLUMN_API_SECRET_KEY)));
                    user.setApiSpecificToken(cursor.getString(cursor.getColumnIndex(UserCredentialConstant.COLUMN_API_SPECIFIC_TOKEN)));
                }
            } catch(Exception e) {
                AMLog.e(e);
                // Cleared so that a User filled only partway before the exception is never
                // returned.
                user = null;
            } finally {
                // The cursor is closed before the database it was read from.
                if(cursor != null){cursor.close();}
                if(sqLiteDatabase != null){sqLiteDatabase.close();}
            }
        }
        return user;
    }

    /**
     * Returns true when the credential table holds at least one row. Only the row id column is
     * fetched, because only whether a row exists is tested. Returns false on a null context or any
     * error.
     */
    public static boolean isUserLoggedIn(Context context) {
        boolean status = false;
        if(context != null) {
            Cursor cursor = null;
            SQLiteDatabase sqLiteDatabase = null;
            try {
                sqLiteDatabase = new DatabaseHelper(context.getApplicationContext()).getReadableDatabase();
                cursor = sqLiteDatabase.query(
                        UserCredentialConstant.TABLE_USER_CREDENTIAL,
                        new String[] {UserCredentialConstant.ROW_ID},
                        null,
                        null,
                        null,
                        null,
                        null
                );
                // moveToFirst is false on an empty result, so an empty table counts as logged out.
                status = cursor != null && cursor.moveToFirst();
            } catch (Exception e) {
                AMLog.e(e);
            } finally {
                if(cursor != null){cursor.close();}
                if(sqLiteDatabase != null){sqLiteDatabase.close();}
            }
        }
        return status;
    }

    /**
     * Deletes every credential row and returns true only if at least one was removed. An already
     * empty table therefore also yields false, the same as an error or a null context.
     */
    public static boolean removeUser(Context context) {
        boolean status = false;
        if(context != null) {
            SQLiteDatabase sqLiteDatabase = null;
            try{
                sqLiteDatabase = new DatabaseHelper(context.getApplicationContext()).getWritableDatabase();
                // A where clause of "1" matches every row and still makes delete return the number
                // of rows removed.
                int deletedRows = sqLiteDatabase.delete(UserCredentialConstant.TABLE_USER_CREDENTIAL, "1", null);
                AMLog.v("Removed User "+deletedRows);
                AMLog.i("Removed User "+(deletedRows > 0));
                status = deletedRows > 0;
            } catch(Exception e) {
                AMLog.e(e);
            } finally {
                if(sqLiteDatabase != null){sqLiteDatabase.close();}
            }
        }
        return status;
    }

    /**
     * Returns the stored user id from the first row, or -1 when there is no row, the context is
     * null, or the query fails.
     */
    public static int getUserId(Context context) {
        int userId = -1;
        if(context != null) {
            SQLiteDatabase sqLiteDatabase = null;
            Cursor cursor = null;
            try {
                sqLiteDatabase = new DatabaseHelper(context.getApplicationContext()).getReadableDatabase();
                String[] whatToGet = {UserCredentialConstant.COLUMN_USER_ID};
                cursor = sqLiteDatabase.query(
                        UserCredentialConstant.TABLE_USER_CREDENTIAL,
                        whatToGet,
                        null,
                        null,
                        null,
                        null,
                        null
                );
                if(cursor != null && cursor.moveToFirst()) {
                    userId = cursor.getInt(cursor.getColumnIndex(UserCredentialConstant.COLUMN_USER_ID));
                }
            } catch (Exception e) {
                AMLog.e(e);
            } finally {
                if(cursor != null){cursor.close();}
                if(sqLiteDatabase != null){sqLiteDatabase.close();}
            }
        }
        return userId;
    }

    /**
     * Works like getUserId, except that the stored userTypeId is passed through User.mapUserType
     * and the mapped value is returned. The -1 default for a missing row, a null context or an
     * error is returned as is, without mapping.
     */
    public static int getUserType(Context context) {
        int userType = -1;
        if(context != null) {
            SQLiteDatabase sqLiteDatabase = null;
            Cursor cursor = null;
            try {
                sqLiteDatabase = new DatabaseHelper(context.getApplicationContext()).getReadableDatabase();
                String[] whatToGet = {UserCredentialConstant.COLUMN_USER_TYPE_ID};
                cursor = sqLiteDatabase.query(
                        UserCredentialConstant.TABLE_USER_CREDENTIAL,
                        whatToGet,
                        null,
                        null,
                        null,
                        null,
                        null
                );
                if(cursor != null && cursor.moveToFirst()) {
                    userType = User.mapUserType(cursor.getInt(cursor.getColumnIndex(UserCredentialConstant.COLUMN_USER_TYPE_ID)));
                }
            } catch (Exception e) {
                AMLog.e(e);
            } finally {
                if(cursor != null){cursor.close();}
                if(sqLiteDatabase != null){sqLiteDatabase.close();}
            }
        }
        return userType;
    }

}
