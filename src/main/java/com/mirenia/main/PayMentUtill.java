/*
 * Turns a list of ProductData into the data a payment needs: one JSONObject per product,
 * comma-joined item-number and count strings, and a running total price. itemNo, itemCount,
 * totalPay, comment and textView are instance state filled as a side effect and read through the
 * getters after a call. Both DataSetJSONObjet and ItemcountNo append to the same itemNo and
 * itemCount, so calling both on one instance, or either one twice, repeats the entries.
 */
package com.mirenia.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mirenia.payat.product.ProductData;
import com.mirenia.util.CustomLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PayMentUtill {
	private String itemCount = "";
	private String itemNo = "";
	private String comment = "";
	private int totalPay = 0;
	private boolean textView = false;

	public boolean gettextView() {
		return textView;
	}

	public String getComment() {
		return comment;
	}

	public int getTotalPay() {
		return totalPay;
	}

	public String getItemCount() {
		return itemCount;
	}

	public String getItemNo() {
		return itemNo;
	}

	/**
	 * Decides whether a separator follows the current entry: it is true only if some later entry
	 * has both an item number and a count. For example, with A(3, 2), B(no item number) and C(5,
	 * 1), the result is "3,5" and "2,1", with no trailing comma from B.
	 */
	private boolean hasJoinableAfter(ArrayList<ProductData> productList, int index) {
		for (int j = index + 1; j < productList.size(); j++) {
			ProductData next = productList.get(j);
			if (next.getItem_no() != null && next.getCount() != null) {
				return true;
			}
		}
		return false;
	}

	public ArrayList<JSONObject> DataSetJSONObjet(
			ArrayList<ProductData> productList) {
		ArrayList<JSONObject> data = new ArrayList<JSONObject>();
		JSONObject jsonObject;
		try {

			for (int i = 0; i < productList.size(); i++) {
				ProductData pdata = productList.get(i);

				String item_no = "";

				item_no = pdata.getItem_no();
				String count = "";
				// Overwritten on every pass, so getComment returns the last product's comment.
				comment = pdata.getComment();

				String name;
				String photo;
				String  pricexxx;
				
				if (item_no != null) {
					if (pdata.getCount() != null) {

						if (!hasJoinableAfter(productList, i)) {
							count = pdata.getCount();
							itemCount += count;
							itemNo += item_no;
						} else {
							count = pdata.getCount();
							itemCount += count + ",";
							itemNo += item_no + ",";
						}
					}
					name = pdata.getName();
					photo = pdata.getPhoto();
					pricexxx = pdata.getPrice();
				}
				else
				{
					// Set when any entry has no item number and never cleared.
					textView = true;
					name = pdata.getName();
					photo = pdata.getPhoto();
					pricexxx = pdata.getPrice();
					item_no = "";
				}
				

				

				jsonObject = new JSONObject();
				jsonObject.put("item_no", item_no);
				jsonObject.put("name", name);
				
				// Entries given "" just above carry no photo key. Others get "" first, then a
				// decoded Bitmap if the path decodes, or else the raw photo string.
				if(item_no=="")
				{
					
				}
				else
				{
					jsonObject.put("photo", "");
					
					if (photo == null || photo.trim().length() == 0
							|| photo.equals("")) {
						

					} else {

						try {
							Bitmap bitmap = BitmapFactory.decodeFile(photo);
							if (bitmap != null) {
								jsonObject.put("photo", bitmap);
							} else {

								CustomLog.i("PayMentUtill",
										"productPhotoURL :  " + photo);
								jsonObject.put("photo", photo);
							}
							
							CustomLog.i("PayMentUtill", "json :  "
									+ jsonObject.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				jsonObject.put("price", pricexxx);
				jsonObject.put("count", count);
				data.add(jsonObject);

				// A product with no count adds its price once. Otherwise price times count is
				// added, so a price of "1500" with count "3" adds 4500. A non-numeric value throws
				// NumberFormatException, which the JSONException handler does not catch.
				Long res1 = Long.parseLong(pricexxx);
				if (count == null || count.equals("")) {

					totalPay += res1;
				} else {
					Long res2 = Long.parseLong(count);
					totalPay = (int) (totalPay + res1 * res2);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	public void ItemcountNo(ArrayList<ProductData> productList) {
		CustomLog.d("", productList.toString());
		for (int i = 0; i < productList.size(); i++) {
			ProductData pdata = productList.get(i);

			String item_no = pdata.getItem_no();
			String count = "";
			if (item_no != null) {
				if (pdata.getCount() != null) {
					if (!hasJoinableAfter(productList, i)) {

						count = pdata.getCount();
						itemCount += count;
						itemNo += item_no;
						CustomLog.d("로그", itemNo);
						CustomLog.d("로그", itemCount);
					} else {

						count = pdata.getCount();
						itemCount += count + ",";
						itemNo += item_no + ",";
						CustomLog.d("로그", itemNo);
						CustomLog.d("로그", itemCount);
					}
				}
			}

		}
	}

}
