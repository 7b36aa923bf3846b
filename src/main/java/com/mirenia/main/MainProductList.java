/*
 * Shows the shop's product catalogue from the local database as a list where the user taps plus
 * and minus to build an order, and keeps a running total. Each row's buttons update two pieces of
 * shared state, the running total in totalPay and the order entries in orderList. The pay button
 * then either sends the user to merchant onboarding screens or checks the order and total against
 * per-type minimums before opening ProductPayCheck with the order attached. The list is rebuilt
 * from the database when the view is created, when the activity's revert button is pressed, and on
 * resume after the product edit tab was opened.
 */
package com.mirenia.main;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.mirenia.adapter.CustomBaseAdapter;
import com.mirenia.adapter.ImageDownloader;
import com.mirenia.db.KKokjeeDB;
import com.mirenia.navibar.RootFragment;
import com.mirenia.payat.R;
import com.mirenia.payat.merchant.RootMerchant;
import com.mirenia.payat.merchant.merchantDocument;
import com.mirenia.payat.payment.ProductPayCheck;
import com.mirenia.payat.product.ProductData;
import com.mirenia.util.ActivityMemoryGc;
import com.mirenia.util.CustomLog;
import com.mirenia.util.KkokjeeUtil;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.util.ViewUtility;
import com.mirenia.view.CustomDialogTypeShortButton;
import com.mirenia.view.CustomDialogTypeShortButton.Builder;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab fragment for the product order screen; it must be hosted by MainTabView, since onCreateView
 * and onClick cast the activity to that type.
 */
public class MainProductList extends RootFragment implements OnClickListener {



	private static String TAG = "MainProductList";
	private View view;

	private TextView lbl_empty;

	private Button btn_add;
	private Button btn_paycheck;
	private ListView list_product;
	private CustomBaseAdapter adapter_product;
	private PayAtSingleton atSington;

	/**
	 * Holds at most one ProductData per item number after each button press, carrying that item's
	 * current count; row redraws read counts back from here.
	 */
	private final ArrayList<ProductData> orderList = new ArrayList<ProductData>();
	private Intent intent = new Intent();
	private Bundle bundle = new Bundle();
	/**
	 * Running order total in the same units as the item prices; plus and minus add or subtract one
	 * unit price, while revert and init reset it to 0.
	 */
	private long totalPay = 0;
	private TextView lbl_totalpay;
	ImageDownloader downloader = new ImageDownloader();
	private ArrayList<JSONObject> productJsonData;
	private int cardInstalment = 0;
	/**
	 * Set when the add button opens the product edit tab, so the next onResume reloads the items
	 * from the database once.
	 */
	private boolean isUpdateView = false;
	/**
	 * Onboarding step read once in onCreateView; it decides where the pay button leads until the
	 * view is recreated.
	 */
	String statat;
	private String pay_type ;


	@Override
	public void onStart() {
		super.onStart();
		
		 // productJsonData is already filled here, because onCreateView calls listviewDraw before
		 // the fragment reaches onStart.
		 CustomLog.d(" ddd", productJsonData.size()+"");		
		
		PermissionListener permissionlistener = new PermissionListener() {
			@Override
			public void onPermissionGranted() {
			}
			

			@Override
			public void onPermissionDenied(ArrayList<String> deniedPermissions) {
			}
		};

		// Requests location, Bluetooth, storage, camera and audio permissions; both listener
		// callbacks are empty, so the result does not change anything on this screen beyond the
		// library's denial message.
		new TedPermission(getActivity())
				.setPermissionListener(permissionlistener)
				.setDeniedMessage("정상적인 앱 사용을 위해서\n [설정] -> [권한] 메뉴에서 권한을 부여해주세요.")
				.setPermissions(
						Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.BLUETOOTH,
						Manifest.permission.BLUETOOTH_ADMIN,
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.CAMERA,
						Manifest.permission.RECORD_AUDIO,
						Manifest.permission.MODIFY_AUDIO_SETTINGS

				).check();
	}	
	
	
	@Override
	public void onResume() {
		super.onResume();
		// The reload clears nothing in orderList, so counts chosen before leaving the screen are
		// shown again on the rebuilt rows.
		if (isUpdateView) {
			listviewDraw();
			isUpdateView = false;
		}

		if (productJsonData.size()!=0) {
			lbl_empty.setVisibility(View.GONE);
		}else{
			lbl_empty.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * True when the total is nonzero or more than one order entry exists; for example, a single
	 * item with count 2 at price 500 gives totalPay 1000 and returns true.
	 */
	public boolean getValue() {
		return (totalPay != 0 || orderList.size() > 1) ? true : false;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ActivityMemoryGc.stripView((ViewGroup) getView());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent; the returned root is kept in view for later findViewById calls
		// in init and listview.
		view = inflater.inflate(R.layout.product_list, null);
		
		atSington = PayAtSingleton.getInstance();
		statat = atSington.getStep();
		atSington.getSubType();
		
		final MainTabView activity = (MainTabView) getActivity();
		pay_type = activity.getType();
		
		ActivityMemoryGc.addReleasedFragment(this);
		ImageDownloader.Mode mode = ImageDownloader.Mode.NO_DOWNLOADED_DRAWABLE;
		downloader.setMode(mode);

		// The revert button lives on the activity; clearing orderList before listviewDraw makes
		// every rebuilt row find no entry and show a count of 0.
		activity.btn_revert.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				orderList.clear();
				listviewDraw();
				lbl_totalpay.setText("0");
				totalPay = 0;
				
			}
		});		
		// init must run first: it binds lbl_empty and lbl_totalpay, which the check below and the
		// row buttons use.
		init();
		listviewDraw();
		if (productJsonData.size()!=0) {
			lbl_empty.setVisibility(View.GONE);
		}else{
			lbl_empty.setVisibility(View.VISIBLE);
		}

		CustomLog.d(" ddd", productJsonData.size()+"");
		return view;
	}

	/**
	 * 리스트 뷰를 초기화 및 업데이트하기 위한 메소드
	 */
	private void listviewDraw() {
		// Loading must come first, because listview hands the freshly built productJsonData to a
		// new adapter.
		ItemListGEt();
		listview();
	}

	public void init() {
		lbl_totalpay = (TextView) view.findViewById(R.id.totalpay);
		lbl_totalpay.setText("0");
		orderList.clear();
		totalPay = 0;
		lbl_empty = (TextView) view.findViewById(R.id.product_list_empty);
		btn_add = (Button) view.findViewById(R.id.product_Canclebtn);
		list_product = (ListView) view.findViewById(R.id.product_listview);
		btn_paycheck = (Button) view.findViewById(R.id.product_Checkbtn);
		btn_paycheck.setOnClickListener(this);
		btn_add.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (btn_add == v) {
			// Editing is allowed only when the singleton's flag equals "yes" ignoring case;
			// otherwise a dialog says the user has no permission to edit products.
			if (PayAtSingleton.getInstance().getEableManageStoreItem().equalsIgnoreCase("yes")){
				isUpdateView = true;
				((MainTabView)getActivity()).mTabManager.changeTabFragment();
			
			}else{
				Builder dialog = new Builder(getActivity());
				dialog.setMessage("상품 편집권한이 없습니다.");
				dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
					}
				});
				CustomDialogTypeShortButton alert = dialog.create();
				alert.show();

		
			}
		} else if (btn_paycheck==v) {
				// Accounts still in the "made_account" or "put_basic_info" steps go to
				// RootMerchant, and "on_progress" goes to merchantDocument; only other steps reach
				// the order checks.
				if (statat.equals("made_account")||statat.equals("put_basic_info")) {
					Intent intent = new Intent(getActivity(), RootMerchant.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else if(statat.equals("on_progress")){
					Intent intent = new Intent(getActivity(), merchantDocument.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				else {
					// Checks run in order: no entries gives dialog 12000, zero total gives 7003,
					// and then per-type minimums apply. For example, type "1234" with total 150
					// gives 8002, type "2143" with total 150 opens payment, and any other type
					// ends at 8006.
					if (orderList.size() == 0) {
						onCreateDialog(12000).show();
						
					} else if (totalPay == 0) {
						onCreateDialog(7003).show();
					} else if (totalPay >= 200 && pay_type.equals("1234")) {
						intent = new Intent(getActivity(), ProductPayCheck.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						bundle = new Bundle();
						// The order list travels under the key "Product_Date", with the instalment
						// value and pay type added as strings.
						bundle.putSerializable("Product_Date", orderList);
						bundle.putString("instalment", "" + cardInstalment);
						bundle.putString("type", pay_type);
						intent.putExtras(bundle);
						startActivity(intent);
					} else if (pay_type.equals("1234")) {
						onCreateDialog(8002).show();
					} else if (totalPay >= 100
							&& pay_type.equals("2143")) {
						intent = new Intent(getActivity(), ProductPayCheck.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						bundle = new Bundle();
						bundle.putSerializable("Product_Date", orderList);
						bundle.putString("instalment", "" + cardInstalment);
						bundle.putString("type", pay_type);
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						onCreateDialog(8006).show();
					}
				}
		}
	}

	private void listview() {
		list_product = (ListView) view.findViewById(R.id.product_listview);
		// A new adapter is built on every redraw and bound to the current productJsonData, with
		// row views supplied by customeListView.
		adapter_product = new CustomBaseAdapter(productJsonData,
				customeListView, false);
		list_product.setAdapter(adapter_product);
		list_product.setCacheColorHint(0);
		list_product.setBackgroundColor(0);

	}

	// 리스트뷰에 쌓을 데이터를 담기
	private void ItemListGEt() {
		// A new list replaces the old reference, so an adapter built earlier keeps its own data
		// until listview rebinds.
		productJsonData = new ArrayList<JSONObject>();
		productJsonData.clear();
		KKokjeeDB kkokjeeDb = new KKokjeeDB(getActivity());
		ArrayList<Hashtable<String, String>> result = kkokjeeDb
				.SelectTalbeRecode("itemtable");
		// Each database row becomes one JSON object; the column "url_img" is stored under the key
		// "url". A null column leaves that key absent, so a later getString on it throws
		// JSONException, which is handled in the row builder.
		for (int i = 0; i < result.size(); i++) {
			Hashtable<String, String> hashTable = result.get(i);
			String no = hashTable.get("no");
			String name = hashTable.get("name");
			String price = hashTable.get("price");
			String code = hashTable.get("code");
			String photo = hashTable.get("photo");
			String path = hashTable.get("path");
			String urlImg = hashTable.get("url_img");
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("no", no);
				jsonObject.put("name", name);
				jsonObject.put("price", price);
				jsonObject.put("photo", photo);
				jsonObject.put("path", path);
				jsonObject.put("url", urlImg);
				jsonObject.put("code", code);
				productJsonData.add(jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
		 

	{
		new Handler();
	}

	/**
	 * Builds each list row with the holder pattern, fills its texts and image, and wires the plus
	 * and minus buttons that change totalPay and orderList.
	 */
	private final CustomBaseAdapter.CustomListViewLayout customeListView = new CustomBaseAdapter.CustomListViewLayout() {

		@Override
		public View listLayout(int position, View convertView, ViewGroup parent) {

			View v = null;
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				v = ViewUtility
						.inflateView(R.layout.product_list_ltem, getActivity());

				viewHolder.pro_no = (TextView) v
						.findViewById(R.id.product_no);
				viewHolder.payTxt = (TextView) v
						.findViewById(R.id.product_pay);
				viewHolder.productName = (TextView) v
						.findViewById(R.id.product_name);
				viewHolder.layout = (RelativeLayout) v
						.findViewById(R.id.categorysub);
				viewHolder.minusBtn = (Button) v
						.findViewById(R.id.product_list_minusbtn);
				viewHolder.PlusBtn = (Button) v
						.findViewById(R.id.product_list_plusbtn);
				viewHolder.productImg = (ImageView) v
						.findViewById(R.id.product_img);
				viewHolder.pricepay= (TextView) v
						.findViewById(R.id.product_price123);
				v.setTag(viewHolder);
			} else {
				v = convertView;
				viewHolder = (ViewHolder) v.getTag();
				// Recycled rows drop their old image and click listener first, so a row never
				// shows the previous item's picture while the new one loads.
				viewHolder.productImg.setImageBitmap(null);
				viewHolder.productImg.setOnClickListener(null);

			}

			// The count view is looked up on every call rather than kept in the holder; the button
			// listeners capture this instance.
			final TextView countTxt = (TextView) v
					.findViewById(R.id.product_count);
			viewHolder.layout.setVisibility(View.VISIBLE);
			if (position <= productJsonData.size() - 1) {
				final JSONObject JsonObject;
				try {
					JsonObject = productJsonData.get(position);
					// Scans the order for this item's number: a match shows its stored count and
					// stops, and if no entry matches, the count stays "0".
					if (orderList.size() != 0) {
						String item_no1 = null;
						for (int i1 = 0; i1 < orderList.size(); i1++) {
							ProductData productData = orderList.get(i1);
							item_no1 = productData.getItem_no();
							CustomLog.d("GG", " get String  " + JsonObject.getString("no") + "   " +   item_no1);
							if (JsonObject.getString("no").equals(item_no1)) {
								countTxt.setText(productData.getCount());
								break;
							} else {
								countTxt.setText("0");
							}

						}
					} else {
						countTxt.setText("0");
					}

					viewHolder.productName.setText(JsonObject
							.getString("name"));
					viewHolder.pricepay.setText(JsonObject.getString("price"));
                    DecimalFormat df = new DecimalFormat("#,###");
                    // The price is parsed as an int and shown with grouping, so "12000" appears as
                    // "12,000".
                    long pay=Integer.parseInt(JsonObject
                            .getString("price"));
					viewHolder.payTxt.setText(df.format(pay));
					viewHolder.pro_no.setText(JsonObject.getString("no"));
					final String price = JsonObject.getString("price");
					final String code = JsonObject.getString("code");
					final String name = JsonObject.getString("name");
					CustomLog.e(TAG, "photo: " + JsonObject.getString("photo"));
					CustomLog.e(TAG, "path: " + JsonObject.getString("path"));
					// If photo is set and path is non-blank, an existing file is shown directly
					// and a missing one is downloaded from url keyed by the item number. If photo
					// is set but path is blank, no image is set. If photo is empty, the path is
					// passed to setImageView.
					if (JsonObject.getString("photo").trim().length() != 0) {

						final String path = JsonObject.getString("path");
						CustomLog.d(" tagagag", JsonObject.getString("name")
								+ JsonObject.getString("path"));
						String url = JsonObject.getString("url");
						String no = JsonObject.getString("no");
						if (path.trim().length() != 0) {
							final File file = new File(path);
							if (!file.exists()) {
								CustomLog.d("getPath", "image DownLoader"
										+ JsonObject.getString("path"));

								downloader.dbImageDownload(url, getActivity(),
										no, viewHolder.productImg);
								CustomLog.d("url, getActivity(), no,productImg ", url);


							} else {
								KkokjeeUtil.setImageView(viewHolder.productImg, path,
										getActivity(), price,  name,code);
							}
						}

					} else {
						KkokjeeUtil.setImageView(viewHolder.productImg, JsonObject.getString("path"),
								getActivity(), price,  name,code);
						CustomLog.d("NONONO@ tagagag", JsonObject
								.getString("name")
								+ JsonObject.getString("path"));
					}

					// 플러스 버튼 클릭
					viewHolder.PlusBtn
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										String no = JsonObject
												.getString("no");
										final String price1 = JsonObject
												.getString("price");
										String name = JsonObject
												.getString("name");
										String imgPath = "";
										// The add is made only while the new total stays below
										// 1,000,000,000; for example, total 999,999,500 plus price
										// 600 is refused and nothing changes.
										if (totalPay + Long.parseLong(price1) < 1000000000) {
											String points = countTxt.getText()
													.toString();
											// The current count is read back from the row's text,
											// so that text is the source of the count before
											// orderList is updated.
											int count = Integer
													.parseInt(points);
											int sum = count + 1;
											countTxt.setText("" + sum);

											totalPay = totalPay
													+ Long.parseLong(price1);
											DecimalFormat df1 = new DecimalFormat("#,###");
											lbl_totalpay.setText(df1.format(totalPay));

											if (JsonObject.getString("path")
													.trim().length() != 0
													&& !JsonObject
															.getString("path")
															.equals("")) {
												imgPath = JsonObject
														.getString("path");

											} 
											final String getimgpath = imgPath;

											String count1 = countTxt.getText()
													.toString();
											// Drops the existing entries for this item number,
											// then appends one entry carrying the new count, so
											// the item moves to the end of orderList.
											if (orderList.size() != 0) {
												for (int p = 0; p < orderList
														.size(); p++) {
													ProductData productData = orderList
															.get(p);
													if (no.equals(productData
															.getItem_no())) {
														orderList.remove(p);
														
													}
												}
											}
											final ProductData productData = new ProductData(
													name, price1, no, count1,
													getimgpath, "");
											orderList.add(productData);

										}
									} catch (Exception e) {

									}

								}
							});

					// 마이너스 버튼 클릭
					viewHolder.minusBtn
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										final String price1 = JsonObject
												.getString("price");
										String points = countTxt.getText()
												.toString();
										int count = Integer.parseInt(points);
										String no = "";
										// At a count of 0 the total is left unchanged, so pressing
										// minus cannot push totalPay below the sum of the counted
										// items.
										if (count != 0) {
											long price_sub = Long
													.parseLong(price1);
											totalPay = totalPay - price_sub;
											DecimalFormat df1 = new DecimalFormat("#,###");
											lbl_totalpay.setText(df1.format(totalPay));
											int sum = count - 1;
											countTxt.setText("" + sum);

										}

										String name = JsonObject
												.getString("name");
										no = JsonObject.getString("no");
										String imgPath = "";

										if (JsonObject.getString("path").trim()
												.length() != 0
												&& !JsonObject.getString("path")
														.equals("")) {
											imgPath = JsonObject
													.getString("path")
													.toString();

										}
										final String getimgpath = imgPath;
										String Count = countTxt.getText()
												.toString();

										// As with plus, the item's entries are removed first; an
										// entry is re-added below only while its count is above
										// zero.
										if (orderList.size() != 0) {
											for (int p = 0; p < orderList
													.size(); p++) {
												ProductData productData = orderList
														.get(p);
												if (no.equals(productData
														.getItem_no())) {
													orderList.remove(p);
												}
											}
										}
										// When the count reaches "0", the item stays out of
										// orderList, so an empty order makes the pay button show
										// dialog 12000.
										if (!Count.equals("0")) {
											final ProductData productData = new ProductData(
													name, price1, no, Count,
													getimgpath, "");
											orderList.add(productData);

										}

									} catch (Exception e) {

									}

								}
							});

				} catch (JSONException e) {
					e.printStackTrace();
					viewHolder.productName.setText("");
					viewHolder.PlusBtn.setOnClickListener(null);
					viewHolder.minusBtn.setOnClickListener(null);
				}
			}

			return v;

		}

	};

	/**
	 * Caches the row's child views in the row's tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	class ViewHolder {
		RelativeLayout layout;
		TextView pro_no, productName;
		ImageView productImg;
		Button minusBtn, PlusBtn;
		TextView payTxt;
		TextView pricepay;

	}

	/**
	 * Builds a one-button dialog for each known code and returns null for any other id; each call
	 * in onClick passes one of the handled codes.
	 */
	public Dialog onCreateDialog(int id) {

		Dialog rDailog = null;
		Builder bDialog = null;

		switch (id) {
		case 7002:
			bDialog = new Builder(getActivity());
			bDialog.setMessage("해당 메뉴 사용권한이 없습니다.");
			bDialog.setPositiveButton("확인",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
						}
					});
			rDailog = bDialog.create();
			break;
		case 7003:
			bDialog = new Builder(getActivity());
			bDialog.setMessage("가격을 입력해주세요.");
			bDialog.setNegativeButton("예",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
						}
					});
			rDailog = bDialog.create();
			break;
		case 8002:
			bDialog = new Builder(getActivity());
			bDialog.setMessage("200원 미만은 현금결제가 불가능합니다.");
			bDialog.setNegativeButton("확인",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
						}
					});
			rDailog = bDialog.create();
			break;
		case 8006:
			bDialog = new Builder(getActivity());
			bDialog.setMessage("100원 미만은 카드결제가 불가능합니다.");
			bDialog.setNegativeButton("확인",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
						}
					});
			rDailog = bDialog.create();
			break;
		case 12000:
			 bDialog = new Builder(getActivity());
			bDialog.setMessage("결제할 물품을 선택해주세요");
			bDialog.setNegativeButton("확인",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
						}
					});
			rDailog = bDialog.create();
			break;
		default:
			break;
		}

		return rDailog;
	}
}
