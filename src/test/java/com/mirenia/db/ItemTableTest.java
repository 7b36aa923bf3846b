/*
 * Runs KKokjeeDB on Robolectric's application context and checks the product table: insert, list,
 * update and delete. insert varies only the number, name, price and photo, and passes every other
 * ItemInsert argument as a fixed value.
 */
package com.mirenia.db;

import static org.junit.Assert.*;

import android.content.Context;

import com.mirenia.payat.R;

import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local product table that the product list and the product screens read. */
@RunWith(RobolectricTestRunner.class)
public class ItemTableTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Returns what ItemInsert returns, the local image path for the product's photo.
	 */
	private String insert(KKokjeeDB db, String no, String name, String price, String photo) {
		return db.ItemInsert(no, "5", "", name, price, photo, "2024-01-05", "3", "C" + no, "", "store01", "5",
				"", "", "", "", "", context);
	}

	@Test
	public void itemsAreStoredListedByNameUpdatedAndDeleted() {
		KKokjeeDB db = new KKokjeeDB(context);
		String path = insert(db, "7", "latte", "4500", "/img/7.jpg");
		// A photo value of a single space gives no local path.
		assertEquals("", insert(db, "8", "americano", "3000", " "));

		ArrayList<Hashtable<String, String>> rows = db.SelectTalbeRecode(KKokjeeDB.TABELNAME);
		assertEquals(2, rows.size());
		// americano comes first although it was inserted second, so the rows come back ordered by
		// name.
		assertEquals("americano", rows.get(0).get("name"));
		assertEquals("", rows.get(0).get("path"));
		Hashtable<String, String> latte = rows.get(1);
		assertEquals("4500", latte.get("price"));
		// The path is the package's data directory, then productimg, then "product" plus the item
		// number and ".jpeg".
		assertEquals("/data/data/" + context.getPackageName() + "/productimg/product7.jpeg", path);
		assertEquals(path, latte.get("path"));
		// url_img joins the protocol, host and port string resources with the stored photo path.
		assertEquals(context.getString(R.string.kkokjeeProtocol) + "://" + context.getString(R.string.kkokjeeHost) + ":" + context.getString(R.string.kkokjeePort)
				+ "/img/7.jpg", latte.get("url_img"));

		// The update is keyed by item number 7 and changes only the price to 5000.
		db.ItemUpdate("7", "5", "", "latte", "5000", "/img/7.jpg", "2024-01-05", "3", "C7", "", "store01", "5",
				"", "", "", "", "", context);
		db.itemDelete("8");
		rows = db.SelectTalbeRecode(KKokjeeDB.TABELNAME);
		assertEquals(1, rows.size());
		assertEquals("5000", rows.get(0).get("price"));
	}
}
