/*
 * Shows a two-tab screen, payment and product list, in which the TabHost holds only empty
 * placeholder views and TabManager swaps support-library fragments in and out of a content
 * container. onCreate loads the logo from a stored URL or a bundled drawable, registers both tabs,
 * restores the saved tab and then picks the starting tab from the singleton's enable-input flag.
 * Before each switch TabManager asks the outgoing fragment for its getValue() result. Leaving
 * payment first runs a database check on a worker thread behind a loading dialog, then posts the
 * swap back to the main thread. A separate edit fragment can replace the content, and the back key
 * returns from it to the product tab.
 */
package com.mirenia.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;

import com.mirenia.adapter.ImageDownloader;
import com.mirenia.db.KKokjeeDB;
import com.mirenia.https.AsyncHttpConnecter;
import com.mirenia.https.ConnectAddr;
import com.mirenia.payat.R;
import com.mirenia.util.CustomLog;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.util.PrefUtil;
import com.mirenia.view.CustomDialogTypeShortButton;
import com.mirenia.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTabView extends FragmentActivity {
	protected ImageView logo_img;
	/**
	 * Filled from the "key_icon_logo_url" preference; an empty string means no logo has been
	 * stored, so the bundled drawable is shown.
	 */
	protected String icon_logo_url ="";
	 public Button btn_revert;
	
	/**
	 * Taken from the launching intent's "type" extra and only handed out through getType().
	 */
	String type=null;

	private Handler handler = new Handler();

	TabHost mTabHost;
	public TabManager mTabManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_tabview);

		PrefUtil pref = new PrefUtil(this);
		logo_img = (ImageView) findViewById(R.id.logo_img);
		btn_revert = (Button) findViewById(R.id.btn_revert);
		
		icon_logo_url=pref.getPrefData("key_icon_logo_url", "");
		
		if (!icon_logo_url.equals("")) {
			// A logo URL is stored: load the logo from it.
			
			ImageDownloader imageDownloader = new ImageDownloader();
			imageDownloader.setMode(ImageDownloader.Mode.ICON_LOGO_DOWNLOAD);
			imageDownloader.dbImageDownload(icon_logo_url, this, logo_img,
					"icon");
		}else{
			// No logo URL: show the default logo.
			Resources res = getResources();
			BitmapDrawable bd= (BitmapDrawable) res.getDrawable(R.drawable.logo_s);
			Bitmap tmp=(Bitmap)bd.getBitmap();
			logo_img.setImageBitmap(tmp);
		}
		
		

		// getString is called on the extras directly, so the launching intent is expected to carry
		// a bundle.
		Bundle b = getIntent().getExtras();
		type = b.getString("type");
		
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		// btn_revert is handed to the manager before any tab is added, because every swap toggles
		// its visibility through btn_ref.
		mTabManager = new TabManager(this, mTabHost, R.id.realtabcontent);
		mTabManager.setTitleBtn(btn_revert);

		mTabManager.addTab(mTabHost.newTabSpec("payment").setIndicator(""),
				MainPayment.class, null);
		mTabManager.addTab(mTabHost.newTabSpec("product").setIndicator(""),
				MainProductList.class, null);

		// The tag comes from the "tab" key written in onSaveInstanceState, so a recreated activity
		// reopens the tab it last showed.
		if (savedInstanceState != null) {
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}
		setTabColor(mTabHost);
		
		//관리자 유형에 따라 화면 셋팅을 구분한다.
		PayAtSingleton uid = PayAtSingleton.getInstance();
		
	
		// A missing flag is treated like "yes" (any letter case): the payment tab is selected. Any
		// other value opens the product tab and locks the payment tab.
		if(uid.getEnable_input() == null){
			mTabHost.getTabWidget().getChildAt(0).performClick();
		}else{
			if(uid.getEnable_input().equalsIgnoreCase("yes")) {
				mTabHost.getTabWidget().getChildAt(0).performClick();
			}
			else{
				
			
				mTabHost.getTabWidget().getChildAt(1).performClick();
				// Replacing the payment tab's click listener takes over the one the tab widget
				// installed, so tapping that tab no longer switches. It shows a one-button notice
				// and selects the product tab again.
				mTabHost.getTabWidget().getChildAt(0).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						CustomDialogTypeShortButton.Builder alertBuilder = new CustomDialogTypeShortButton.Builder(MainTabView.this);
						alertBuilder
						.setMessage("상품 결제만 가능한 계정입니다.")
						.setNegativeButton("예",
						new DialogInterface.OnClickListener() { 
									@Override
									public void onClick( DialogInterface dialog, int which) {
										dialog.dismiss();
									}
							});
						alertBuilder.create().show();
						mTabHost.getTabWidget().getChildAt(1).performClick();
					}
				});
				
			}
		}
	}
	
	
	public String getType(){
		return type;
	}

	/**
	 * Gives every tab the tab_product background and then gives the current tab tab_payment. For
	 * example, with tab 1 current, child 0 gets tab_product and child 1 gets tab_payment.
	 */
	public static void setTabColor(TabHost tabhost) {

		for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {

			tabhost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_product);

			
		}
		
		tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).setBackgroundResource(
				R.drawable.tab_payment);
	}
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the current tag under "tab", which onCreate reads back when the activity is
		// recreated.
		outState.putString("tab", mTabHost.getCurrentTabTag());
	}

	/**
	 * Keeps one TabInfo per tag and shows only one fragment at a time. It detaches the outgoing
	 * fragment and then adds or reattaches the incoming one in the container. Fragments are
	 * detached rather than removed, so each tab's fragment is reused.
	 */
	public static class TabManager implements TabHost.OnTabChangeListener {
		Handler mHandler = new Handler();
		private final FragmentActivity mActivity;
		private final TabHost mTabHost;
		private final int mContainerId;
		/**
		 * Maps each tab tag to its TabInfo. It only holds tabs registered through addTab; the edit
		 * TabInfo is never stored here.
		 */
		private final HashMap<String, TabInfo> mTabs = new HashMap<String, TabInfo>();

		/**
		 * The TabInfo whose fragment is currently in the container. It is null until the first
		 * swap.
		 */
		TabInfo mLastTab;
		/**
		 * The tag of the content currently shown, which can also be "edit". onTabChanged reads it
		 * as the tab being left.
		 */
		private String tagId = null;
		/**
		 * Set from the outgoing fragment's getValue() before a swap. It is reset to false at the
		 * start of every onTabChanged.
		 */
		Boolean isReset = false;
		KKokjeeDB kKokjeeDB ;
		private Button btn_ref;

		/**
		 * Holds what is needed to build a tab's fragment on first display; fragment stays null
		 * until then.
		 */
		static final class TabInfo {
			private final String tag;
			private final Class<?> clss;
			private final Bundle args;
			private Fragment fragment;

			TabInfo(String _tag, Class<?> _class, Bundle _args) {
				tag = _tag;
				clss = _class;
				args = _args;
			}
		}

		/**
		 * TabHost needs content for every tab spec, so each tab gets an empty zero-size view and
		 * the visible content lives in the container instead.
		 */
		static class DummyTabFactory implements TabHost.TabContentFactory {
			private final Context mContext;

			public DummyTabFactory(Context context) {
				mContext = context;
			}

			@Override
			public View createTabContent(String tag) {
				View v = new View(mContext);
				v.setMinimumWidth(0);
				v.setMinimumHeight(0);
				return v;
			}
		}

		public TabManager(FragmentActivity activity, TabHost tabHost,
				int containerId) {
			mActivity = activity;
			mTabHost = tabHost;
			// Only used on the payment branch of onTabChanged, where it is closed after each
			// check.
			kKokjeeDB=new KKokjeeDB(mActivity);
			mContainerId = containerId;
			mTabHost.setOnTabChangedListener(this);
		}
		
		public String gettagId(){
			return tagId;
		}
		
		/**
		 * Records tabId as the shown tag, shows btn_ref only for "product", and performs the
		 * fragment swap. Any exception is printed and swallowed, so a failed swap leaves the
		 * previous state in place.
		 */
		private void moveTabEvent(String tabId){
			
			try{
				CustomLog.e("click ", "tabId  =  > " + tabId);
				if (isReset) {
					tagId = tabId;

					if (tagId.equals("product")) {
						btn_ref.setVisibility(View.VISIBLE);
					} else {
						btn_ref.setVisibility(View.GONE);
					}
					CustomLog.d("Prod", tabId);
					
					TabInfo newTab = mTabs.get(tabId);
					// Selecting the tab already shown does nothing.
					if (mLastTab != newTab) {
						FragmentTransaction ft = mActivity
								.getSupportFragmentManager().beginTransaction();
						if (mLastTab != null) {
							if (mLastTab.fragment != null) {
								ft.detach(mLastTab.fragment);
							}
						}
						if (newTab != null) {
							// The first visit builds the fragment from the stored class and args
							// and adds it under the tab's tag. Later visits reattach the same
							// instance.
							if (newTab.fragment == null) {
								newTab.fragment = Fragment.instantiate(
										mActivity, newTab.clss.getName(),
										newTab.args);
								ft.add(mContainerId, newTab.fragment,
										newTab.tag);
							} else {
								ft.attach(newTab.fragment);
							}
						}

						mLastTab = newTab;
						// commitAllowingStateLoss lets the swap proceed even if the activity state
						// was already saved, where commit would throw.
						ft.commitAllowingStateLoss();
						// Running the transaction now puts the new fragment in place before
						// returning, so the next change can find it with findFragmentByTag.
						mActivity.getSupportFragmentManager()
								.executePendingTransactions();
					}

				} else {
					tagId = tabId;

					if (tagId.equals("product")) {
						btn_ref.setVisibility(View.VISIBLE);
					} else {
						btn_ref.setVisibility(View.GONE);
					}
					CustomLog.d("Prod", tabId);
		
					TabInfo newTab = mTabs.get(tabId);
					if (mLastTab != newTab) {
						FragmentTransaction ft = mActivity
								.getSupportFragmentManager().beginTransaction();
						if (mLastTab != null) {
							if (mLastTab.fragment != null) {
								ft.detach(mLastTab.fragment);
							}
						}
						if (newTab != null) {
							if (newTab.fragment == null) {
								newTab.fragment = Fragment.instantiate(
										mActivity, newTab.clss.getName(),
										newTab.args);
								ft.add(mContainerId, newTab.fragment,
										newTab.tag);
							} else {
								ft.attach(newTab.fragment);
							}
						}

						mLastTab = newTab;
						ft.commitAllowingStateLoss();
						mActivity.getSupportFragmentManager()
								.executePendingTransactions();
					}

				}
				
	
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			
		}
		
		public void setTitleBtn(Button btn_ref) {
			this.btn_ref = btn_ref;
		}

		public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
			tabSpec.setContent(new DummyTabFactory(mActivity));
			String tag = tabSpec.getTag();

			TabInfo info = new TabInfo(tag, clss, args);

			// After the activity is recreated, the fragment manager may already hold a fragment
			// with this tag. An attached one is detached so that only the selected tab shows, and
			// it is kept in info for reuse.
			info.fragment = mActivity.getSupportFragmentManager()
					.findFragmentByTag(tag);
			if (info.fragment != null && !info.fragment.isDetached()) {
				FragmentTransaction ft = mActivity.getSupportFragmentManager()
						.beginTransaction();
				ft.detach(info.fragment);
				ft.commit();
			}

			mTabs.put(tag, info);
			mTabHost.addTab(tabSpec);
		}

		@Override
		public void onTabChanged(final String tabId) {
			isReset = false;
			CustomLog.e("click ", " tabId = > " + tabId);
			if (tagId != null) {
				
				CustomLog.e("not null", "not null tabId " + tagId);
				if (tagId.equals("product")) {
					// Tab Product
					CustomLog.e("click ", " Click Tab 1 product");
					// Assumes the fragment under the "product" tag is a MainProductList; the tag
					// is registered with that class in onCreate.
					isReset = ((MainProductList) mActivity
							.getSupportFragmentManager().findFragmentByTag(
									tagId)).getValue();
					moveTabEvent(tabId);

				} 
				else if (tagId.equals("payment")) {
					// Tab Payment

					final PayAtSingleton uid = PayAtSingleton.getInstance();
					// The dialog is switched off inside the worker thread once the database check
					// returns.
					LoadingDialog.modalOnLoading(mActivity, "상품 정보를 확인중 입니다.");
					// Copies the leaving tag, because tagId is overwritten once the swap runs and
					// the thread must look up the payment fragment.
					final String tmp = tagId;
					Thread dbThread = new Thread(new Runnable() {
						public void run() {
							
							
							// Runs off the main thread with the stored token, and the database is
							// closed right after.
							kKokjeeDB.versionChack(null, mActivity, uid.getToken());
							kKokjeeDB.close();
							
							LoadingDialog.modalOffLoading();
							
							CustomLog.e("click ", " Click Tab 2 payment");

							MainPayment fragment = (MainPayment) mActivity
									.getSupportFragmentManager().findFragmentByTag(tmp);
							isReset = fragment.getValue();
							// mHandler was created with the manager on the main thread, so the
							// swap itself runs there after the check finishes.
							mHandler.post(new Runnable() {

								@Override
								public void run() {

									moveTabEvent(tabId);

								}
							});

						}
					});

					dbThread.start();

				} else {

					moveTabEvent(tabId);
					
				}
			} else {
				// With no tab shown yet, this runs the same swap posted to the handler, using
				// plain commit.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						tagId = tabId;

						if (tabId.equals("product")) {
							btn_ref.setVisibility(View.VISIBLE);
						} else {
							btn_ref.setVisibility(View.GONE);
						}
						CustomLog.d("Prod", tabId);

						TabInfo newTab = mTabs.get(tabId);
						if (mLastTab != newTab) {
							FragmentTransaction ft = mActivity
									.getSupportFragmentManager().beginTransaction();
							if (mLastTab != null) {
								if (mLastTab.fragment != null) {
									ft.detach(mLastTab.fragment);
								}
							}
							if (newTab != null) {
								if (newTab.fragment == null) {
									newTab.fragment = Fragment.instantiate(
											mActivity, newTab.clss.getName(),
											newTab.args);
									ft.add(mContainerId, newTab.fragment,
											newTab.tag);
								} else {
									ft.attach(newTab.fragment);
								}
							}

							mLastTab = newTab;
							ft.commit();
							mActivity.getSupportFragmentManager()
									.executePendingTransactions();
						}
					}
				});
			}
		}

		// Edit Fragment를 사용하기 위한 메소드.
		public void changeTabFragment() {
			CustomLog.e("click ", "edit");

			tagId = "edit";
			btn_ref.setVisibility(View.GONE);

			// A fresh TabInfo and MainProductEdit are made on every call and are not registered in
			// mTabs. Setting tagId to "edit" routes the next onTabChanged straight to the swap,
			// which detaches this fragment.
			TabInfo newTab = new TabInfo(tagId, MainProductEdit.class, null);

			FragmentTransaction ft = mActivity.getSupportFragmentManager()
					.beginTransaction();
			if (mLastTab != null) {
				if (mLastTab.fragment != null) {
					ft.detach(mLastTab.fragment);
				}
			}
			newTab.fragment = Fragment.instantiate(mActivity,
					MainProductEdit.class.getName(), null);
			ft.add(mContainerId, newTab.fragment, newTab.tag);

			mLastTab = newTab;
			ft.commit();
			mActivity.getSupportFragmentManager().executePendingTransactions();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back from the edit screen calls onTabChanged("product") directly, bypassing the TabHost.
		// Since the leaving tag is "edit", the product fragment is reattached. Otherwise normal
		// back handling runs, and the key is consumed either way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String tagId = mTabManager.gettagId();
			if (tagId.equals("edit")) {
				mTabManager.onTabChanged("product");
			}
			else
			{
				onBackPressed();
			}
			return true;
		}

		// Other keys go to the activity's default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	
	
	/**
	 * Fetches the comment list with the session token behind a loading dialog. The handler is made
	 * on the calling thread, so command is posted back to that thread.
	 */
	protected void httpConnect(final Runnable command){
		final Handler handler = new Handler();
		final AsyncHttpConnecter.ConnectorObsever connect = new AsyncHttpConnecter.ConnectorObsever() {
			@Override
			public void connectionSuccess(ArrayList<JSONObject> list) {
				for (JSONObject obj : list) {
					PrefUtil pref = new PrefUtil(MainTabView.this);
					try {
						// Only objects whose "code" is "200" store their "items" string under
						// "comment_items". A missing key raises a JSONException, which is printed,
						// and the loop moves on.
						if (obj.getString("code").equalsIgnoreCase("200")) {
							
							pref.setPrefData("comment_items",
									obj.getString("items"));
						}
					} catch (JSONException e) {
						e.printStackTrace();

					}
				}
				// command runs after the whole list has been processed. On failure only the dialog
				// is closed and command never runs.
				handler.post(command);
				LoadingDialog.modalOffLoading();
			}
			@Override
			public void connectionFail() {
				LoadingDialog.modalOffLoading();
			}
		};
		String value = PayAtSingleton.getInstance().getToken();
		LoadingDialog.modalOnLoading(MainTabView.this, "코멘트 정보를 받아오고있습니다.");

		// The port is parsed from a string, so a non-numeric value throws NumberFormatException
		// before any connection starts.
		AsyncHttpConnecter connecter = new AsyncHttpConnecter(getResources().getString(R.string.kkokjeeProtocol),
				ConnectAddr.getHost(this), Integer.parseInt(ConnectAddr.getkkokjeePort(this)), ConnectAddr
						.getCommentList(this), connect, MainTabView.this);
		connecter.startConnectExecute("token", value);
	}
}
