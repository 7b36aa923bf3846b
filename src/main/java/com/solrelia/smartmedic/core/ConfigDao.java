/*
 * Mirrors a key-value settings table from the database that DatabaseManager1 opens in one static
 * Properties object shared by every instance. loadProperties rebuilds that object from the table,
 * and saveProperty writes one value to the table and then to the same object, so loading first
 * gives a full copy that later saves keep current.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalleria.mvaccine.crypto.fb;
import com.dalleria.mvaccine.crypto.n;

import java.util.Properties;

public final class ConfigDao {

    public static Properties properties = new Properties();

    public Properties loadProperties(Context context) throws Exception {
        // Clearing first drops keys that are no longer in the table; if the database cannot be
        // opened, the returned object stays empty.
        properties.clear();

        StringBuilder query = new StringBuilder();
        query.append(fb.anyValidIdentifierName(""));

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try{
            db = DatabaseManager1.openDatabase(context);

            if(db != null){
                cursor = db.rawQuery(query.toString(), null);

                while(cursor.moveToNext()){
                    String keyVal = cursor.getString(cursor.getColumnIndex(n.anyValidIdentifierName("")));
                    // Properties rejects null values, so an SQL NULL in the value column is stored
                    // as an empty string.
                    if(keyVal == null) keyVal = "";

                    properties.setProperty(cursor.getString(cursor.getColumnIndex(fb.anyValidIdentifierName(""))), keyVal);
                }
            }

        }catch(Exception e){
            e.printStackTrace();
            throw e;
        }finally{
            DatabaseManager1.closeCursorQuietly(cursor);
            DatabaseManager1.closeDatabaseQuietly(db);
        }

        return properties;
    }

    public void saveProperty(Context context, String key, String value) throws Exception {
        SQLiteDatabase db = null;

        try{
            StringBuilder query = new StringBuilder();
            query.append(n.anyValidIdentifierName(""));

            db = DatabaseManager1.openDatabase(context);

            if(db != null){
                // The value is bound before the key, so the SQL placeholders must take them in
                // that order; the cached copy changes only after the write succeeds.
                db.execSQL(query.toString(), new Object[]{ value, key });

                properties.setProperty(key, value);
            }

        }catch(Exception e){
            e.printStackTrace();
            throw e;
        }finally{
            DatabaseManager1.closeDatabaseQuietly(db);
        }
    }

}
