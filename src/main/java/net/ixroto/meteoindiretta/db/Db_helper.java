package net.ixroto.meteoindiretta.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import net.ixroto.meteoindiretta.data.Request;

/**
 * This class is designed to perform all database related operations. It extends the SQLiteOpenHelper class which is a
 * helper class to manage SQLite database. It requires a constructor that calls the constructor of parent class.
 */

public class Db_helper extends SQLiteOpenHelper {
    // Database Name
    private static final String DATABASE_NAME = "requests.db";

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Table name used within the app


    public static final String TABLE_REQUESTS = "REQUESTS";

    /*names of columns in the table REQUESTS*/

    public static final String COLUMN_RESPONSE = "response";
    /**
     * md5 is the primary key, so the table holds at most one row per request.
     */
    public static final String COLUMN_MD5 = "md5";
    public static final String COLUMN_TIMESTAMP = "timestamp";

    /*given those columns, they are stored in a vector in order to perform various functions*/
    private String[] columns_req = {COLUMN_MD5, COLUMN_TIMESTAMP, COLUMN_RESPONSE};


    private Context context;


    public Db_helper(Context context) {

        // DATABASE_VERSION is 1 and onUpgrade is empty. If the version is raised, existing
        // databases keep the table unchanged.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        /*in order to create the table requests inside the database requests.db*/
        String CREATE_TABLE_REQ = "CREATE TABLE REQUESTS("
                + COLUMN_MD5 + " TEXT PRIMARY KEY,"
                + COLUMN_TIMESTAMP + " TEXT,"
                + COLUMN_RESPONSE + " TEXT" + ")";

        db.execSQL(CREATE_TABLE_REQ);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    /**
     * Deleting first and then inserting replaces any row with the same md5. The two steps are not
     * in a transaction, so if the insert fails, the old row is already gone. Returns true only if
     * insert produced a row id, and false on SQLiteException.
     */
    public boolean addRequest(Request req) {
        long result = -1;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(TABLE_REQUESTS, COLUMN_MD5 + " = ?", new String[]{req.getMd5Params()});
            ContentValues values = new ContentValues();
            values.put(COLUMN_TIMESTAMP, req.getTimestamp());
            values.put(COLUMN_MD5, req.getMd5Params());
            values.put(COLUMN_RESPONSE, req.getResponse());

            result = db.insert(TABLE_REQUESTS, null, values);

            db.close();
        } catch (SQLiteException e) {
            Log.wtf("TIMENEYE", "Error adding request: " + e);
        }
        return result != -1;
    }


    /**
     * Removes every row but keeps the REQUESTS table.
     */
    public void Empty() {
        SQLiteDatabase db = this.getWritableDatabase();

        String Empty_table = "DELETE FROM " + TABLE_REQUESTS;

        db.execSQL(Empty_table);

    }

    /**
     * Deletes the database file with the given name through the Context. That need not be
     * requests.db.
     */
    public void deleteDatabase(String pDatabase) {

        context.deleteDatabase(pDatabase);

    }

    /*Request class is constituted by three elements:
    *
    * timestamp -> time of the response to the request of information
    * String md5 -> Unique string that identifies the request
    * response -> response of the request, that is saved locally
    * */
    public Request retrieveRequest(String control) {

        // Returns null when no row matches or a SQLiteException occurs. LIKE is case-insensitive
        // for ASCII, and "%" or "_" in control act as wildcards. If several rows match, the last
        // one read is returned.
        Request request = null;

        try {

            SQLiteDatabase db = this.getWritableDatabase();

            // look for the row that contains the control value in the md5 column
            /**
             * how it looks like:
             *
             * 'SELECT FROM REQUESTS * WHERE MD5 LIKE 'md5string';
             * */
            Cursor cursor = db.query(TABLE_REQUESTS, columns_req, COLUMN_MD5 + " LIKE ?", new String[]{control}, null, null, null);

            // move the pointer of the returning cursor to the beginning (first record)
            cursor.moveToFirst();
            // Build Request object from the table
            while (!cursor.isAfterLast()) {

                request = new Request(context, cursor.getString(0), cursor.getString(1), cursor.getString(2));
                cursor.moveToNext();
            }

            cursor.close();

            db.close();


        } catch (SQLiteException e) {
            Log.wtf("TIMENEYE", "Error retrieving requests: " + e);
            request = null;
        }

        return request;
    }


    /**
     * Matches md5 exactly. If no row exists, nothing is written and no row is inserted.
     */
    public void updateRequest(Request request) {

        try {

            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put(COLUMN_TIMESTAMP, request.getTimestamp());
            cv.put(COLUMN_RESPONSE, request.getResponse());

            String where = COLUMN_MD5 + "=?";
            String[] value = {request.getMd5Params()};

            db.update(TABLE_REQUESTS, cv, where, value);

            db.close();

        } catch (SQLiteException e) {
            Log.wtf("TIMENEYE", "Error updating request: " + e);
        }

    }

}
