/*
 * Keeps a local SQLite store of reviews and SRR records, creating and extending both tables and
 * offering insert, query, status-update and delete helpers. One lazily built instance holds a
 * static SQLiteDatabase handle. Each getter and each thread_safe_method call reassigns that handle
 * through getReadableDatabase or getWritableDatabase, and the direct update and delete helpers act
 * on it only once it is open. Schema work always runs from onCreate or onUpgrade into
 * upgradeDataBase, which creates missing tables and then adds missing columns. A counter on each
 * row (review_count for reviews, status for SRR) decides which getter returns it: 0 to 2 pending,
 * above 2 failed for reviews, and -1 soft-deleted.
 */
package com.galtarex.pos2.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.galtarex.pos2.entities.Review;
import com.galtarex.pos2.entities.SRR;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Built only through getInstance, always with the fixed file name and version constants.
 */
public class SQLiteDBHelper extends SQLiteOpenHelper {

    /**
     * Chooses the branch of thread_safe_method, and with it the shape of the returned list.
     */
    private enum Operation {
        INSERT, UPDATE, DELETE, EXECUTE, SELECT, COUNT, RAWQUERY;
    }

    private static final String DATABASE_NAME = "marcapo.sqlite";
    /**
     * Passed to SQLiteOpenHelper; raising it makes the next open call onUpgrade, which re-runs the
     * schema steps on the existing file.
     */
    private static final int DATABASE_VERSION = 10;


    private static final String TABLE_SRR = "srr";
    private static final String TABLE_REVIEWS = "reviews";


    /**
     * Only the write lock is ever taken, so each thread_safe_method call excludes every other one.
     */
    private final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock(); // making thread safe
    private final Lock write = readWriteLock.writeLock();
    /**
     * Static and shared by all methods: every getter and thread_safe_method call reassigns it, and
     * close() closes whatever it holds.
     */
    private static SQLiteDatabase db;

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static SQLiteDBHelper instance;

    /**
     * Later calls return the existing instance whatever context, name or factory they pass.
     */
    public static SQLiteDBHelper getInstance(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        if (instance == null) {
            instance = new SQLiteDBHelper(context, DATABASE_NAME, factory, DATABASE_VERSION);
        }
        return instance;
    }

    private SQLiteDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
    }

    /**
     * Does nothing when the database file is already present. Otherwise it stores DATABASE_VERSION
     * under "db_version" and opens the database, which makes SQLiteOpenHelper create the file and
     * run onCreate. An SQLiteException there is printed and swallowed.
     */
    public void createDataBase(Context context) throws IOException {

        if (!doesDatabaseExist(context, DATABASE_NAME)) {

            PreferenceConnector.writeInteger(context, "db_version", DATABASE_VERSION);
            try {
                db = this.getReadableDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks for the file at the app's database path without opening it.
     */
    private static boolean doesDatabaseExist(Context context, String dbName) {
        File dbFile = context.getDatabasePath(dbName);
        return dbFile.exists();
    }

    @Override
    public synchronized void close() {
        // Closes the shared handle first, then lets SQLiteOpenHelper close its own.
        if (db != null)
            db.close();

        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // New files take the same path as upgrades, so the full schema comes from one method.
        upgradeDataBase(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade skips the schema steps entirely.
        if (newVersion > oldVersion) {
            upgradeDataBase(db);
        }
    }

    /**
     * Can run on any existing file. CREATE TABLE IF NOT EXISTS leaves tables that are already
     * present alone, and the column checks after it add only what an older table lacks.
     */
    private void upgradeDataBase(SQLiteDatabase db) {


        // In a fresh table review_count is a plain INTEGER with no default; insertReview always
        // sets it to 0.
        db.execSQL(" CREATE TABLE IF NOT EXISTS " + TABLE_REVIEWS + " (" +
                Review.TABLE_NAME_id + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, " +
                Review.TABLE_NAME_email + " TEXT, " +
                Review.TABLE_NAME_type + " TEXT, " +
                Review.TABLE_NAME_dateTime + " TEXT, " +
                Review.TABLE_NAME_review + " VARCHAR, " +
                Review.TABLE_NAME_review_value + " TEXT, " +
                Review.TABLE_NAME_invoice_number + " TEXT, " +
                Review.TABLE_NAME_local + " TEXT, " +
                Review.TABLE_NAME_lat + " TEXT, " +
                Review.TABLE_NAME_lng + " TEXT, " +
                Review.TABLE_NAME_review_time + " TEXT, " +
                Review.TABLE_NAME_timezone + " TEXT, " +
                Review.TABLE_NAME_time_stamp + " TEXT, " +
                Review.TABLE_NAME_review_count + " INTEGER, " +
                Review.TABLE_NAME_shop_id + " TEXT, " +
                Review.TABLE_NAME_shop_password + " TEXT);");

        db.execSQL(" CREATE TABLE IF NOT EXISTS " + TABLE_SRR + " (" +
                SRR.TABLE_NAME_id + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, " +
                SRR.TABLE_NAME_first_name + " TEXT, " +
                SRR.TABLE_NAME_last_name + " TEXT, " +
                SRR.TABLE_NAME_email_phone + " TEXT, " +
                SRR.TABLE_NAME_shop_id + " TEXT, " +
                SRR.TABLE_NAME_shop_password + " TEXT, " +
                SRR.TABLE_NAME_submitted_at + " TEXT, " +
                SRR.TABLE_NAME_status + " INTEGER DEFAULT 0);");


        // Must come after the CREATE statements, because each check reads the table's columns. For
        // example, an older reviews table without review_count gains it with DEFAULT 0, so its
        // existing rows read 0 and show up in getReview.
        addMissingReviewColumns(db);
        addMissingSRRColumns(db);


    }

    /**
     * Adds each SRR column that an older table lacks. status gets DEFAULT 0, so existing rows
     * count as pending for getSRRData.
     */
    private void addMissingSRRColumns(SQLiteDatabase db) {
        if (columnNotExistInTable(db, TABLE_SRR, SRR.TABLE_NAME_first_name))
            db.execSQL(" ALTER TABLE " + TABLE_SRR + " ADD COLUMN " + SRR.TABLE_NAME_first_name + " TEXT");
        if (columnNotExistInTable(db, TABLE_SRR, SRR.TABLE_NAME_last_name))
            db.execSQL(" ALTER TABLE " + TABLE_SRR + " ADD COLUMN " + SRR.TABLE_NAME_last_name + " TEXT");
        if (columnNotExistInTable(db, TABLE_SRR, SRR.TABLE_NAME_email_phone))
            db.execSQL(" ALTER TABLE " + TABLE_SRR + " ADD COLUMN " + SRR.TABLE_NAME_email_phone + " TEXT");
        if (columnNotExistInTable(db, TABLE_SRR, SRR.TABLE_NAME_shop_id))
            db.execSQL(" ALTER TABLE " + TABLE_SRR + " ADD COLUMN " + SRR.TABLE_NAME_shop_id + " TEXT");
        if (columnNotExistInTable(db, TABLE_SRR, SRR.TABLE_NAME_shop_password))
            db.execSQL(" ALTER TABLE " + TABLE_SRR + " ADD COLUMN " + SRR.TABLE_NAME_shop_password + " TEXT");
        if (columnNotExistInTable(db, TABLE_SRR, SRR.TABLE_NAME_submitted_at))
            db.execSQL(" ALTER TABLE " + TABLE_SRR + " ADD COLUMN " + SRR.TABLE_NAME_submitted_at + " TEXT");
        if (columnNotExistInTable(db, TABLE_SRR, SRR.TABLE_NAME_status))
            db.execSQL(" ALTER TABLE " + TABLE_SRR + " ADD COLUMN " + SRR.TABLE_NAME_status + " INTEGER DEFAULT 0");
    }

    /**
     * Uses the same per-column check and ALTER TABLE for reviews. Only review_count gets a
     * default, so every other added column is NULL in existing rows.
     */
    private void addMissingReviewColumns(SQLiteDatabase db) {
        if (columnNotExistInTable(db, TABLE_REVIEWS, Review.TABLE_NAME_email))
            db.execSQL(" ALTER TABLE " + TABLE_REVIEWS + " ADD COLUMN " + Review.TABLE_NAME_email + " TEXT");

        if (columnNotExistInTable(db, TABLE_REVIEWS, Review.TABLE_NAME_type))
            db.execSQL(" ALTER TABLE " + TABLE_REVIEWS + " ADD COLUMN " + Review.TABLE_NAME_type + " TEXT");

        if (columnNotExistInTable(db, TABLE_REVIEWS, Review.TABLE_NAME_dateTime))
            db.execSQL(" ALTER TABLE " + TABLE_REVIEWS + " ADD COLUMN " + Review.TABLE_NAME_dateTime + " TEXT");

        if (columnNotExistInTable(db, TABLE_REVIEWS, Review.TABLE_NAME_review))
            db.execSQL(" ALTER TABLE " + TABLE_REVIEWS + " ADD COLUMN " + Review.TABLE_NAME_review + " VARCHAR");

        if (columnNotExistInTable(db, TABLE_REVIEWS, Review.TABLE_NAME_review_value))
            db.execSQL(" ALTER TABLE " + TABLE_REVIEWS + " ADD COLUMN " + Review.TABLE_NAME_review_value + " TEXT");

        if (columnNotExistInTable(db, TABLE_REVIEWS, Review.TABLE_NAME_invoice_number))
            db.execSQL(" ALTER TABLE " + TABLE_REVIEWS + " ADD COLUMN " + Review.TABLE_NAME_invoice_number + " TEXT");

        if (columnNotExistInTable(db, TABLE_REVIEWS, Review.TABLE_NAME_local))
            db.execSQL(" ALTER TABLE " + TABLE_REVIEWS + " ADD COLUMN " + Review.TABLE_NAME_local + " TEXT");

        if (columnNotExistInTable(db, TABLE_REVIEWS, Review.TABLE_NAME_lat))
            db.execSQL(" ALTER TABLE " + TABLE_REVIEWS + " ADD COLUMN " + Review.TABLE_NAME_lat + " TEXT");

        if (columnNotExistInTable(db, TABLE_REVIEWS, Review.TABLE_NAME_lng))
            db.execSQL(" ALTER TABLE " + TABLE_REVIEWS + " ADD COLUMN " + Review.TABLE_NAME_lng + " TEXT");

        if (columnNotExistInTable(db, TABLE_REVIEWS, Review.TABLE_NAME_review_time))
            db.execSQL(" ALTER TABLE " + TABLE_REVIEWS + " ADD COLUMN " + Review.TABLE_NAME_review_time + " TEXT");

        if (columnNotExistInTable(db, TABLE_REVIEWS, Review.TABLE_NAME_timezone))
            db.execSQL(" ALTER TABLE " + TABLE_REVIEWS + " ADD COLUMN " + Review.TABLE_NAME_timezone + " TEXT");

        if (columnNotExistInTable(db, TABLE_REVIEWS, Review.TABLE_NAME_time_stamp))
            db.execSQL(" ALTER TABLE " + TABLE_REVIEWS + " ADD COLUMN " + Review.TABLE_NAME_time_stamp + " TEXT");

        if (columnNotExistInTable(db, TABLE_REVIEWS, Review.TABLE_NAME_review_count))
            db.execSQL(" ALTER TABLE " + TABLE_REVIEWS + " ADD COLUMN " + Review.TABLE_NAME_review_count + " INTEGER DEFAULT 0");

        if (columnNotExistInTable(db, TABLE_REVIEWS, Review.TABLE_NAME_shop_id))
            db.execSQL(" ALTER TABLE " + TABLE_REVIEWS + " ADD COLUMN " + Review.TABLE_NAME_shop_id + " TEXT");

        if (columnNotExistInTable(db, TABLE_REVIEWS, Review.TABLE_NAME_shop_password))
            db.execSQL(" ALTER TABLE " + TABLE_REVIEWS + " ADD COLUMN " + Review.TABLE_NAME_shop_password + " TEXT");
    }


    /**
     * Reads the column names from a LIMIT 0 query, which returns no rows but still describes every
     * column. getColumnIndex gives -1 for an absent name, which makes the result true. Any
     * exception also yields true, so the caller goes on to issue ALTER TABLE.
     */
    private boolean columnNotExistInTable(SQLiteDatabase db, String TABLE_NAME, String columnToAdd) {
        Cursor mCursor = null;
        try {
            mCursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " LIMIT 0", null);
            return mCursor.getColumnIndex(columnToAdd) == -1;
        } catch (Exception e) {
            Log.d("- existsColumnInTable", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
            return true;
        } finally {
            if (mCursor != null)
                mCursor.close();
        }
    }

    /**
     * Runs one operation while holding both the write lock and the instance monitor. INSERT,
     * UPDATE and DELETE return an empty list. COUNT returns one map whose "count" key holds the
     * row count as text. SELECT and RAWQUERY return one map per row, from column name to getString
     * text, so an INTEGER 5 comes back as "5". Any exception is printed, and the list built so far
     * is returned.
     */
    public ArrayList<HashMap<String, String>> thread_safe_method(Operation operation, String tableName, ContentValues contentValues, String whereClause,
                                                                 String[] whereArgs, String orderBy, String rawQuery) {


        Cursor cursor;
        // Taken before entering the monitor, and released in the finally block while the monitor
        // is still held.
        write.lock();
        synchronized (instance) {
            ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
            HashMap<String, String> hashMap = new HashMap<String, String>();
            int rowCount = 0;
            try {
                switch (operation) {
                    case INSERT:
                        // Each write branch opens the writable database into the shared field
                        // before acting.
                        db = getWritableDatabase();
                        db.insert(tableName, null, contentValues);
                        break;
                    case UPDATE:
                        db = getWritableDatabase();
                        db.update(tableName, contentValues, whereClause, whereArgs);
                        break;

                    case DELETE:
                        db = getWritableDatabase();
                        db.delete(tableName, whereClause, whereArgs);
                        break;
                    case COUNT:
                        db = getReadableDatabase();
                        // Counts every row in the table; whereClause and whereArgs play no part
                        // here.
                        rowCount = (int) DatabaseUtils.queryNumEntries(db, tableName);
                        hashMap.put("count", String.valueOf(rowCount));
                        list.add(hashMap);
                        break;

                    case SELECT:
                        db = getReadableDatabase();
                        // A null column list selects all columns; a null orderBy leaves row order
                        // to SQLite.
                        cursor = db.query(tableName, null, whereClause, whereArgs, null, null, orderBy);
                        int columnCount = cursor.getColumnCount();
                        while (cursor.moveToNext()) {
                            HashMap<String, String> row = new HashMap<>();
                            for (int i = 0; i < columnCount; i++) {
                                row.put(cursor.getColumnName(i), cursor.getString(i));
                            }
                            list.add(row);

                        }
                        cursor.close();
                        break;

                    case RAWQUERY:
                        db = getReadableDatabase();
                        // The query runs with no bind arguments, so the caller's string must be
                        // complete SQL.
                        cursor = db.rawQuery(rawQuery, null);
                        int totalColumn = cursor.getColumnCount();
                        while (cursor.moveToNext()) {
                            HashMap<String, String> row = new HashMap<>();
                            for (int i = 0; i < totalColumn; i++) {
                                row.put(cursor.getColumnName(i), cursor.getString(i));
                            }
                            list.add(row);

                        }
                        cursor.close();
                        break;

                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The shared handle stays open, so the direct-handle methods below and the getters
                // on other threads keep using it.
                write.unlock();
            }
            return list;
        }
    }

    /**
     * Returns at most limit reviews whose review_count is 0, 1 or 2, with no ORDER BY. A row at 3
     * belongs to getFailedReviews, and a row at -1 to neither. This runs outside the lock and
     * monitor of thread_safe_method.
     */
    public ArrayList<Review> getReview(int limit) {
        // Reassigning the shared handle here also opens it for the direct update and delete
        // helpers below.
        db = getReadableDatabase();
        ArrayList<Review> list = new ArrayList<>();
        String sql = "SELECT * FROM " + TABLE_REVIEWS + " WHERE " + Review.TABLE_NAME_review_count + " > " + -1 + " and " + Review.TABLE_NAME_review_count + " < " + 3 + " LIMIT " + limit;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(new Review(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Uses the same 0 to 2 filter as getReview(int) but returns all matching rows.
     */
    public ArrayList<Review> getReview() {
        db = getReadableDatabase();
        ArrayList<Review> list = new ArrayList<>();
        String sql = "SELECT * FROM " + TABLE_REVIEWS + " WHERE " + Review.TABLE_NAME_review_count + " > " + -1 + " and " + Review.TABLE_NAME_review_count + " < " + 3;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(new Review(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Returns reviews whose review_count is above 2, for example a row set to 3 by
     * updateReviewCount(id, 3).
     */
    public ArrayList<Review> getFailedReviews() {
        db = getReadableDatabase();
        ArrayList<Review> list = new ArrayList<>();
        String sql = "SELECT * FROM " + TABLE_REVIEWS + " WHERE " + Review.TABLE_NAME_review_count + " > " + 2;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(new Review(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Returns at most limit SRR rows whose status is 0, 1 or 2. A status of -1 from softDeleteSRR
     * keeps a row out.
     */
    public ArrayList<SRR> getSRRData(int limit) {
        db = getReadableDatabase();
        ArrayList<SRR> list = new ArrayList<>();
        String sql = "SELECT * FROM " + TABLE_SRR + " WHERE " + SRR.TABLE_NAME_status + " > " + -1 + " and " + SRR.TABLE_NAME_status + " < " + 3 + " LIMIT " + limit;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(new SRR(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Takes the first row the query yields, whatever its review_count. It returns null when the
     * table is empty, and also when limit is 0, since no row comes back.
     */
    public Review getSingleReview(int limit) {
        db = getReadableDatabase();
        String sql = "SELECT * FROM " + TABLE_REVIEWS + " LIMIT " + limit;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                Review review = new Review(cursor);
                cursor.close();
                return review;
            }
            cursor.close();
        }
        return null;
    }

    /**
     * Fills every column except the id, which AUTOINCREMENT assigns. The GMT time, device time and
     * timezone are read at the moment of the call. review_count starts at 0, so getReview picks
     * the row up.
     */
    public void insertReview(String type, String email, String review, String value, String invoiceNumber, String locale, String lat, String lng, String reviewTime, String shopId, String shopPassword) {
        ContentValues contentValues = new ContentValues();

        contentValues.put(Review.TABLE_NAME_type, type);
        contentValues.put(Review.TABLE_NAME_email, email);
        contentValues.put(Review.TABLE_NAME_review, review);
        contentValues.put(Review.TABLE_NAME_review_value, value);
        contentValues.put(Review.TABLE_NAME_invoice_number, invoiceNumber);
        contentValues.put(Review.TABLE_NAME_local, locale);
        contentValues.put(Review.TABLE_NAME_dateTime, "" + Common.getTimeInGMT());
        contentValues.put(Review.TABLE_NAME_time_stamp, "" + Common.getDeviceTime());
        contentValues.put(Review.TABLE_NAME_timezone, "" + Common.getTimezoneOfDevice());
        contentValues.put(Review.TABLE_NAME_lat, lat);
        contentValues.put(Review.TABLE_NAME_lng, lng);
        contentValues.put(Review.TABLE_NAME_review_time, reviewTime);
        contentValues.put(Review.TABLE_NAME_review_count, "0");
        contentValues.put(Review.TABLE_NAME_shop_id, shopId);
        contentValues.put(Review.TABLE_NAME_shop_password, shopPassword);

        thread_safe_method(Operation.INSERT, TABLE_REVIEWS, contentValues, null, null, null, null);
    }

    /**
     * status is stored as given, and only 0 to 2 make the row visible to getSRRData. submitted_at
     * comes from the device time.
     */
    public void insertSRR(String emailPhone, String firstName, String lastName, int status, String shopId, String shopPassword) {
        ContentValues contentValues = new ContentValues();

        contentValues.put(SRR.TABLE_NAME_email_phone, emailPhone);
        contentValues.put(SRR.TABLE_NAME_first_name, firstName);
        contentValues.put(SRR.TABLE_NAME_last_name, lastName);
        contentValues.put(SRR.TABLE_NAME_status, status);
        contentValues.put(SRR.TABLE_NAME_submitted_at, Common.getDeviceTime());
        contentValues.put(SRR.TABLE_NAME_shop_id, shopId);
        contentValues.put(SRR.TABLE_NAME_shop_password, shopPassword);


        thread_safe_method(Operation.INSERT, TABLE_SRR, contentValues, null, null, null, null);
    }


    public void deleteTheRows(String[] args) {
        // Builds one placeholder per id and binds args to them: three ids give "<id column> in
        // (?,?,?)".
        String whereClause = String.format(Review.TABLE_NAME_id + " in (%s)", TextUtils.join(",", Collections.nCopies(args.length, "?")));
        thread_safe_method(Operation.DELETE, TABLE_REVIEWS, null, whereClause, args, null, null);
    }

    /**
     * Acts only while the shared handle is open, that is, once any read or write has opened it.
     */
    public void deleteAllEntries() {
        // Removes every review row, soft-deleted ones included, without taking the lock or monitor
        // used by thread_safe_method.
        if (db != null && db.isOpen())
            db.delete(TABLE_REVIEWS, null, null);
    }

    /**
     * Works like deleteAllEntries, but for the SRR table.
     */
    public void deleteAllEntriesOfSRR() {
        if (db != null && db.isOpen())
            db.delete(TABLE_SRR, null, null);
    }

    /**
     * Sets review_count to -1. That value is outside both the 0 to 2 range of getReview and the
     * above-2 range of getFailedReviews, so the row stays in the table but neither getter returns
     * it. Does nothing until the shared handle has been opened.
     */
    public void softDeleteReview(int id) {
        if (db != null && db.isOpen()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(Review.TABLE_NAME_review_count, -1);
            db.update(TABLE_REVIEWS, contentValues, "id=" + id, null);
        }
    }

    /**
     * Works the same way for SRR: status -1 takes the row out of getSRRData while leaving it in
     * the table.
     */
    public void softDeleteSRR(int id) {
        if (db != null && db.isOpen()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(SRR.TABLE_NAME_status, -1);
            db.update(TABLE_SRR, contentValues, "id=" + id, null);
        }
    }

    /**
     * Stores count as given. For example, 1 keeps the row in getReview, and 3 moves it to
     * getFailedReviews.
     */
    public void updateReviewCount(int id, int count) {
        if (db != null && db.isOpen()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(Review.TABLE_NAME_review_count, count);
            db.update(TABLE_REVIEWS, contentValues, "id=" + id, null);
        }
    }

    /**
     * Writes count into status, where getSRRData treats 0 to 2 as pending and any other value as
     * out of range.
     */
    public void updateSRRCount(int id, int count) {
        if (db != null && db.isOpen()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(SRR.TABLE_NAME_status, count);
            db.update(TABLE_SRR, contentValues, "id=" + id, null);
        }
    }

    public void deleteTheRowsOfSRR(String[] args) {
        // Uses the same placeholder scheme as deleteTheRows, applied to the SRR id column.
        String whereClause = String.format(SRR.TABLE_NAME_id + " in (%s)", TextUtils.join(",", Collections.nCopies(args.length, "?")));
        thread_safe_method(Operation.DELETE, TABLE_SRR, null, whereClause, args, null, null);
    }
}
