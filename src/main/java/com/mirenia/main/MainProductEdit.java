/*
 * Shows the store's items in a list and lets the user open one for editing or add a new one. Rows
 * come from the local "itemtable" table, are converted into JSONObjects in productJsonData and are
 * drawn through customListView by a CustomBaseAdapter. onCreateView first reads the account
 * number, sub type, step and item-management flag from PayAtSingleton, then binds the views, then
 * builds the list, because each row's button visibility depends on those values. onResume rebuilds
 * the list from the table again, and both row buttons and btn_add start MainProductAdd.
 */
package com.mirenia.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirenia.adapter.CustomBaseAdapter;
import com.mirenia.adapter.ImageDownloader;
import com.mirenia.db.KKokjeeDB;
import com.mirenia.navibar.RootFragment;
import com.mirenia.payat.R;
import com.mirenia.util.CustomLog;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.util.PrefUtil;
import com.mirenia.util.ViewUtility;
import com.mirenia.view.CustomDialogTypeShortButton;
import com.mirenia.view.LoadingDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class MainProductEdit extends RootFragment implements View.OnClickListener{
	
	private View view;
	private ListView list_product;
	private Button btn_end;
	private Button btn_add;
	private ImageView payment_img;
	private TextView lbl_empty;
	private TextView lbl_title;
	private static String TAG = "MainProductEdit";
	private CustomBaseAdapter adapter_product;
	
	/**
	 * One JSONObject per itemtable row, rebuilt as a new list on every listviewDraw; the adapter
	 * and listLayout index into it by position.
	 */
	private ArrayList<JSONObject> productJsonData;
	
	/**
	 * Overwritten by every row render with that row's "no", so it only holds the last drawn item's
	 * number.
	 */
	private String item_no = "";
	private Context context;
	private String account_no;
	private ImageDownloader downloader = new ImageDownloader();
	private String accountSubType = "";
	private String accountStates = "";
	/**
	 * 0 means the fragment sits in a MainTabView tab; any other value shows the list title, hides
	 * the payment image and makes the end button go back instead of switching tabs.
	 */
	private int activity_type = 0;
	private PayAtSingleton singleton = null;
	/**
	 * Copied from the singleton in onCreateView; the value "no" hides every row button whatever
	 * the account.
	 */
	private String enable_manage_store_item;
	
	public MainProductEdit() {}
	
	@SuppressLint("ValidFragment")
	public MainProductEdit(int type){
		activity_type = type;
	}
	
	/**
	 * 이미지 불러오는 부분
	 */
	private final CustomBaseAdapter.CustomListViewLayout customListView = new CustomBaseAdapter.CustomListViewLayout() {
		
		// Reuses the row's ProductListHolder from the view tag when convertView is recycled, so
		// the findViewById lookups run only when a row is first inflated.
		@Override
		public View listLayout(int position, View convertView, ViewGroup parent) {
			ProductListHolder holder;
			View v = convertView;
	
			
			if(v == null){
				holder = new ProductListHolder();
				
				v = ViewUtility.inflateView(R.layout.product_del_list_item, getActivity());
				holder.payTxt = (TextView)v.findViewById(R.id.prodcutdel_pay);
				holder.productName = (TextView)v.findViewById(R.id.productdel_name);
				holder.layout = (RelativeLayout)v.findViewById(R.id.productdelout);
				holder.delNum = (TextView)v.findViewById(R.id.delnum);
				holder.delBtn = (Button)v.findViewById(R.id.product_delbtn);
				holder.productImg = (ImageView)v.findViewById(R.id.product_del_img);
				
				v.setTag(holder);
			}else{
				holder = (ProductListHolder)v.getTag();
			}
			
			// A recycled row may still show the previous item's picture, and rows without a photo
			// never set one, so the image is cleared first.
			holder.productImg.setImageBitmap(null);
			
			holder.layout.setVisibility(View.VISIBLE);
			
			// A position past the end of the data shows the empty-list text instead of an item.
			if(position <= productJsonData.size() - 1){
				
				try {
					JSONObject item = productJsonData.get(position);
					
					holder.productName.setText(item.getString("name"));

					DecimalFormat decimalFormat = new DecimalFormat("#,###");
					// The stored price string is parsed as an int and grouped by thousands, for
					// example "1234567" becomes "1,234,567".
					int money = Integer.parseInt(item.getString("price"));
					holder.payTxt.setText(""+ decimalFormat.format(money)); // 금액.
					
					item_no = item.getString("no");
					
					holder.delNum.setText(item_no);
					
					String employee_no = item.getString("employee_no");
					
					// A non-blank photo is read from the local file at "path" when it exists;
					// otherwise it is fetched from "url" into this ImageView, with the item number
					// passed along.
					if(item.getString("photo").trim().length() != 0){
						String path = item.getString("path");
						String url = item.getString("url");
						String number = item.getString("no");
						
						CustomLog.i(TAG, "url: " + url);
						
						if(new File(path).exists()){
							Bitmap bitmap = BitmapFactory.decodeFile(path);
							holder.productImg.setImageBitmap(bitmap); // 이미지
						}else{
							downloader.dbImageDownload(url, getActivity(), number, holder.productImg);
						}
						
					}
					if(enable_manage_store_item.equals("no")){
						holder.delBtn.setVisibility(View.GONE);
					}else{
						// The button shows when the current account created the item, or when the
						// account's sub type is not "employee" and its step is "done".
						if(account_no.equals(employee_no) || ( accountSubType.equals("employee") == false && accountStates.equals("done") )){
							holder.delBtn.setVisibility(View.VISIBLE);
							// The item is kept on the button's tag so the click handler reads the
							// JSON of whatever row the button belongs to at click time.
							holder.delBtn.setTag(item);
							holder.delBtn.setOnClickListener( new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									JSONObject jsonItem = (JSONObject)v.getTag();
									Intent intent = new Intent(getActivity(), MainProductAdd.class);
									// MainProductAdd receives the whole item as a JSON string
									// under "product_json".
									intent.putExtra("product_json", jsonItem.toString());
									intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(intent);
								}
							});
						}else{
							holder.delBtn.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					holder.delBtn.setVisibility(View.GONE);
					holder.delBtn.setTag(null);
				}
			}else{
				holder.productName.setText("추가된 상품이 없습니다.");
			}

			// Runs on every row render, so any modal loading dialog is closed once the list starts
			// drawing.
			LoadingDialog.modalOffLoading();
			return v;
		}
	};

	
	class ProductListHolder{
		TextView productName;
		ImageView productImg;
		TextView payTxt;
		RelativeLayout layout;
		Button delBtn;
		TextView delNum;
		
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Both branches use the same layout; only a non-zero type swaps the payment image for the
		// title.
		if(activity_type == 0){
			view = inflater.inflate(R.layout.product_del_list, null);
		}else{
			view = inflater.inflate(R.layout.product_del_list, null);
			payment_img = (ImageView) view.findViewById(R.id.payment_img2);
			lbl_title = (TextView) view.findViewById(R.id.lbl_product_list_title);
			lbl_title.setVisibility(View.VISIBLE);
			payment_img.setVisibility(View.GONE);
		}
		context = getActivity();
		new PrefUtil(context);
		singleton = PayAtSingleton.getInstance();
		account_no = singleton.getNo();
		accountSubType = singleton.getSubType();
		accountStates = singleton.getStep();
		enable_manage_store_item = singleton.getEableManageStoreItem();
		// The download mode has to be set before the first row render, which happens after
		// listviewDraw.
		ImageDownloader.Mode mode = ImageDownloader.Mode.NO_DOWNLOADED_DRAWABLE;
		
		downloader.setMode(mode);
		
		// init must run before listviewDraw and the lbl_empty checks below, since it binds
		// list_product, lbl_empty and the buttons.
		init();
		listviewDraw();
		
		if(productJsonData.size() != 0) {
			lbl_empty.setVisibility(View.GONE); 
		} else { 
			lbl_empty.setVisibility(View.VISIBLE); 
		}
		
		return view;
	};
	@Override
	public void onResume() {
		super.onResume();
		// Reads itemtable again and replaces the adapter, so rows changed while another screen was
		// in front show up on return.
		listviewDraw();
		
		if(productJsonData.size() != 0) {
			lbl_empty.setVisibility(View.GONE); 
		} else { 
			lbl_empty.setVisibility(View.VISIBLE); 
		}
		
		CustomLog.d(" ddd","" + productJsonData.size());
		CustomLog.i(TAG, "" + productJsonData.toString());
	}
	
	private void listviewDraw() {
		ItemListGEt();
		listview();

	}
	private void ItemListGEt() {
		productJsonData = new ArrayList<JSONObject>();
		productJsonData.clear();

		KKokjeeDB db  = new KKokjeeDB(getActivity());
		// Each table row becomes one JSONObject under the same keys, except "url_img", which is
		// stored as "url"; Hashtable.get gives null for an absent column, and JSONObject.put with
		// null leaves that key out.
		ArrayList<Hashtable<String, String>> items = db.SelectTalbeRecode("itemtable");
		for(int i = 0; i<items.size();i++){
			Hashtable<String, String> item = items.get(i);
			String no = item.get("no");
			String name = item.get("name");
			String price = item.get("price");
			String photo = item.get("photo");
			String path = item.get("path");
			String entityNo = item.get("entity_no");
			String itemCategory = item.get("item_category");
			String regdate = item.get("regdate");
			String employee_no = item.get("employee_no");
			String code = item.get("code");
			String order_no = item.get("order_no");
			String screen_name = item.get("screen_name");
			String group_no = item.get("group_no");
			String email = item.get("email");
			String no_of_employee = item.get("no_of_employee");
			String partner_no = item.get("partner_no");
			String mobile = item.get("mobile");
			String name_of_employee = item.get("name_of_employee");
			String urlImg = item.get("url_img");
			
			try {
				JSONObject itemData = new JSONObject();
				itemData.put("no", no);
				itemData.put("name", name);
				itemData.put("price", price);
				itemData.put("photo", photo);
				itemData.put("path", path);
				itemData.put("url", urlImg);
				itemData.put("entity_no", entityNo);
				itemData.put("item_category", itemCategory);
				itemData.put("regdate", regdate);
				itemData.put("employee_no", employee_no);
				itemData.put("code", code);
				itemData.put("order_no", order_no);
				itemData.put("screen_name", screen_name);
				itemData.put("group_no", group_no);
				itemData.put("email", email);
				itemData.put("no_of_employee", no_of_employee);
				itemData.put("partner_no", partner_no);
				itemData.put("mobile", mobile);
				itemData.put("name_of_employee", name_of_employee);
			
				productJsonData.add(itemData);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void init(){
		list_product = (ListView) view.findViewById(R.id.product_del_listview);
		lbl_empty = (TextView) view.findViewById(R.id.product_del_list_empty);
		btn_end = (Button) view.findViewById(R.id.btn_edit_end);
		btn_add = (Button) view.findViewById(R.id.btn_edit_add);
		btn_add.setOnClickListener(this);
		btn_end.setOnClickListener(this);
	}

	/**
	 * A new adapter is made on every draw, over the list that ItemListGEt just created.
	 */
	private void listview() {
		list_product = (ListView) view.findViewById(R.id.product_del_listview);

		adapter_product = new CustomBaseAdapter(productJsonData, customListView, false);
		list_product.setAdapter(adapter_product);


		// 스크롤 할때.
		list_product.setCacheColorHint(0);
		list_product.setBackgroundColor(0x00000000);	


	}
	
	/**
	 * Builds a one-button dialog whose "예" button only dismisses it.
	 */
	private Dialog makeDialog(String msg) {
		CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(getActivity());
		builder.setMessage(msg)
		.setNegativeButton("예", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		return builder.create();
	}
	
	/**
	 * Maps the result codes 11000, 11001 and 11002 to the deleted, connection failure and delete
	 * failure messages.
	 */
	public void onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {
		
		case 11000:
			dialog = makeDialog("선택한 물품이 삭제 되었습니다.");
			break;
		case 11001:
			dialog = makeDialog("서버 접속에 실패하셨습니다.\n네트워크를 확인해주세요.");
			break;
		case 11002:
			dialog = makeDialog("선택한 물품 삭제에 실패 하였습니다.");
			break;
		
		}	
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// The end button switches the MainTabView tab to "product" when activity_type is 0, and
		// otherwise acts like the back key.
		if(v == btn_end){
			if(activity_type == 0){
				((MainTabView)getActivity()).mTabManager.onTabChanged("product");
			}else{
				getActivity().onBackPressed();
			}
		}else if(v == btn_add){
			// Without extras MainProductAdd starts with no "product_json", unlike the row buttons,
			// which always pass one.
			Intent intent = new Intent(getActivity(),MainProductAdd.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
		
	}
	

	
}
