/*
 * Defines the schema of the app's local SQLite database and opens it for the persister classes,
 * which create a fresh helper for each operation. onCreate builds seven tables and two triggers;
 * onUpgrade drops those tables and calls onCreate again. onConfigure enables foreign keys on each
 * connection, which is what makes the ON DELETE CASCADE links act. Those links run candidate to
 * round score to evaluation, candidate to test score, and user credential to event. The two
 * triggers empty their table before each insert, so the credential and event tables keep only the
 * most recent row. getSchema dumps sqlite_master as text for logging.
 */
package com.norrolio.campusapp.persister;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norrolio.commonslib.utils.AMLog;

/**
 * Package-private; only the persister classes in this package create instances.
 */
class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "campusDatabase";
    /**
     * Raising this runs onUpgrade, which drops and recreates every table. Their stored rows are
     * lost.
     */
    private static final int DB_VERSION = 5;

    /**
     * userId is UNIQUE because eventTable's foreign key refers to it, and SQLite requires a
     * referenced parent column to be unique or the primary key.
     */
    private static final String CREATE_USER_CREDENTIAL_TABLE = "CREATE TABLE userCredentialTable ( _id INTEGER PRIMARY KEY,userId INTEGER NOT NULL UNIQUE,emailId TEXT NOT NULL,userTypeId INTEGER NOT NULL,apiSecretKey TEXT NOT NULL,apiSpecificToken TEXT NOT NULL );";

    /**
     * Deletes every credential row before each insert, so only the newest user remains. With
     * foreign keys on, that delete also cascades to events whose eUserId matched the removed user.
     */
    private static final String CREATE_BEFORE_USER_INSERT_TRIGGER = "CREATE TRIGGER beforeUserInsertTrigger BEFORE INSERT ON userCredentialTable FOR EACH ROW BEGIN  DELETE FROM userCredentialTable;END;";

    /**
     * eUserId refers to userCredentialTable.userId, not to its _id row key.
     */
    private static final String CREATE_EVENT_TABLE = "CREATE TABLE eventTable ( _id INTEGER PRIMARY KEY,eventId INTEGER NOT NULL,assessUserId INTEGER, profileId INTEGER, processId INTEGER, eventName TEXT, scheduledDate TEXT, scheduledEndDate TEXT, jobProfileName TEXT, venueCityId INTEGER, venueStateId INTEGER, venueAddress TEXT, venuePinCode TEXT, contactPersonName TEXT,contactPersonNumber TEXT,eventStatus INTEGER, createdOn TEXT, status INTEGER, accessType INTEGER,eUserId INTEGER NOT NULL,lastUpdated INTEGER NOT NULL,interviewFeedbackVisible INTEGER NOT NULL,interviewFeedbackEditPermission INTEGER NOT NULL,interviewSignaturePermission INTEGER NOT NULL, FOREIGN KEY (eUserId) REFERENCES userCredentialTable(userId) ON DELETE CASCADE  );";

    /**
     * Same emptying pattern for events; omitting FOR EACH ROW changes nothing because SQLite only
     * has row-level triggers.
     */
    private static final String CREATE_BEFORE_EVENT_INSERT_TRIGGER = "CREATE TRIGGER beforeEventInsertTrigger BEFORE INSERT ON eventTable BEGIN  DELETE FROM eventTable;END;";

    private static final String CREATE_QUESTION_POOL_TABLE = "CREATE TABLE questionPoolTable ( _id INTEGER PRIMARY KEY,question TEXT NOT NULL,processRoundId INTEGER NOT NULL);";

    private static final String CREATE_CANDIDATE_TABLE = "CREATE TABLE candidateTable ( _id INTEGER PRIMARY KEY,candidatePublicId INTEGER NOT NULL,firstName TEXT,middleName TEXT,lastName TEXT,emailId TEXT,contactNumber TEXT,dateOfBirth TEXT,gender TEXT,profileImageUrl TEXT,collegeName TEXT );";

    /**
     * candidateTableKey may be NULL here, unlike in testScoreTable, so a round score row can exist
     * without a candidate.
     */
    private static final String CREATE_ROUND_SCORE_TABLE = "CREATE TABLE roundScoreTable ( _id INTEGER PRIMARY KEY,processRoundId INTEGER NOT NULL,roundName TEXT,roundTypeId INTEGER NOT NULL,resultStatus INTEGER NOT NULL,minMarks INTEGER,roundStatus INTEGER,feedback TEXT,fromServer INTEGER,candidateTableKey INTEGER, FOREIGN KEY (candidateTableKey) REFERENCES candidateTable(_id) ON DELETE CASCADE  );";

    /**
     * Evaluations hang off round score rows, so deleting a candidate cascades two levels:
     * candidate, then its round scores, then their evaluations.
     */
    private static final String CREATE_EVALUATION_TABLE = "CREATE TABLE evaluationTable ( _id INTEGER PRIMARY KEY,processRoundEvaluationId INTEGER NOT NULL,evaluationNameTEXT NOT NULL,marks INTEGER NOT NULL,roundTableKey INTEGER NOT NULL, FOREIGN KEY (roundTableKey) REFERENCES roundScoreTable(_id) ON DELETE CASCADE  );";


    private static final String CREATE_TEST_SCORE_TABLE = "CREATE TABLE testScoreTable ( _id INTEGER PRIMARY KEY,moduleName TEXT NOT NULL,moduleScore REAL NOT NULL,candidateTableKey INTEGER NOT NULL, FOREIGN KEY (candidateTableKey) REFERENCES candidateTable(_id) ON DELETE CASCADE  );";

    public DatabaseHelper(Context context) {
        // When a stored database has a lower version than DB_VERSION, opening it runs onUpgrade; a
        // new file runs onCreate.
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Returns an empty string if opening or querying fails; the text is also logged.
     */
    public static String getSchema(Context context){
        String schema = "";
        SQLiteDatabase db =null;
        Cursor cursor = null;
        try{
            db = new DatabaseHelper(context).getReadableDatabase();
             // sqlite_master holds one row per table, index and trigger, including their CREATE
             // statements.
             cursor = db.rawQuery("select * from sqlite_master", null);
             schema = DatabaseUtils.dumpCursorToString(cursor);
            AMLog.d(schema);
        }catch (Exception c){
            if(db!=null){
                db.execSQL("DROP TABLE IF EXISTS beforeUserInsertTrigger");
            }
            AMLog.e(c);
        } finally {
            if(db!=null){
                db.close();
            }
            if(cursor!=null){
                cursor.close();
            }
        }

        return schema;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_USER_CREDENTIAL_TABLE);
        // A trigger can only be created once its table exists, so each one follows its table.
        db.execSQL(CREATE_BEFORE_USER_INSERT_TRIGGER);
        db.execSQL(CREATE_EVENT_TABLE);
        db.execSQL(CREATE_QUESTION_POOL_TABLE);
        // Each score table refers to its parent, so parents are created first.
        db.execSQL(CREATE_CANDIDATE_TABLE);
        db.execSQL(CREATE_ROUND_SCORE_TABLE);
        db.execSQL(CREATE_EVALUATION_TABLE);
        db.execSQL(CREATE_TEST_SCORE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Triggers are dropped along with their tables. Evaluations go before round scores, and
        // both score tables go before candidateTable, so those child tables are gone before their
        // parent is dropped.
        db.execSQL("DROP TABLE IF EXISTS userCredentialTable");
        db.execSQL("DROP TABLE IF EXISTS eventTable");
        db.execSQL("DROP TABLE IF EXISTS questionPoolTable");
        db.execSQL("DROP TABLE IF EXISTS evaluationTable");
        db.execSQL("DROP TABLE IF EXISTS roundScoreTable");
        db.execSQL("DROP TABLE IF EXISTS testScoreTable");
        db.execSQL("DROP TABLE IF EXISTS candidateTable");
        onCreate(db);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        // SQLite turns foreign key enforcement off on each new connection by default; this runs on
        // every open, so the cascades and key checks above hold on every connection.
        db.setForeignKeyConstraintsEnabled(true);
    }

    private boolean isColumnExists(SQLiteDatabase sqLiteDatabase, String tableName, String columnName) {
        Cursor c = sqLiteDatabase.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        if (c != null) {
            while (c.moveToNext()) {
                String name = c.getString(c.getColumnIndex("name"));
                if (columnName.equalsIgnoreCase(name)) {
                    return true;
                }
            }
            c.close();
        }
        return false;
    }
}
