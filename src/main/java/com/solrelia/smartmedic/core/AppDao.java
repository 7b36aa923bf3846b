/*
 * Reads and writes rows in the database that DatabaseManager2 opens, turning each result row into
 * a HashMap of column values and taking writes as a map or as plain arguments. Every method opens
 * its own connection, runs one or two SQL statements whose text comes from calls on m and p, and
 * closes the cursor and the connection in a finally block before returning. No state is kept
 * between calls, so the methods can be called in any order. Failures are printed and then rethrown
 * to the caller.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalleria.mvaccine.crypto.m;
import com.dalleria.mvaccine.crypto.p;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AppDao {

    /**
     * Returns one map per result row, in cursor order, each holding four column values; an empty
     * result gives an empty list rather than null.
     */
    public List queryAllRows(Context context, String tableName) throws Exception {
        List result = new ArrayList();

        SQLiteDatabase db = null;
        Cursor cursor = null;

        // Opening inside the try means the finally block also runs when the open itself fails,
        // with db and cursor still null.
        try{
            db = DatabaseManager2.openDatabase(context);

            StringBuilder query = new StringBuilder();
            query.append(p.anyValidIdentifierName(""));

            // No selection arguments are passed, so this SQL must contain no ? placeholders.
            cursor = db.rawQuery(query.toString(), null);

            while(cursor.moveToNext()){
                Map row = new HashMap();

                // Each value is found through getColumnIndex by name; getString gives null for an
                // SQL NULL, and the HashMap stores that null as it is.
                row.put(m.anyValidIdentifierName(""), cursor.getString(cursor.getColumnIndex(p.anyValidIdentifierName(""))));
                row.put(m.anyValidIdentifierName(""), cursor.getString(cursor.getColumnIndex(p.anyValidIdentifierName(""))));
                row.put(m.anyValidIdentifierName(""), cursor.getString(cursor.getColumnIndex(p.anyValidIdentifierName(""))));
                row.put(m.anyValidIdentifierName(""), cursor.getString(cursor.getColumnIndex(p.anyValidIdentifierName(""))));

                result.add(row);
            }

        }catch(Exception e){
            // Printing and then rethrowing keeps the trace in the log while the caller still
            // receives the same exception; the finally block runs before it propagates.
            e.printStackTrace();
            throw e;
        }finally{
            // The cursor is closed before the database it was read from.
            DatabaseManager2.closeCursorQuietly(cursor);
            DatabaseManager2.closeDatabaseQuietly(db);
        }

        return result;
    }

    /**
     * Looks up a single row by pid, which is bound as the only ? argument, and returns a map of
     * seven column values, or null when no row matches.
     */
    public Map queryRow(Context context, String pid) throws Exception {
        Map row = null;

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try{
            db = DatabaseManager2.openDatabase(context);

            StringBuilder query = new StringBuilder();
            query.append(p.anyValidIdentifierName(""));

            cursor = db.rawQuery(query.toString(), new String[] { pid });

            while(cursor.moveToNext()){
                row = new HashMap();

                row.put(m.anyValidIdentifierName(""), cursor.getString(cursor.getColumnIndex(p.anyValidIdentifierName(""))));
                row.put(m.anyValidIdentifierName(""), cursor.getString(cursor.getColumnIndex(p.anyValidIdentifierName(""))));
                row.put(m.anyValidIdentifierName(""), cursor.getString(cursor.getColumnIndex(p.anyValidIdentifierName(""))));
                row.put(m.anyValidIdentifierName(""), cursor.getString(cursor.getColumnIndex(p.anyValidIdentifierName(""))));
                row.put(m.anyValidIdentifierName(""), cursor.getString(cursor.getColumnIndex(p.anyValidIdentifierName(""))));
                row.put(m.anyValidIdentifierName(""), cursor.getString(cursor.getColumnIndex(p.anyValidIdentifierName(""))));
                row.put(m.anyValidIdentifierName(""), cursor.getString(cursor.getColumnIndex(p.anyValidIdentifierName(""))));

                // The break stops after the first row, so if several rows match pid only the first
                // in cursor order is returned.
                break;
            }

        }catch(Exception e){
            e.printStackTrace();
            throw e;
        }finally{
            DatabaseManager2.closeCursorQuietly(cursor);
            DatabaseManager2.closeDatabaseQuietly(db);
        }

        return row;
    }

    /**
     * Like queryAllRows, but filtered by arg as the only selection argument and holding three
     * column values per row; no match gives an empty list.
     */
    public List queryRowsByArg(Context context, String arg) throws Exception {
        List result = new ArrayList();

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try{
            db = DatabaseManager2.openDatabase(context);

            StringBuilder query = new StringBuilder();
            query.append(m.anyValidIdentifierName(""));

            cursor = db.rawQuery(query.toString(), new String[]{ arg });

            while(cursor.moveToNext()){
                Map row = new HashMap();

                row.put(p.anyValidIdentifierName(""), cursor.getString(cursor.getColumnIndex(m.anyValidIdentifierName(""))));
                row.put(p.anyValidIdentifierName(""), cursor.getString(cursor.getColumnIndex(m.anyValidIdentifierName(""))));
                row.put(p.anyValidIdentifierName(""), cursor.getString(cursor.getColumnIndex(m.anyValidIdentifierName(""))));

                result.add(row);
            }

        }catch(Exception e){
            e.printStackTrace();
            throw e;
        }finally{
            DatabaseManager2.closeCursorQuietly(cursor);
            DatabaseManager2.closeDatabaseQuietly(db);
        }

        return result;
    }

    /**
     * Returns two column values from the first row matching arg, or null when none matches; the
     * break skips any later matches.
     */
    public Map queryRowByArg(Context context, String arg) throws Exception {
        Map row = null;

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try{
            db = DatabaseManager2.openDatabase(context);

            StringBuilder query = new StringBuilder();
            query.append(m.anyValidIdentifierName(""));

            cursor = db.rawQuery(query.toString(), new String[]{ arg });

            while(cursor.moveToNext()){
                row = new HashMap();

                row.put(p.anyValidIdentifierName(""), cursor.getString(cursor.getColumnIndex(m.anyValidIdentifierName(""))));
                row.put(p.anyValidIdentifierName(""), cursor.getString(cursor.getColumnIndex(m.anyValidIdentifierName(""))));

                break;
            }

        }catch(Exception e){
            e.printStackTrace();
            throw e;
        }finally{
            DatabaseManager2.closeCursorQuietly(cursor);
            DatabaseManager2.closeDatabaseQuietly(db);
        }

        return row;
    }

    /**
     * Inserts one row by binding twenty values taken from row in the order listed, so the SQL text
     * must have exactly twenty ? placeholders in that same order. A key absent from row makes get
     * return null, which binds as SQL NULL.
     */
    public void insertRow(Context context, Map row) throws Exception {
        SQLiteDatabase db = null;

        try{
            db = DatabaseManager2.openDatabase(context);

            StringBuilder query = new StringBuilder();
            query.append(p.anyValidIdentifierName(""));

            db.execSQL(query.toString(), new Object[]{
                    row.get(m.anyValidIdentifierName("")),
                    row.get(p.anyValidIdentifierName("")),
                    row.get(m.anyValidIdentifierName("")),
                    row.get(p.anyValidIdentifierName("")),
                    row.get(m.anyValidIdentifierName("")),
                    row.get(p.anyValidIdentifierName("")),
                    row.get(m.anyValidIdentifierName("")),
                    row.get(p.anyValidIdentifierName("")),
                    row.get(m.anyValidIdentifierName("")),
                    row.get(p.anyValidIdentifierName("")),
                    row.get(m.anyValidIdentifierName("")),
                    row.get(p.anyValidIdentifierName("")),
                    row.get(m.anyValidIdentifierName("")),
                    row.get(p.anyValidIdentifierName("")),
                    row.get(m.anyValidIdentifierName("")),
                    row.get(p.anyValidIdentifierName("")),
                    row.get(m.anyValidIdentifierName("")),
                    row.get(p.anyValidIdentifierName("")),
                    row.get(m.anyValidIdentifierName("")),
                    row.get(p.anyValidIdentifierName(""))
            });

        }catch(Exception e){
            e.printStackTrace();
            throw e;
        }finally{
            // Only the connection is closed here, since execSQL leaves no cursor open.
            DatabaseManager2.closeDatabaseQuietly(db);
        }
    }

    /**
     * Runs two write statements in sequence, each bound to pid as its only argument; the second
     * starts only if the first returns without throwing.
     */
    public void deleteRow(Context context, String pid) throws Exception {
        SQLiteDatabase db = null;

        try{
            db = DatabaseManager2.openDatabase(context);

            StringBuilder query = new StringBuilder();
            query.append(p.anyValidIdentifierName(""));

            db.execSQL(query.toString(), new Object[] { pid });

            StringBuilder query_map = new StringBuilder();
            query_map.append(m.anyValidIdentifierName(""));

            db.execSQL(query_map.toString(), new Object[] { pid });

        }catch(Exception e){
            e.printStackTrace();
            throw e;
        }finally{
            DatabaseManager2.closeDatabaseQuietly(db);
        }
    }

    /**
     * Runs one write statement with hw_sn, file_name and file_path bound to the first, second and
     * third placeholders in that order.
     */
    public void execRaw(Context context, String hw_sn, String file_name, String file_path) throws Exception {
        SQLiteDatabase db = null;

        try{
            db = DatabaseManager2.openDatabase(context);

            StringBuilder query = new StringBuilder();
            query.append(m.anyValidIdentifierName(""));

            db.execSQL(query.toString(), new Object[] { hw_sn, file_name, file_path });

        }catch(Exception e){
            e.printStackTrace();
            throw e;
        }finally{
            DatabaseManager2.closeDatabaseQuietly(db);
        }
    }

}
