/*
 * Singleton SQLite helper for a watch list of package entries, whose table is created in onCreate
 * by one SQL statement from BuildInfo. Every query or change gets the writable database through
 * openDatabase, which stores the handle in the database field; of the public methods, only execSQL
 * closes it afterwards. getVList and getVListWithLimit map rows to key-value maps, and checkVList
 * looks for one value. renewalVList deletes entries whose package is no longer installed, and
 * insertVList adds a row. All SQL text is built from BuildInfo strings, with any argument values
 * concatenated in.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.WellaVik.mVaccine.b2b2c.BuildInfo;
import com.solrelia.smartmedic.VLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * SQLite 데이터 베이스 관리 클래스
 */
public final class DBManager extends SQLiteOpenHelper {

    private static String         TAG               = "";               // 태그 이름
    /**
     * Set by the first getInstance call and never replaced.
     */
    private static DBManager      instance          = null;             // DB 메니저 정적 변수
    /**
     * Last handle returned by openDatabase; closeDatabase closes it but keeps the reference until
     * the next open replaces it.
     */
    private        SQLiteDatabase database          = null;             // SQLite 데이터 베이스 객체

    /**
     * Instance 생성자 (Singleton)
     * @param context 컨텐스트
     * @param name    SQLite 데이터 베이스 이름
     * @param factory 커서팩토리
     * @param version 버전
     */
    private DBManager (Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super (context, name, factory, version);
    }

    /**
     * 유일한 Instance 리턴 (Singleton)
     *
     * @param context 컨텍스트
     * @param name 데이터베이스 이름
     * @param factory 커서팩토리
     * @param version 버전
     * @return DBManager Instance
     */
    public synchronized static DBManager getInstance (Context context, String name, SQLiteDatabase.CursorFactory factory, int version) 
    {
        // Later calls return the first instance and ignore their name, factory and version, so the
        // database used is always the one named by the first caller.
        if (null == instance) 
        {
            instance = new DBManager (context, name, factory, version);
        }
        return instance;
    }

    /**
     * 데이터베이스 블록 연다. 
     * 
     * @return 쓰기 가능한 데이터베이스
     */
    private synchronized SQLiteDatabase openDatabase() 
    {
        // getWritableDatabase reuses the helper's open database or opens it, running onCreate when
        // the file is first created.
        return database = getWritableDatabase ();
    }

    /**
     * 데이터베이스 블록을 닫는다.
     */
    synchronized  public  void closeDatabase() 
    {
        if (database != null) 
        {
            database.close ();
        }
    }

    @Override
    public void onCreate (SQLiteDatabase db) 
    {
        // Runs once, only when the database file does not yet exist.
        db.execSQL (BuildInfo.getString(""));
    }

    /**
     * Empty body: a higher version number changes neither schema nor data.
     */
    @Override
    public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion) 
    {

    }

    /**
     * SQLite 쿼리를 실행한다.
     * @param string sql 쿼리
     */
    public void execSQL (String string) 
    {
        // Opens, runs the statement, then closes, unlike the other methods, which leave the
        // database open.
        openDatabase ().execSQL (string);
        closeDatabase ();
    }

    
    
    /**
     * 악성 워치 리스트를 가져온다.
     * @return 워치 리스트
     */
    public ArrayList getVList() 
    {
        // Each row becomes a map of columns 0 to 4 read as strings under BuildInfo keys, and
        // columns 2 and 3 are logged. A query with no rows returns an empty list.
        VLog.log(TAG, BuildInfo.getString(""));
    	ArrayList l_list = new ArrayList();
        Cursor cursor = openDatabase().rawQuery(BuildInfo.getString(""), null);
    	
    	Map l_map = null;
		if(cursor != null && cursor.getCount() != 0)
		{	
            // Moving to the first row before the do-while lets it read that row before moveToNext
            // advances; moveToNext returning false ends the loop.
            cursor.moveToFirst();
			try 
			{
                do
                {
                	l_map = new HashMap();
                	
                	l_map.put(BuildInfo.getString(""), cursor.getString(0));
                	l_map.put(BuildInfo.getString(""), cursor.getString(1));
                	l_map.put(BuildInfo.getString(""), cursor.getString(2));
                	l_map.put(BuildInfo.getString(""), cursor.getString(3));
                	l_map.put(BuildInfo.getString(""), cursor.getString(4));
                	
                	VLog.log (TAG, BuildInfo.getString("")+cursor.getString(2)+BuildInfo.getString("")+cursor.getString(3));
                	l_list.add(l_map);
                }
                while (cursor.moveToNext());
			}
			catch (Exception e)
			{
				// An exception while reading ends the loop, and the rows read so far are still
				// returned.
				e.printStackTrace();
			}
			finally
			{
				if(cursor != null)
	            {
	                if(!cursor.isClosed())
	                {
	                    cursor.close();
	                }
	            }
			}
		}
		VLog.log(TAG, BuildInfo.getString("")+l_list.size());
 
	    return l_list;
    }
    
    /**
     * Same row mapping as getVList. The limit is concatenated into the SQL text between two
     * strings, so for limit 5 the digit 5 becomes part of the query.
     */
    public ArrayList getVListWithLimit(int limit) 
    {
        VLog.log(TAG, BuildInfo.getString(""));
    	ArrayList l_list = new ArrayList();
        Cursor cursor = openDatabase ().rawQuery (BuildInfo.getString("")+
        		limit+BuildInfo.getString(""), null);
    	
    	Map l_map = null;
		if(cursor != null && cursor.getCount() != 0)
		{	
            cursor.moveToFirst();
			try 
			{
                do
                {
                	l_map = new HashMap();
                	
                	l_map.put(BuildInfo.getString(""), cursor.getString(0));
                	l_map.put(BuildInfo.getString(""), cursor.getString(1));
                	l_map.put(BuildInfo.getString(""), cursor.getString(2));
                	l_map.put(BuildInfo.getString(""), cursor.getString(3));
                	l_map.put(BuildInfo.getString(""), cursor.getString(4));
                	
                	VLog.log (TAG, BuildInfo.getString("")+cursor.getString(2)+BuildInfo.getString("")+cursor.getString(3));
                	l_list.add(l_map);
                }
                while (cursor.moveToNext());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if(cursor != null)
	            {
	                if(!cursor.isClosed())
	                {
	                    cursor.close();
	                }
	            }
			}
		}
		VLog.log(TAG, BuildInfo.getString("")+l_list.size());
 
	    return l_list;
    }

    /**
     * 워치 리스트에 해당 항목이 있는지 확인한다.
     * @param name 비교할 값 (세 번째 컬럼과 비교)
     * @return 존재 여부
     */
    public boolean checkVList(String name)
    {
        // Returns true at the first row whose column 2 equals name; the finally block still closes
        // the cursor on that early return. A null name throws inside the try, the exception is
        // caught, and the method returns false.
        Cursor cursor = openDatabase().rawQuery(BuildInfo.getString(""), null);
		if(cursor != null && cursor.getCount() != 0)
		{
            cursor.moveToFirst();
			try
			{
                do
                {
                	// If column 2 is null, the first test is false and the second throws, which
                	// ends the scan with false even if a later row would match.
                	if(name.equals(cursor.getString(2)) || cursor.getString(2).equals(name))
                	{
                		return true;
                	}
                }
                while (cursor.moveToNext());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if(cursor != null)
	            {
	                if(!cursor.isClosed())
	                {
	                    cursor.close();
	                }
	            }
			}
		}
		return false;
    }

    /**
     * 악성 워치 리스트 DB에서 설치되었지만 시스템에 설치되어 있지 않는 것을 삭제한다
     * 예- 설치되었던 악성앱을 지웠지만 워치리스트 DB에 삭제되지 않은 경우
     * @param pm 패키지매니저
     * @param list 검사할 워치리스트
     * @return ArrayList 전달받은 워치리스트
     */
    public ArrayList renewalVList(PackageManager pm, ArrayList list)
    {
    	VLog.log(TAG, BuildInfo.getString(""));
    	
    	Map map = null;
			map = new HashMap();
			String package_name = "";
			// For each entry, reads the package name from its map and asks PackageManager about
			// it; a thrown exception or a null result means the package is missing and that
			// entry's row is deleted.
			for(int i=0; i<list.size(); i++)
	    	{
				map = (Map) list.get(i);
				package_name = (String) map.get(BuildInfo.getString(""));
				VLog.log (TAG, BuildInfo.getString("")+package_name);
				try
		    	{	// 설치된 패키지 인가?		    		
					// Flags 0 asks for basic package information only; an uninstalled package
					// makes getPackageInfo throw NameNotFoundException.
					PackageInfo info = pm.getPackageInfo(package_name, 0);
					if(info == null)
					{
						throw new Exception ();
					}
		    	} 
				catch (Exception e) 
		    	{
					deleteVList((String) (map.get(BuildInfo.getString(""))));
	    		}
	    	}
    	
    	// Returns the list it was given, unchanged; rows removed from the database remain in it.
    	return list;
    }

    /**
     * 악성 워치 리스트에서 삭제한다.
     * @param package_name 패키지 이름
     */
    public void deleteVList(String package_name) 
    {
        // The package name is concatenated into the SQL between two strings, and the database
        // stays open afterwards.
        openDatabase ().execSQL (BuildInfo.getString("")
                    +package_name+BuildInfo.getString(""));
    }

    public void deleteVList ()
    {
            // Runs one fixed statement with no argument values.
            openDatabase().execSQL(BuildInfo.getString(""));
    }

    /**
     * 악성 워치 리스트에 추가한다.
     * @param virus_name
     * @param package_name
     * @param app_name
     * @param md5_hash
     */
    public void insertVList (String virus_name, String package_name, String app_name, String md5_hash)
    {
    	VLog.log (TAG, BuildInfo.getString("")
				+package_name+BuildInfo.getString("")+app_name);


        // Opens the database first; a null app_name then throws NullPointerException at the
        // contains check, before anything is written.
        SQLiteDatabase db = openDatabase();
        String utfApp = app_name;

        // Removes every occurrence of one configured substring from the app name; the other three
        // values go into the SQL unchanged.
        if(utfApp.contains(BuildInfo.getString("")))
            utfApp = utfApp.replace(BuildInfo.getString(""), "");

        db.execSQL(BuildInfo.getString("")
                + virus_name
                +BuildInfo.getString("")
                +package_name
                +BuildInfo.getString("")
                +utfApp
                +BuildInfo.getString("")
                +md5_hash
                +BuildInfo.getString(""));
    }
}
