/*
 * Wraps a single writable SQLite connection to the meteo.db file for callers such as the comuni
 * table code. A caller builds an instance, calls open, runs queries, inserts, updates, deletes or
 * a transaction through the pass-through methods, then calls close. The inner helper creates the
 * comuni table the first time the file is opened.
 */
package net.ixroto.meteoindiretta.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Meteo_db {

    // costanti utilizzate nella creazione del database
    public final static String DATABASE_NAME = "meteo.db";
    /**
     * Android runs onCreate on the first open and onUpgrade only when this number grows.
     */
    public final static int DATABASE_VERSION = 1;

    private Context _context;

    private Meteo_db_helper _dbHelper;
    /**
     * Stays null until open runs, so every data method needs open to be called first.
     */
    private SQLiteDatabase _db;

    /*      COMUNI TABLE CREATION SYNTAX
    *  CREATE TABLE comuni (
    *       id_comune INTEGER PRIMARY KEY,
    *       nome_comune TEXT,
    *       provincia TEXT,
    *       ordering INTEGER,
    *       favorite INTEGER);
    * */
    public final static String CREATE_COMUNI_TABLE = "CREATE TABLE comuni " +
            "(id_comune INTEGER PRIMARY KEY, " +
            "nome_comune TEXT, " +
            "provincia TEXT, " +
            "ordering INTEGER, " +
            "favorite INTEGER);";


    public Meteo_db(Context pContext) {
        _context = pContext;
        _dbHelper = new Meteo_db_helper(_context);
    }

    /**
     * Returns this so that construction and opening chain in one expression.
     */
    public Meteo_db open() {
        _db = _dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closing the helper also closes the connection held in _db.
     */
    public void close() {
        _dbHelper.close();
    }

    public long insert(String pTable, String pNullColumnHack, ContentValues pValues) {
        return _db.insert(pTable, pNullColumnHack, pValues);
    }

    public int update(String table, ContentValues cv, String where, String[] whereArgs) {
        return _db.update(table, cv, where, whereArgs);
    }

    public void execSQL(String pQuery) {
        _db.execSQL(pQuery);
    }

    public Cursor query(String pTable, String[] pColumns, String pSelection, String[] pSelectionArgs, String pGroupBy, String pHaving, String pOrderby) {
        return _db.query(pTable, pColumns, pSelection, pSelectionArgs, pGroupBy, pHaving, pOrderby);
    }

    public Cursor rawQuery(String pQuery, String[] pSelectionArgs) {
        return _db.rawQuery(pQuery, pSelectionArgs);
    }

    /**
     * Call these in order: begin, then setTransactionSuccessful only after all work is done, then
     * endTransaction; without that middle call, endTransaction rolls back.
     */
    public void beginTransaction() {
        _db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        _db.setTransactionSuccessful();
    }

    public void endTransaction() {
        _db.endTransaction();
    }

    /**
     * Works on the file by name through the context, so no open connection is needed.
     */
    public void deleteDatabase(String pDatabase) {
        _context.deleteDatabase(pDatabase);
    }

    public int delete(String pTable, String pWhereClause, String[] pWhereArgs) {
        return _db.delete(pTable, pWhereClause, pWhereArgs);
    }

    public class Meteo_db_helper extends SQLiteOpenHelper {

        public Meteo_db_helper(Context pContext) {
            super(pContext, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_COMUNI_TABLE);
        }

        /**
         * Empty, so raising the version keeps the existing tables and their rows unchanged.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
