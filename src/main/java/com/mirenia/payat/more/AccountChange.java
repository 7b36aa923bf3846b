/*
 * Shows a paged, searchable list of accounts fetched from the server and lets the user switch to
 * one of them. connectAccountChageList requests one page at a time and appends it to
 * arrayAccountInfo, which the adapter renders. The scroll listener asks for the next page while
 * mLockListView is false, and requestSeq makes only the newest request's callbacks take effect.
 * Tapping a row encrypts that row's pwd with a device-derived key and asks for confirmation.
 * Confirming calls httpConnectLogout, whose success posts a runnable that calls UserData.logout
 * with the chosen id and encrypted value.
 */
package com.mirenia.payat.more;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mirenia.adapter.CustomBaseAdapter;
import com.mirenia.https.AsyncHttpConnecter;
import com.mirenia.https.ConnectAddr;
import com.mirenia.navibar.FragmentNaviActivity;
import com.mirenia.payat.R;
import com.mirenia.util.CustomLog;
import com.mirenia.util.KkokjeeUtil;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.util.PrefUtil;
import com.mirenia.util.SimpleCrypto;
import com.mirenia.util.UserData;
import com.mirenia.view.CustomDialogTypeShortButton;
import com.mirenia.view.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountChange extends FragmentNaviActivity {

	ListView listAccoutChange;
	EditText iptSearch;
	Button btnSearch;
	
	
	/**
	 * Set when a page request starts and cleared by its success or failure callback; the scroll
	 * listener starts no new page while it is set.
	 */
	Boolean mLockListView = false;
	/**
	 * 1-based page number sent to the server; raised before a scroll-triggered request and lowered
	 * by one whenever a current request fails.
	 */
	int page = 1;
	int pageSize = 10;
	/**
	 * Server-reported total for the current query, compared with page * pageSize to decide whether
	 * more pages exist; onScroll's parameter of the same name shadows it, hence AccountChange.this
	 * there.
	 */
	int totalItemCount = 0;
	/**
	 * Incremented for every request; each callback compares its captured seq against it, so a
	 * search issued while page 3 is loading makes page 3's response be ignored.
	 */
	int requestSeq = 0;
	/**
	 * Set in onCreate and cleared in onDestroy only if it still points to this instance, so an
	 * older instance's teardown cannot clear a newer one.
	 */
	public static AccountChange instance;
	
	/**
	 * Backing list shared with the adapter; pages are appended in request order and a new search
	 * empties it.
	 */
	ArrayList<JSONObject> arrayAccountInfo = new ArrayList<JSONObject>();
	CustomBaseAdapter adapter;
	TextView lblListFail;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.account_change_list);
		init();
	}

	@Override
	public void onDestroy() {
		if(instance == this) instance = null;
		super.onDestroy();
	}

	private void init(){
		lblListFail = (TextView) findViewById(R.id.lbl_account_change_fail);
		listAccoutChange = (ListView) findViewById(R.id.list_account_change);
		iptSearch = (EditText) findViewById(R.id.ipt_account_change);
		btnSearch = (Button) findViewById(R.id.btn_account_search);
		setListView();
		page = 1;
		// Initial load uses an empty query.
		connectAccountChageList("");
		
		
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				
				// Queries shorter than two characters after trimming are refused with a dialog and
				// no request; for example " a " trims to "a" and is rejected.
				if(iptSearch.getText().toString().trim().length() < 2) {
					CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(AccountChange.this);							
					builder.setMessage("검색어를 2자이상 입력해주세요.")
					.setNegativeButton("예", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				} else {
					// Restarting at page 1 makes the response refresh totalItemCount for the new
					// query.
					page = 1;
					// A new search starts a fresh result list
					arrayAccountInfo.clear();
					adapter.notifyDataSetChanged();
					connectAccountChageList(iptSearch.getText().toString());
				}

			}
		});
	}
	
	private void setListView() {
		CustomBaseAdapter.CustomListViewLayout viewLayout = new CustomBaseAdapter.CustomListViewLayout() {
			
			@Override
			public View listLayout(final int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				
				if(convertView != null) {
					holder = (ViewHolder) convertView.getTag();
				} else {
					holder = new ViewHolder(AccountChange.this);
					convertView = holder.view;
					convertView.setTag(holder);
				}
				
				
				if(position < arrayAccountInfo.size()) {
					// Despite its name this builds the row label: business_name, then "(ceo_name)"
					// appended, so business "A" with ceo "B" gives "A(B)"; with neither key
					// present the label is hidden.
					String ceo_name = "";
					String screen_name = "";
					
					try {
						JSONObject info = null;
						info = arrayAccountInfo.get(position);
						
						if(info.has("business_name")) {
							ceo_name = info.getString("business_name");
						} 
						
						if(info.has("ceo_name")) {
							ceo_name+="(" + info.getString("ceo_name") + ")";
						}
						
						if(ceo_name.trim().length() == 0) {
							holder.lblCeoName.setVisibility(View.GONE);
						} else {
							holder.lblCeoName.setVisibility(View.VISIBLE);
						}
						
						if(info.has("screen_name")) {
							screen_name = info.getString("screen_name");
						}
						
						
						// Unlike the guarded reads above, these getString calls throw when
						// screen_name or pwd is absent; the catch below then skips attaching the
						// click listener, while the labels are still set.
						final String testId = info.getString("screen_name");					
						final String pass = info.getString("pwd");
						convertView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								String pin = "";
								
								try {
									// Encrypt the password with a key derived from the device fingerprint
									String testUrl = "35" 
											+ Build.BOARD+ Build.BRAND + Build.CPU_ABI + Build.DEVICE + Build.DISPLAY 
											+ Build.ID + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT + Build.TAGS
											+ Build.TYPE + Build.USER
											+ Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
									
									// The fingerprint string passes through KkokjeeUtil.makeMd5
									// and the result is the key handed to SimpleCrypto.encrypt.
									testUrl = KkokjeeUtil.makeMd5(testUrl);
									pin = SimpleCrypto.encrypt(testUrl, pass);
								} catch(Exception e) {
									// If anything here throws, pin stays empty and the
									// confirmation dialog still opens with it.
									e.printStackTrace();
								}							
								
								// Nothing changes until the dialog's positive button is pressed.
								createReLoginPopup(testId + " 계정으로 로그인하시겠습니까?", testId, pin).show();
								
							}
						});
						
					} catch(Exception e) {
						e.printStackTrace();
					}
					
					holder.lblCeoName.setText(ceo_name);
					holder.lblAccount.setText(screen_name);
					
				}
				
				return convertView;
			}
		};
		
		// The adapter reads arrayAccountInfo directly, so every mutation of the list is followed
		// by notifyDataSetChanged.
		adapter = new CustomBaseAdapter(arrayAccountInfo, viewLayout, true);
		listAccoutChange.setAdapter(adapter);
		listAccoutChange.setCacheColorHint(0);
		listAccoutChange.setBackgroundColor(0);
		
		listAccoutChange.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				int count = AccountChange.this.totalItemCount;

				CustomLog.d("call onScroll : total Size : " + count +
						" pagesize * page : " + pageSize * page);

				// Load the next page when the end of the list is reached and more items remain
			    if(firstVisibleItem >= totalItemCount - visibleItemCount && totalItemCount != 0) {
			    	// Stops paging when the server total is below what the loaded pages hold; with
			    	// total 23 and pageSize 10, page 2 gives 23 >= 20 so page 3 loads, then 23 <
			    	// 30 stops further requests.
			    	if(count < page* pageSize) return;
			    	
			        if(mLockListView == false) {
			        	page++;
			        	connectAccountChageList( iptSearch.getText().toString());
			        }
			    }
				
			}
		});
	}
	
	/** The server's message (or the default failure text) in a dialog closed with "예". */
	private void showMessage(String message) {
		CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(AccountChange.this);							
		builder.setMessage(message)
		.setNegativeButton("예", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	protected void connectAccountChageList(String search) {
		mLockListView = true;
		// Captured per request so its callbacks can detect that a newer request has started.
		final int seq = ++requestSeq;
		String token = PayAtSingleton.getInstance().getToken();
		final Handler handler = new Handler();
		AsyncHttpConnecter.ConnectorObsever obs = new AsyncHttpConnecter.ConnectorObsever() {

			public void connectionSuccess(ArrayList<JSONObject> arrayJo) {
				// A superseded response is dropped before touching the list, the lock or the
				// loading dialog.
				if(seq != requestSeq) return;
				for (JSONObject jo : arrayJo) {
					String code = "";
					String message = "통신에 실패하였습니다. 잠시후 다시 시도해주세요.";
					try {
						code = jo.getString("code");
						
						if(page == 1){
							// Read only for the first page, so the total stays fixed while later
							// pages of the same query arrive.
							totalItemCount = Integer.parseInt(jo.getString("count"));
						}
						

							if(jo.has("message")) {
								message = jo.getString("message");
							}


						// Any code other than "200", or any parse error, shows the server message,
						// falling back to the default text when the response carries none.
						if(code.equalsIgnoreCase("200")){

							JSONArray items = jo.getJSONArray("items");
		
							ArrayList<JSONObject> arrayList = new ArrayList<JSONObject>();
							for (int i = 0; i < items.length(); i++) {
								JSONObject item = items.getJSONObject(i);
								arrayList.add(item);
							}
							
							arrayAccountInfo.addAll(arrayList);
	
							adapter.notifyDataSetChanged();
						}else{
							showMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
						showMessage(message);
					}
				}
				LoadingDialog.modalOffLoading();
				// The empty-state label follows the accumulated list, not only this response.
				if(arrayAccountInfo.size() == 0) {
					lblListFail.setVisibility(View.VISIBLE);
				} else {
					lblListFail.setVisibility(View.GONE);
				}
				mLockListView = false;
				handler.post(new Runnable() {
					
					@Override
					public void run() {
					}
				});
				
			}
			public void connectionFail() {
				if(seq != requestSeq) return;
				// Stepping back means the next scroll retries the same page number.
				page--;
				LoadingDialog.modalOffLoading();

				CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(AccountChange.this);							
				builder.setMessage("서버 접속에 실패하셨습니다.\n네트워크를 확인해주세요.")
				.setNegativeButton("예", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				
				mLockListView = false;
			}
		};
		// Only the first page shows the blocking loading dialog; both callbacks call
		// modalOffLoading either way.
		if(page == 1){
			LoadingDialog.modalOnLoading(this, "서버와 통신중입니다.");
		}
		
		Resources r = this.getResources();
		String kkokjeeProtocol = r.getString(R.string.kkokjeeProtocol);

		AsyncHttpConnecter conn = new AsyncHttpConnecter(kkokjeeProtocol
				, ConnectAddr.getHost(this)
				, Integer.parseInt(ConnectAddr.getkkokjeePort(this))
				, ConnectAddr.getAccountc_Change_List(this)
				, obs
				, this);
		// Arguments are alternating name/value pairs; page and pageSize are sent as decimal
		// strings.
		conn.startConnectExecute("page", page+""
				, "pagesize", pageSize+""
				, "q", search
				, "token", token);
	}
	
	
	/**
	 * Keeps the inflated row and its two labels together so a recycled row skips the findViewById
	 * lookups.
	 */
	class ViewHolder {
		public View view;
		public Context mContext;
		public TextView lblAccount;
		public TextView lblCeoName;
		
		public ViewHolder(Context context) {
			mContext = context;
			
			LayoutInflater inflater = LayoutInflater.from(context);
			View v = inflater.inflate(R.layout.list_item_account_change, null);
			
			view = v;
			lblAccount = (TextView)v.findViewById(R.id.lbl_account_name);
			lblCeoName = (TextView)v.findViewById(R.id.lbl_account_ceo);
		}
	}
	
	/**
	 * Returns the dialog without showing it; cancel only dismisses, while confirm dismisses and
	 * starts the logout request, and UserData.logout runs only after that request succeeds.
	 */
	private Dialog createReLoginPopup(String message, final String open_id, final String open_pw) {
		
		CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(this);
		  // Chain together various setter methods to set the dialog characteristics
		builder.setMessage(message).setNegativeButton("취소", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int id) {             
                      dialog.dismiss();                                             
            }
		});
		builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {         
	            	
		            dialog.dismiss();  
		            try{  
		            	CustomLog.e("TAG ", "open_id = > "+open_id);
		            }catch(Exception e){
		            }
		            httpConnectLogout(
		            		new Runnable(){
								public void run() {
									UserData.logout(AccountChange.this, open_id, open_pw, true);
								}
								
							}, 140002);
	            }
	        });
           
        return builder.create();
	}
	
	
	/**
	 * Only flag 140002 sends a request; any other flag does nothing and the runnable never runs.
	 */
	protected void httpConnectLogout(Runnable runnable, int flag) {
		new PrefUtil (this);
		PayAtSingleton pas = PayAtSingleton.getInstance();
		String token 	= pas.getToken();
		String uuid 	= pas.getUUID();
    	
		final Runnable onSuccess = runnable;
		final Handler handler = new Handler();
		AsyncHttpConnecter.ConnectorObsever obs = new AsyncHttpConnecter.ConnectorObsever() {
			
			public void connectionSuccess(ArrayList<JSONObject> arrayJo) {
				// The loop body is empty, so the runnable is posted for any successful response,
				// whatever its code.
				for(JSONObject jo : arrayJo) {
					} 
					handler.post(onSuccess);
					LoadingDialog.modalOffLoading();
			}
			
			// On failure the runnable is never posted, so no account switch happens.
			public void connectionFail() {


				LoadingDialog.modalOffLoading();
				
				CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(AccountChange.this);							
				builder.setMessage("서버 접속에 실패하셨습니다.\n네트워크를 확인해주세요.")
				.setNegativeButton("예", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();

				
			}
		};

		switch (flag) {
		case 140002:
			LoadingDialog.modalOnLoading (this, "이전 계정 정보를 초기화합니다.");
			
			Resources r = this.getResources();
			String kkokjeeProtocol = r.getString(R.string.kkokjeeProtocol);

			AsyncHttpConnecter conn = new AsyncHttpConnecter(kkokjeeProtocol
					, ConnectAddr.getHost(this)
					, Integer.parseInt(ConnectAddr.getkkokjeePort(this))
					, ConnectAddr.getLogOut(this)
					, obs
					, this);
			conn.startConnectExecute("token", token
					, "uuid", uuid);
			break;

		default:
			break;
		}
	}
}
