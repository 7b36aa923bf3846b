/*
 * Keeps a local SQLite copy of product items and comment codes that it downloads from a server as
 * paged JSON, and decides when the item copy must be rebuilt. versionChack fetches the server's
 * item version and entity number into DB_VERSION and MEMBERNO. It compares them with the last row
 * of the version table, and on an empty table or a mismatch it calls the five-argument onUpgrade.
 * That method drops the item and version tables, deletes the cached image directory, recreates the
 * tables and refills them through pushdata, itemTableData and itemVersionTableData. Comment codes
 * take a separate path: onCommentData(SQLiteDatabase, Context, String) drops commnetData and
 * commentTableData refetches every page. Every request goes through DownloadHtml, and most writers
 * reassign the shared row field and open and close the helper's database themselves.
 */
package com.mirenia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.mirenia.https.ConnectAddr;
import com.mirenia.https.HttpUtills;
import com.mirenia.https.SharedCookieManager;
import com.mirenia.payat.R;
import com.mirenia.util.CustomLog;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.util.PrefUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.AbstractHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQLiteOpenHelper for kkokjee.db with schema version 2; the framework calls onCreate on first
 * open and the three-argument onUpgrade when the stored version is lower.
 */
public class KKokjeeDB extends SQLiteOpenHelper {

	private static String TAG = KKokjeeDB.class.getSimpleName();

	public final static String DB_NAME = "kkokjee.db";
	public final static String TABELNAME = "itemtable";

	public final static String TABLE_ID = "_id";
	public final static String TABLE_ITEM_IMG = "path";
	public final static String TABLE_ITME_REGDATE = "regdate";
	public final static String TABLE_ITME_PHOTO = "photo";
	public final static String TABLE_ITME_NO = "no";
	public final static String TABLE_ITME_NAME = "name";
	public final static String TABLE_ITME_PRICE = "price";
	public final static String TABLE_ITME_CATEGORY = "item_category";
	public final static String TABLE_ITME_IMGURL = "url_img";
	public final static String TABLE_ENTITY_NO = "entity_no";
	public final static String MEMBER_ID = "member_no";
	public final static String MEMBER_ITEM_version = "item_version";
	public final static String TABLE_ITEM_EE_NO = "employee_no";
	public final static String TABLE_ITEM_CODE = "code";
	public final static String TABLE_ITEM_ORDER_NO = "order_no";
	public final static String TABLE_ITEM_SCREEN_NAME = "screen_name";
	public final static String TABLE_ITEM_GROUP_NO = "group_no";
	public final static String TABLE_ITEM_EMAIL = "email";
	public final static String TABLE_ITEM_NO_OF_EE = "no_of_employee";
	public final static String TABLE_ITEM_PARTNER_NO = "partner_no";
	public final static String TABLE_ITEM_MOBILE = "mobile";
	public final static String TABLE_ITEM_NAME_OF_EE = "name_of_employee";
	/**
	 * Column names of commnetData; the code column is spelled coide here and in every CREATE and
	 * insert for that table, so all of them must change together.
	 */
	public final static String TABLE_COMMENT_CODE = "coide";
	public final static String TABLE_COMMENT_NAME = "name";
	public final static String TABLE_COMMENT_ID = "_id";
	public final static String TABLE_CHAT_ID = "chat_id";
	public final static String TABLE_CHAT_MESSAGE = "message";

	/**
	 * Filled only by versionChack from the server response; itemTableData writes DB_VERSION into
	 * the version table after a rebuild, so until versionChack has parsed a response both stay
	 * empty.
	 */
	private String DB_VERSION = "";
	private String MEMBERNO = "";

	/**
	 * One ContentValues shared by every insert and update; each writer assigns a new one or
	 * overwrites the same keys, so values from a previous row are replaced before each write.
	 */
	private ContentValues row;
	/**
	 * Set true only after every page in commentTableData parsed without a JSONException;
	 * onCommentData reads it to decide whether to store the new comment version.
	 */
	private boolean commentLoaded;

	public KKokjeeDB(Context context) {
		super(context, DB_NAME, null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// Every item column is TEXT and only _id is a key, so inserting the same item no twice
			// gives two rows; itemDelete and ItemUpdate match all rows with that no.
			String sql = "CREATE TABLE "
					+ " IF NOT EXISTS "
					+ TABELNAME
					+ " ("
					+ TABLE_ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT," 
					+ TABLE_ITME_NO
					+ " TEXT,"
					+ TABLE_ENTITY_NO
					+ " TEXT,"
					+ "	" + TABLE_ITME_NAME 
					+ " TEXT," 
					+ TABLE_ITME_CATEGORY
					+ " TEXT,"
					+ TABLE_ITME_PHOTO
					+ " TEXT,"
					+ TABLE_ITEM_EE_NO
					+ " TEXT,"
					+ "	" + TABLE_ITEM_CODE
					+ " TEXT," 
					+ "	" + TABLE_ITEM_ORDER_NO 
					+ " TEXT,"
					+ "	" + TABLE_ITEM_SCREEN_NAME 
					+ " TEXT,"
					+ "	" + TABLE_ITEM_GROUP_NO 
					+ " TEXT,"
					+ "	" + TABLE_ITEM_EMAIL
					+ " TEXT," 
					+ "	" + TABLE_ITEM_NO_OF_EE
					+ " TEXT," 
					+ "	" + TABLE_ITEM_PARTNER_NO
					+ " TEXT," 
					+ "	" + TABLE_ITEM_MOBILE 
					+ " TEXT," 
					+ "	" + TABLE_ITEM_NAME_OF_EE
					+ " TEXT," 
					+ "	" + TABLE_ITME_PRICE
					+ " TEXT,"
					+ TABLE_ITME_REGDATE
					+ " TEXT,"
					+ TABLE_ITEM_IMG
					+ " TEXT,"
					+ TABLE_ITME_IMGURL
					+ " TEXT);";
			db.execSQL(sql);

			// Each insert appends a row here; GetOldversion and versionChack both keep the values
			// of the last row the query returns.
			String sqlVersion = "CREATE TABLE "
					+ " IF NOT EXISTS "
					+ "version"
					+ " ("
					+ TABLE_ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ MEMBER_ID
					+ " TEXT,"
					+ MEMBER_ITEM_version
					+ " TEXT);";
			db.execSQL(sqlVersion);

			db.execSQL("CREATE TABLE  IF NOT EXISTS groupchat (chat_id INTEGER PRIMARY KEY,message TEXT);"); // 단체 메시지
			db.execSQL("CREATE TABLE  IF NOT EXISTS commnetData (_id INTEGER PRIMARY KEY AUTOINCREMENT,coide TEXT,name TEXT);");

		} catch (Exception e) {
			// A failure in any statement ends the method, leaving the tables created before it in
			// place.
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldv, int newv) {
		CustomLog.i(TAG, "onUpgrade1");
		// This framework upgrade drops items, versions and comment codes but leaves groupchat and
		// its messages in place.
		String sql = "DROP TABLE IF EXISTS " + TABELNAME + ";";
		String sql2 = "DROP TABLE IF EXISTS version;";
		String sql3 = "DROP TABLE IF EXISTS commnetData";
		db.execSQL(sql.toString());
		db.execSQL(sql2.toString());
		db.execSQL(sql3.toString());
		// onCreate creates commnetData again, empty until commentTableData fills it.
		onCreate(db);
	}

	/**
	 * Full refresh of comment codes: the table is dropped, commentTableData recreates and refills
	 * it, and comment_version from PayAtSingleton is saved only when every page loaded, so after a
	 * failure the stored preference keeps its old value.
	 */
	public void onCommentData(SQLiteDatabase sd, Context context, String token) {

		SQLiteDatabase db = getWritableDatabase();
		// Dropping first clears all old codes, so the server's no values can be inserted again as
		// _id without hitting existing keys.
		db.execSQL("DROP TABLE IF EXISTS commnetData");

		commentTableData(context, db, token);

		close();
		PrefUtil pref = new PrefUtil(context);
		if (commentLoaded)
			pref.setPrefData("comment_version", PayAtSingleton.getInstance().getCommentVersion());
		System.gc();
	}

	/**
	 * Returns each stored comment as "name - code", for example name Cash and code 01 give "Cash -
	 * 01"; if the table does not exist the SQLiteException is caught and an empty list is
	 * returned.
	 */
	public ArrayList<String> onCommentData() {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<String> arrayList = new ArrayList<>();

		try {
			Cursor cursor = db.rawQuery("SELECT * FROM commnetData", null);

			while (cursor.moveToNext()) {
				String code = cursor.getString(cursor.getColumnIndex(TABLE_COMMENT_CODE));
				String name = cursor.getString(cursor.getColumnIndex(TABLE_COMMENT_NAME));
				arrayList.add(name + " - " + code);
				CustomLog.d("ADDED ARRAY : %s / %s", name, code);
			}

			cursor.close();

		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}

		return arrayList;
	}

	/**
	 * Neither this query nor the one in onCommentData() has an ORDER BY, so pairing the two lists
	 * by index relies on both scans returning rows in the same order.
	 */
	public ArrayList<String> onCommentCode() {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<String> arrayList = new ArrayList<>();

		try {
			Cursor cursor = db.rawQuery("SELECT * FROM commnetData", null);

			while (cursor.moveToNext()) {
				arrayList.add(cursor.getString(cursor.getColumnIndex(TABLE_COMMENT_CODE)));
			}

			cursor.close();

		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}

		return arrayList;
	}

	/**
	 * The first request asks for pagesize=1000 and reads count and pagesize; for count 2500 and
	 * pagesize 1000 the ceiling is 3 pages, page 1 reuses that first response and pages 2 and 3
	 * are fetched with &page added.
	 */
	public void commentTableData(Context context, SQLiteDatabase db, String token) {
		SQLiteDatabase dbs = getWritableDatabase();

		// The caller has just dropped the table, so it is recreated here before any insert.
		String sqlComments = "CREATE TABLE  IF NOT EXISTS commnetData (_id INTEGER PRIMARY KEY AUTOINCREMENT,coide TEXT,name TEXT);";

		dbs.execSQL(sqlComments.toString());

		row = new ContentValues();

		String contextList = ConnectAddr.getCommentList(context);

		String kkokjeeHost = context.getResources().getString(R.string.kkokjeeHost) + ":" + context.getResources().getString(R.string.kkokjeePort);
		String kkokjeeProtocol = context.getResources().getString(R.string.kkokjeeProtocol);
		String data = DownloadHtml(kkokjeeProtocol + "://" + kkokjeeHost + "/" + contextList+"?pagesize=1000&token="+token, context);

		CustomLog.d(":/" + "/" + kkokjeeHost + "/" + contextList);

		// Reset before parsing so that an empty or invalid response leaves the flag false.
		commentLoaded = false;
		try {
			CustomLog.d("data HTML DOWNLOAD  =  > " + data);
			JSONObject jsonobj = new JSONObject(data);

			String page = jsonobj.getString("count");
			String padesize = jsonobj.getString("pagesize");
			// A count of 0 gives 0 pages, the loop is skipped and the load still counts as
			// complete with an empty table.
			int number = (int) Math.ceil(Double.parseDouble(page) / Double.parseDouble(padesize));

			for (int i = 1; i <= number; i++) {
				if (i > 1) {
					data = DownloadHtml(kkokjeeProtocol + "://"+ kkokjeeHost + "/"+ contextList + "?pagesize=1000&page=" + i + "&token="+ token, context);
				}
				CustomLog.d("DownLoad Db", "://" + kkokjeeHost + "/" + contextList + "?pagesize=1000&page=" + i);
				JSONObject jsonobj2 = new JSONObject(data);
				JSONArray item = jsonobj2.getJSONArray("items");

				CustomLog.i(TAG, "jsonobj2 : " + jsonobj2.toString());
				makefoluder(context);
				SQLiteDatabase db2 = getWritableDatabase();
				for (int j = 0; j < item.length(); j++) {
					JSONObject data2 = item.getJSONObject(j);
					String no = data2.getString("no");
					String name = data2.getString("name");
					String coide = data2.getString("code");

					CustomLog.d("ADDED COMMENT %s / %s / %s", name, coide, no);

					// The server's no becomes _id; SQLiteDatabase.insert returns -1 instead of
					// throwing when that key already exists, so a repeated no keeps the first row.
					row.put("coide", coide);
					row.put(TABLE_ID, no);
					row.put("name", name);
					db2.insert("commnetData", null, row);
				}

				// The connection is closed after each page and the next page opens a new one
				// through getWritableDatabase.
				if (db2.isOpen()) {
					db2.close();
				}
			}
			commentLoaded = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.gc();
	}

	/**
	 * Runs only when oldv differs from newv, and versionChack always passes 1 and 2. It drops
	 * items and versions but keeps commnetData and groupchat, then recreates the tables and
	 * refills items through pushdata.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldv, int newv, Context context, String token) {
		CustomLog.i(TAG, "onUpgrade2");
		if (oldv != newv) {
			db = getWritableDatabase();

			String sql = "DROP TABLE IF EXISTS " + TABELNAME + ";";
			String sql2 = "DROP TABLE IF EXISTS version;";
			db.execSQL(sql.toString());
			db.execSQL(sql2.toString());

			// Removes the cached files named productimg/product<no>.jpeg, whose paths the dropped
			// item rows pointed to.
			DeleteDir("/data/data/" + context.getPackageName()+ "/productimg/");
			onCreate(db);
			pushdata(db, context, token);
		}
		System.gc();
	}

	/**
	 * Reads count and pagesize from an unpaged request, then fetches pages 1 through the ceiling
	 * of count/pagesize; for count 45 and pagesize 20 that is 3 pages. Each item becomes one
	 * inserted row, and afterwards the version row is recorded.
	 */
	public void itemTableData(Context context, SQLiteDatabase db, String token) {
		row = new ContentValues();

		String context_product = context.getResources().getString(R.string.kkokjeeProduct);

		String kkokjeeHost = context.getResources().getString(R.string.kkokjeeHost) + ":" + context.getResources().getString(R.string.kkokjeePort);
		String kkokjeeProtocol = context.getResources().getString(R.string.kkokjeeProtocol);
		String data = DownloadHtml(kkokjeeProtocol + "://" + kkokjeeHost + "/" + context_product+"?&token="+token, context);

		try {
			CustomLog.e("Download HTML !!  data = > " + data);
			JSONObject jsonobj = new JSONObject(data);

			String page = jsonobj.getString("count");
			String padesize = jsonobj.getString("pagesize");

			int number = (int) Math.ceil(Double.parseDouble(page)
					/ Double.parseDouble(padesize));

			for (int i = 1; i <= number; i++) {

				// Unlike commentTableData, page 1 is requested again here instead of reusing the
				// first response.
				data = DownloadHtml(kkokjeeProtocol+"://"+kkokjeeHost + "/"+ context_product + "?page=" + i + "&token="+token, context);
				CustomLog.d("DownLoad Db", "https://" + kkokjeeHost + "/" + context_product + "?page=" + i);
				
				JSONObject jsonobj2 = new JSONObject(data);
				JSONArray item = jsonobj2.getJSONArray("items");

				CustomLog.i(TAG, "jsonobj2 : " + jsonobj2.toString());
				makefoluder(context);
				for (int j = 0; j < item.length(); j++) {
					db.close();
					JSONObject data2 = item.getJSONObject(j);
					String no = data2.getString("no");
					String entity_no = data2.getString("entity_no");
					String item_category = data2.getString("item_category");
					String name = data2.getString("name");
					String price = data2.getString("price");
					String photo = data2.getString("photo");
					String regdate = data2.getString("regdate");

					// Optional fields default to empty strings, so every column gets a non-null
					// value even when the item has no employee data.
					String employee_no = "";
					String code = "";
					String order_no = "";
					String screen_name = "";
					String group_no = "";
					String email = "";
					String no_of_employee = "";
					String partner_no = "";
					String mobile = "";
					String name_of_employee = "";

					if (data2.has("employee_no"))
						employee_no = data2.getString("employee_no");
					if (data2.has("code"))
						code = data2.getString("code");
					if (data2.has("order_no"))
						order_no = data2.getString("order_no");
					// The employee value is read as a string and parsed again as an object; each
					// nested key that is absent leaves its column empty.
					if (data2.has("employee")) {

						JSONObject employe = new JSONObject(
								data2.getString("employee"));
						if (employe.has("screen_name"))
							screen_name = employe.getString("screen_name");
						if (employe.has("group_no"))
							group_no = employe.getString("group_no");
						if (employe.has("email"))
							email = employe.getString("email");
						if (employe.has("no"))
							no_of_employee = employe.getString("no");
						if (employe.has("partner_no"))
							partner_no = employe.getString("partner_no");
						if (employe.has("mobile"))
							mobile = employe.getString("mobile");
						if (employe.has("name"))
							name_of_employee = employe.getString("name");
					}

					String urlimg = "";
					String imgPath = "";
					// A blank photo leaves both url and path empty. Otherwise the photo is
					// appended straight after host:port, so with https and photo /img/5.jpg the
					// url ends in :port/img/5.jpg, and the path is productimg/product<no>.jpeg.
					if (photo.trim().length() != 0) {
						urlimg = kkokjeeProtocol + "://" + kkokjeeHost + photo;
						imgPath = "/data/data/" + context.getPackageName()
								+ "/productimg/product" + no + ".jpeg";
					}
					db = getWritableDatabase();

					row.put(TABLE_ENTITY_NO, entity_no);
					row.put(TABLE_ITME_CATEGORY, item_category);
					row.put(TABLE_ITME_NAME, name);
					row.put(TABLE_ITME_PHOTO, photo);
					row.put(TABLE_ITME_PRICE, price);
					row.put(TABLE_ITME_REGDATE, regdate);
					row.put(TABLE_ITME_NO, no);
					row.put(TABLE_ITEM_IMG, imgPath);
					row.put(TABLE_ITME_IMGURL, urlimg);
					row.put(TABLE_ITEM_EE_NO, employee_no);
					row.put(TABLE_ITEM_CODE, code);
					row.put(TABLE_ITEM_ORDER_NO, order_no);
					row.put(TABLE_ITEM_SCREEN_NAME, screen_name);
					row.put(TABLE_ITEM_GROUP_NO, group_no);
					row.put(TABLE_ITEM_EMAIL, email);
					row.put(TABLE_ITEM_NO_OF_EE, no_of_employee);
					row.put(TABLE_ITEM_PARTNER_NO, partner_no);
					row.put(TABLE_ITEM_MOBILE, mobile);
					row.put(TABLE_ITEM_NAME_OF_EE, name_of_employee);
					// Always a plain insert, so running this over a table that still holds the
					// same items duplicates them; the five-argument onUpgrade drops the table
					// first.
					db.insert("itemtable", null, row);
					CustomLog.i(TAG, "DownLoad Db");
				}
			}

			// If versionChack has not set DB_VERSION, an empty version is recorded, which
			// versionChack later reads as length 0 and answers with another rebuild.
			itemVersionTableData(context, db, token, DB_VERSION);
			CustomLog.d("dd", DB_VERSION);

		} catch (JSONException e) {
			// A parse failure records version 0, so unless the server reports 0 the next
			// versionChack sees a mismatch and rebuilds again.
			itemVersionTableData(context, db, token, "0");
			e.printStackTrace();
		}

		System.gc();
	}

	/**
	 * Deletes every row whose no matches, including duplicates.
	 */
	public void itemDelete(String no) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABELNAME, "no=?", new String[] { no });
		db.close();
	}

	/**
	 * Inserts one item built the same way as in itemTableData and returns the local image path,
	 * which is empty when photo is blank; photo must be non-null because it is trimmed.
	 */
	public String ItemInsert(String no, String entity_no,
			String item_category, String name, String price, String photo,
			String regdate, String employee_no, String code, String order_no,
			String screen_name, String group_no, String email,
			String no_of_employee, String partner_no, String mobile,
			String name_of_employee, Context context) {
		row = new ContentValues();
		String urlimg = "";
		String imgPath = "";
		if (photo.trim().length() != 0) {
			String kkokjeeHost = context.getResources().getString(R.string.kkokjeeHost) + ":" + context.getResources().getString(R.string.kkokjeePort);
			String kkokjeeProtocol = context.getResources().getString(R.string.kkokjeeProtocol);

			try {
				urlimg = kkokjeeProtocol + "://" + kkokjeeHost + photo;
				imgPath = "/data/data/" + context.getPackageName()
						+ "/productimg/product" + no + ".jpeg";

			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		SQLiteDatabase db = getWritableDatabase();

		row.put(TABLE_ENTITY_NO, entity_no);
		row.put(TABLE_ITME_CATEGORY, item_category);
		row.put(TABLE_ITME_NAME, name);
		row.put(TABLE_ITME_PHOTO, photo);
		row.put(TABLE_ITME_PRICE, price);
		row.put(TABLE_ITME_REGDATE, regdate);
		row.put(TABLE_ITME_NO, no);
		row.put(TABLE_ITEM_IMG, imgPath);
		row.put(TABLE_ITME_IMGURL, urlimg);
		row.put(TABLE_ITEM_EE_NO, employee_no);
		row.put(TABLE_ITEM_CODE, code);
		row.put(TABLE_ITEM_ORDER_NO, order_no);
		row.put(TABLE_ITEM_SCREEN_NAME, screen_name);
		row.put(TABLE_ITEM_GROUP_NO, group_no);
		row.put(TABLE_ITEM_EMAIL, email);
		row.put(TABLE_ITEM_NO_OF_EE, no_of_employee);
		row.put(TABLE_ITEM_PARTNER_NO, partner_no);
		row.put(TABLE_ITEM_MOBILE, mobile);
		row.put(TABLE_ITEM_NAME_OF_EE, name_of_employee);
		db.insert(TABELNAME, null, row);
		db.close();

		return imgPath;
	}

	/**
	 * Overwrites every column of all rows with the given no. When photo is not blank the cached
	 * image file is deleted first; when it is blank the url and path columns become empty but the
	 * file is left on disk.
	 */
	public void ItemUpdate(String no, String entity_no,
			String item_category, String name, String price, String photo,
			String regdate, String employee_no, String code, String order_no,
			String screen_name, String group_no, String email,
			String no_of_employee, String partner_no, String mobile,
			String name_of_employee, Context context) {
		row = new ContentValues();
		String urlimg = "";
		String imgPath = "";
		if (photo.trim().length() != 0) {
			String kkokjeeHost = context.getResources().getString(R.string.kkokjeeHost) + ":" + context.getResources().getString(R.string.kkokjeePort);
			String kkokjeeProtocol = context.getResources().getString(R.string.kkokjeeProtocol);

			try {
				urlimg = kkokjeeProtocol + "://" + kkokjeeHost + photo;
				imgPath = "/data/data/" + context.getPackageName()
						+ "/productimg/product" + no + ".jpeg";
				File file = new File(imgPath);
				file.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		SQLiteDatabase db = getWritableDatabase();

		row.put(TABLE_ENTITY_NO, entity_no);
		row.put(TABLE_ITME_CATEGORY, item_category);
		row.put(TABLE_ITME_NAME, name);
		row.put(TABLE_ITME_PHOTO, photo);
		row.put(TABLE_ITME_PRICE, price);
		row.put(TABLE_ITME_REGDATE, regdate);
		row.put(TABLE_ITME_NO, no);
		row.put(TABLE_ITEM_IMG, imgPath);
		row.put(TABLE_ITME_IMGURL, urlimg);
		row.put(TABLE_ITEM_EE_NO, employee_no);
		row.put(TABLE_ITEM_CODE, code);
		row.put(TABLE_ITEM_ORDER_NO, order_no);
		row.put(TABLE_ITEM_SCREEN_NAME, screen_name);
		row.put(TABLE_ITEM_GROUP_NO, group_no);
		row.put(TABLE_ITEM_EMAIL, email);
		row.put(TABLE_ITEM_NO_OF_EE, no_of_employee);
		row.put(TABLE_ITEM_PARTNER_NO, partner_no);
		row.put(TABLE_ITEM_MOBILE, mobile);
		row.put(TABLE_ITEM_NAME_OF_EE, name_of_employee);
		db.update(TABELNAME, row, "no=?", new String[] { no });
		db.close();
	}

	/**
	 * The table and column names are concatenated into the SQL and only findData is bound, as a
	 * substring pattern: findData cof becomes %cof%. Each row becomes a map from column name to
	 * value.
	 */
	public ArrayList<Hashtable<String, String>> SelectTalbeRecodeData(
			String tablename, String summode, String findData) {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<Hashtable<String, String>> viewTableData = new ArrayList<Hashtable<String, String>>();
		String sql = "SELECT * FROM " + tablename + " WHERE " + summode
				+ " LIKE ?" + " ;";
		Cursor cursor = db.rawQuery(sql, new String[] { "%" + findData + "%" });
		while (cursor.moveToNext()) {
			Hashtable<String, String> viewData = new Hashtable<String, String>();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				String column = cursor.getColumnName(i);
				viewData.put(column, cursor.getString(i));
			}
			viewTableData.add(viewData);
		}
		close();
		cursor.close();

		return viewTableData;
	}

	public ArrayList<Hashtable<String, String>> SelectTalbeRecode(
			String tablename) {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<Hashtable<String, String>> viewTableData = new ArrayList<Hashtable<String, String>>();
		// Sorts by a name column, so the table must have one; itemtable and commnetData do,
		// version and groupchat do not.
		String sql = "SELECT * FROM " + tablename+" ORDER BY name ASC"+";";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			Hashtable<String, String> viewData = new Hashtable<String, String>();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				// Hashtable refuses null values, so a SQL NULL throws inside this try and only
				// that column is left out of the row's map.
				try {
					String column = cursor.getColumnName(i);
					viewData.put(column, cursor.getString(i));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			viewTableData.add(viewData);
		}
		close();
		cursor.close();
		return viewTableData;
	}

	/**
	 * Expects a response whose data field holds JSON, parsed a second time; its entity_no goes to
	 * member_no and the version argument to item_version. On any parse error a row with the
	 * literal text null as member_no is still written.
	 */
	public void itemVersionTableData(Context context, SQLiteDatabase db,
			String token, String version) {

		SQLiteDatabase db2 = getWritableDatabase();

		row = new ContentValues();

		String version_table = context.getResources().getString(
				R.string.kkokjeeVision);

		String kkokjeeHost = context.getResources()
				.getString(R.string.kkokjeeHost) + ":" + context.getResources().getString(R.string.kkokjeePort);

		String kkokjeeProtocol = context.getResources().getString(
				R.string.kkokjeeProtocol);

		String data3 = DownloadHtml(kkokjeeProtocol + "://" + kkokjeeHost + "/"
				+ version_table+"?&token="+token, context);
		
		CustomLog.e("https://" + kkokjeeHost + "/"
				+ version_table);

		try {

			CustomLog.d("data", data3);

			JSONObject jsonobj = new JSONObject(data3);
			// getString also accepts a nested object here and returns its JSON text, so data may
			// be sent as an object or as a string.
			String data = jsonobj.getString("data");

			CustomLog.d("json", data);

			JSONObject data2 = new JSONObject(data);
			String version_code = data2.getString(TABLE_ENTITY_NO);

			// getString throws when item is absent, which sends control to the catch branch even
			// if entity_no was read.
			CustomLog.d("version", data2.getString("item") + "");
			CustomLog.d("version", data2.getString(TABLE_ENTITY_NO));

			row.put(MEMBER_ID, version_code);
			row.put(MEMBER_ITEM_version, version);
			db2.insert("version", null, row);

		} catch (JSONException e) {
			CustomLog.d("version", " 데이터 실패시 ");
			row.put(MEMBER_ID, "null");
			row.put(MEMBER_ITEM_version, version);
			db2.insert("version", null, row);
			e.printStackTrace();

		}
		db2.close();

	}

	/**
	 * Scans every version row and keeps the last one, column 1 being member_no and column 2
	 * item_version in the CREATE order; an empty table gives empty strings for both keys.
	 */
	Hashtable<String, String> GetOldversion(SQLiteDatabase db) {
		Hashtable<String, String> data = new Hashtable<String, String>();

		SQLiteDatabase rdb = getReadableDatabase();
		String sql = "SELECT * FROM version";

		Cursor cursor = rdb.rawQuery(sql, null);
		String version = null;
		String memberno = null;
		while (cursor.moveToNext()) {
			version = cursor.getString(2);
			memberno = cursor.getString(1);
		}

		if (version == null) {
			version = "";
			memberno = "";
		}
		data.put("version", version);
		data.put("memberno", memberno);

		close();
		cursor.close();

		return data;
	}

	/**
	 * Each call builds a new client that shares the cookie store from SharedCookieManager and
	 * sends a POST. Lines are joined with a trailing newline; any exception is caught and the text
	 * read so far is returned, which is empty if the request failed before reading.
	 */
	public String DownloadHtml(String addr, Context context) {
		AbstractHttpClient client = HttpUtills.getNewHttpClient();
		client.setCookieStore(SharedCookieManager.getInstance().getCookieStore());

		HttpPost httppost = new HttpPost(addr);

		HttpResponse response;
		String html = "";

		try {
			response = client.execute(httppost);

			HttpEntity resEntity = response.getEntity();

			BufferedReader in = new BufferedReader(new InputStreamReader(
					resEntity.getContent()));

			try {
				String line = null;

				while ((line = in.readLine()) != null) {
					html += line + "\n";
				}
			} finally {
				in.close();
				// Runs after the body has been read or reading failed, so the client's connections
				// are released in both cases.
				client.getConnectionManager().shutdown();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return html;
	}

	/**
	 * Creates the productimg directory under the app's data folder when it does not exist; the
	 * result of mkdirs is not checked.
	 */
	private void makefoluder(Context context) {
		String path = "/data/data/" + context.getPackageName()
				+ "/productimg";

		File file = new File(path);
		if (!file.exists())
			file.mkdirs();
	}

	/**
	 * Uses the token from PayAtSingleton, not the token argument, both for the version request and
	 * for any rebuild. A parse error returns before anything is changed; otherwise stored and
	 * server values are compared.
	 */
	public void versionChack(SQLiteDatabase db, Context context, String token) {

		String version_table = context.getResources().getString(
				R.string.kkokjeeVision);

		String kkokjeeHost = context.getResources()
				.getString(R.string.kkokjeeHost) + ":" + context.getResources().getString(R.string.kkokjeePort);

		String kkokjeeProtocol = context.getResources().getString(
				R.string.kkokjeeProtocol);
		String token2 = PayAtSingleton.getInstance().getToken();
		String data3 = DownloadHtml(kkokjeeProtocol + "://" + kkokjeeHost + "/"
				+ version_table + "?&token=" + token2, context);
		
		CustomLog.d("test",kkokjeeProtocol + "://" + kkokjeeHost + "/"
				+ version_table);
		
		try {

			JSONObject jsonobj = new JSONObject(data3);
			String data = jsonobj.getString("data");
			JSONObject data2 = new JSONObject(data);
			// Stored in fields so that itemTableData can record the same version after the
			// rebuild. On a parse error, the check ends and the stored data is kept.
			DB_VERSION = data2.getString("item");

			MEMBERNO = data2.getString(TABLE_ENTITY_NO);
			CustomLog.d("DB_VERSION", DB_VERSION);
			CustomLog.d("MEMBERNO", MEMBERNO);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}


		db = getWritableDatabase();

		// onCreate only uses CREATE TABLE IF NOT EXISTS, so this makes sure the version table
		// exists before it is queried without touching stored rows.
		onCreate(db);

		String sql = "SELECT " + MEMBER_ITEM_version + " FROM version";
		Cursor cursor = db.rawQuery(sql, null);
		String version = "";

		if (cursor.moveToFirst()) {
			do {
				version = cursor.getString(0);
			} while (cursor.moveToNext());
		}
		cursor.close();

		if (version.trim().length() == 0 && version.equals("null")) {
			onUpgrade(db, 1, 2, context, token2);
		}

		// Rebuilds when no version is stored or when either value differs: stored 12 and 7 against
		// server 13 and 7 rebuilds, matching values do nothing.
		String Oldversion = GetOldversion(db).get("version").toString();
		String OldMEMBERNO = GetOldversion(db).get("memberno").toString();
		CustomLog.d("Oldversion", Oldversion);

		CustomLog.d("Oldversion", Oldversion);
		CustomLog.d("DB_VERSION", DB_VERSION);
		CustomLog.d("MEMBERNO", MEMBERNO);

		if (Oldversion.length() == 0) {
			onUpgrade(db, 1, 2, context, token2);
		} else if (Oldversion.equals(DB_VERSION)
				&& OldMEMBERNO.equals(MEMBERNO)) {
			// already up to date
		} else {
			onUpgrade(db, 1, 2, context, token2);
		}

		System.gc();

	}

	/**
	 * Opens the writable database, refills items and versions through itemTableData, then closes
	 * the helper's connection.
	 */
	public void pushdata(SQLiteDatabase db, Context context, String token) {
		db = getWritableDatabase();
		itemTableData(context, db,token);
		close();
		System.gc();
	}

	/**
	 * Deletes files and subdirectories depth-first and then the directory itself; a path that does
	 * not exist skips the loop, and the results of delete are not checked.
	 */
	void DeleteDir(String path) {
		File file = new File(path);
		File[] childFileList = file.listFiles();
		if (file.exists()) {
			for (File childFile : childFileList) {
				if (childFile.isDirectory()) {
					DeleteDir(childFile.getAbsolutePath());
				} else {
					childFile.delete();
				}
			}
		}
		file.delete();
	}

}
