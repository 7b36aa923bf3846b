/*
 * Opens a third SQLite file, smartmedic2.db, from the files directory, with the same null-tolerant
 * close helpers as DatabaseManager.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * All members are static; the class holds no state beyond the file name.
 */
public final class DatabaseManager2
{
    private static final String DB_FILE_NAME = "/smartmedic2.db";

    public static SQLiteDatabase openDatabase(Context context)
    {
        String dir = context.getFilesDir().getAbsolutePath();
        File dbFile = new File(dir + DB_FILE_NAME);
        // No existence check and no create flag, so a missing file makes this call throw.
        return SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    public static void closeDatabase(SQLiteDatabase db)
    {
        try
        {
            if (db != null)
            {
                db.close();
            }
        }
        catch (Exception e)
        {
            // Ignore
        }
    }

    /**
     * A null cursor is skipped, and close errors are swallowed.
     */
    public static void closeCursor(Cursor cursor)
    {
        try
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        catch (Exception e)
        {
            // Ignore
        }
    }

    // Static methods for quiet cleanup (swallow all exceptions)
    public static void closeCursorQuietly(Cursor cursor)
    {
        closeCursor(cursor);
    }

    public static void closeDatabaseQuietly(SQLiteDatabase db)
    {
        closeDatabase(db);
    }
}
