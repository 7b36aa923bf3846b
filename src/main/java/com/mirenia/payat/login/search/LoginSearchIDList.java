/*
 * Lists the account IDs that match the name and email that LoginSearchID stored in PayAtSingleton.
 * When the view is created, a search request is sent. The response fills four parallel lists, and
 * run is then posted through a Handler to build one button per account, each showing a masked
 * screen name. Clicking a button sends a second request by account number, and on success a dialog
 * reports that the ID was emailed. onCreateDialog maps numeric codes to the failure, not-found and
 * email-sent dialogs.
 */
package com.mirenia.payat.login.search;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirenia.https.AsyncHttpConnecter;
import com.mirenia.https.ConnectAddr;
import com.mirenia.payat.R;
import com.mirenia.payat.login.Login;
import com.mirenia.util.CustomLog;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.view.CustomDialogTypeShortButton;
import com.mirenia.view.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginSearchIDList extends Fragment implements
		android.view.View.OnClickListener, Runnable {

	private PayAtSingleton atSingleton;
	private RootLoginSearchID rootLoginSearchID;
	private LinearLayout list_btn_layout;
	private Button login_page_move_btn;
	private View view;
	/**
	 * Parallel lists: index i in each list describes the same account, in the order the server
	 * returned the items.
	 */
	private ArrayList<String> accountScreenName, accountRegdate, accountGroupNo,
			accountNo;
	/**
	 * Overwritten by every response, including the email request in a button's click handler, so
	 * they hold the values from the most recent reply.
	 */
	private String accountCode = "", accountCount = "", id_search_name,
			id_search_email;

	private static String TAG = "LOGINSEARCHIDLIST";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.login_search_id_list, null);

		// 싱글톤에서 데이터 처리
		atSingleton = PayAtSingleton.getInstance();

		// Read once when the view is created, so these are the values LoginSearchID stored just
		// before switching here.
		id_search_name = atSingleton.getName();
		id_search_email = atSingleton.getEmail();

		init();
		return view;
	}

	public void init() {

		rootLoginSearchID = (RootLoginSearchID) getActivity();

		// 로그인 화면 이동
		login_page_move_btn = (Button) view
				.findViewById(R.id.login_page_move_btn);
		login_page_move_btn.setOnClickListener(this);

		// LAYOUT
		list_btn_layout = (LinearLayout) view
				.findViewById(R.id.login_search_id_list_btn_layout);

		// 아이디 리스트 generate
		accountScreenName = new ArrayList<String>();
		accountRegdate = new ArrayList<String>();
		accountGroupNo = new ArrayList<String>();
		accountNo = new ArrayList<String>();

		// Passes this fragment as the runnable, so run() renders the results once the search
		// completes.
		httpConnect(this, 140002);
	}

	@Override
	public void onClick(View v) {
		if (login_page_move_btn == v) {
			Intent intent = new Intent(rootLoginSearchID, Login.class);
			startActivity(intent);
		}
	}

	/**
	 * The Handler is bound to the calling thread, the main thread when called from onCreateView,
	 * so run() posted from the success callback executes there and can add views. Only caseNo
	 * 140002 sends a request; any other value builds the observer but sends nothing.
	 */
	protected void httpConnect(final Runnable runnable, int caseNo) {
		final Handler handler = new Handler();
		final AsyncHttpConnecter.ConnectorObsever observer = new AsyncHttpConnecter.ConnectorObsever() {
			@Override
			public void connectionFail() {
				LoadingDialog.modalOffLoading();
				onCreateDialog(21542);
			}

			@Override
			public void connectionSuccess(ArrayList<JSONObject> returnDatas) {

				// Each returned object replaces code and count, so the last object's values are
				// the ones run() sees. Items are collected only when that object's code is "200".
				for (JSONObject data : returnDatas) {
					try {
						accountCode = data.getString("code");
						accountCount = data.getString("count");
						JSONArray itemsArray = data.getJSONArray("items");

						for (int j = 0; j < itemsArray.length(); j++) {
							if (accountCode.equals("200")) {

								// Each array entry is re-parsed from its string form into a
								// JSONObject.
								JSONObject itemObj = new JSONObject(itemsArray
										.getString(j));

								accountNo.add(itemObj.getString("no"));
								accountGroupNo
										.add(itemObj.getString("group_no"));
								accountScreenName.add(itemObj
										.getString("screen_name"));
								accountRegdate.add(itemObj.getString("regdate"));

							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// run() is posted before the loading overlay is cleared. The failure branch in
				// run() also clears it.
				handler.post(runnable);
				LoadingDialog.modalOffLoading();

			}
		};
		if (caseNo == 140002) {
			LoadingDialog.modalOnLoading(getActivity(), "아이디를 찾는 중입니다.");

			// The port string goes through Integer.parseInt, so a non-numeric value throws
			// NumberFormatException before any request is made. The search sends type screen_name
			// along with the stored email and name.
			new AsyncHttpConnecter(getResources().getString(
					R.string.kkokjeeProtocol), ConnectAddr.getHost(getActivity()), Integer
					.parseInt(ConnectAddr.getkkokjeePort(getActivity())), ConnectAddr.getStoreSearch(getActivity()), observer,
					getActivity()).startConnectExecute("type"
					, "screen_name", "email",
					id_search_email, "name", id_search_name);

		}

	}

	/**
	 * 21542 is the connection failure dialog, 153 the email-sent dialog, and 5 the not-found
	 * dialog.
	 */
	public void onCreateDialog(int i) {
		Dialog dialog = null;
		if (i != 5) {
			if (i == 140002) {
				CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(getActivity());

				builder.setMessage("???").setNegativeButton("??",
						new DialogInterface.OnClickListener() {
							public void onClick(
									android.content.DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				dialog = builder.create();
				// Returning false leaves key events such as Back to the dialog's default handling.
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialogInterface, int keyCode,
							KeyEvent event) {
						return false;
					}
				});
				dialog.show();
			} else if (i == 21542) {
				CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(getActivity());
				builder.setMessage("서버 접속에 실패하셨습니다.\n네트워크를 확인해주세요.").setNegativeButton("예",
						new DialogInterface.OnClickListener() {
							public void onClick(
									android.content.DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				dialog = builder.create();
				dialog.show();
				dialog.show();
				return;
			} else if (i == 153) {
				
				final CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(getActivity());
				builder.setMessage("가입시 등록한 이메일 주소로 해당 아이디를 보내드렸습니다.\n 확인 후 로그인 해주세요.").setNegativeButton("예",
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								dialog.dismiss();
								
							}
						});
				dialog = builder.create();
				dialog.show();
				dialog.show();
				return;
			} else {
				dialog.show();
				return;
			}
		}
		// 아이디 없음 안내 (5, 그리고 140002 이후에도 표시)
		final CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(getActivity());
		builder.setMessage("아이디를 찾을 수 없습니다\n이름과 이메일을 확인해주세요").setNegativeButton("확인",
				new DialogInterface.OnClickListener() {
					public void onClick(
							android.content.DialogInterface dialog,
							int which) {
						dialog.dismiss();
						// Passes 0, whereas LoginSearchID passes 1 to reach this list.
						rootLoginSearchID.DeteailFragment("", 0);
					}
				});
		dialog = builder.create();
		dialog.show();
	}

	@Override
	public void run() {
		// With code "200" and count "0", the not-found dialog is shown. Any other count creates
		// that many buttons. For example, count "3" builds buttons for indexes 0, 1 and 2 of the
		// lists.
		if (accountCode.equals("200")) {

			if (accountCount.equals("0")) {

				onCreateDialog(5);

			} else {

				final int numberCount = Integer.parseInt(accountCount);

				for (int i = 0; i < numberCount; i++) {

					Button b = new Button(getActivity());
					b.setBackgroundDrawable(getActivity().getResources()
							.getDrawable(R.drawable.btn_id_list));

					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);

					b.setLayoutParams(lp);

					// Copies the button's wrap-content size into margin params with a 15-pixel top
					// margin, then wraps them back into LinearLayout params to space the buttons
					// vertically.
					ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(b
							.getLayoutParams());
					marginParams.setMargins(0, 15, 0, 0);

					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							marginParams);

					b.setLayoutParams(layoutParams);

					b.setTextSize(15);

					// Shows the masked screen name in bold.
					b.setText(Html.fromHtml(("<b>" + id_Protect(accountScreenName
							.get(i)) + "</b>")));

					// Copied into a final local so the click listener captures this button's
					// account number.
					final String no = accountNo.get(i);

					b.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							CustomLog.d(TAG, "ONClick Btn !! LOG !! " + no);

							// Each result with code "200" opens the email-sent dialog. The overlay
							// is cleared after all results are processed.
							final AsyncHttpConnecter.ConnectorObsever observer = new AsyncHttpConnecter.ConnectorObsever() {
								@Override
								public void connectionFail() {
									LoadingDialog.modalOffLoading();
									onCreateDialog(21542);
								}

								@Override
								public void connectionSuccess(ArrayList<JSONObject> returnDatas) {

									for (JSONObject data : returnDatas) {
										try {
											accountCode = data
													.getString("code");

											if (accountCode.equals("200"))
												onCreateDialog(153);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									LoadingDialog.modalOffLoading();
								}
							};
							LoadingDialog.modalOnLoading(getActivity(), "이메일을 전송중 입니다.");

							// Requests the ID email by sending only the account number under "no"
							// to the getId_email address.
							new AsyncHttpConnecter(getResources().getString(
									R.string.kkokjeeProtocol), ConnectAddr.getHost(getActivity()), Integer
									.parseInt(ConnectAddr.getkkokjeePort(getActivity())), ConnectAddr.getId_email(getActivity()), observer,
									getActivity()).startConnectExecute(
									"no", no);

						}
					});

					list_btn_layout.addView(b);

				}
			}
		} else if (!accountCode.equals("200")) {
			TextView tv = new TextView(getActivity());
			tv.setTextColor(Color.RED);
			tv.setTextSize(14);
			tv.setBackgroundResource(R.drawable.dialog_radius);
			tv.setText("찾기실패");
			// Builds the toast from a custom red TextView rather than Toast.makeText, so it takes
			// the dialog_radius background.
			Toast t = new Toast(getActivity());
			t.setView(tv);
			t.setDuration(Toast.LENGTH_SHORT);
			t.show();
			LoadingDialog.modalOffLoading();
		}
	}

	/**
	 * Keeps the first two characters and the sixth, joined by "***". For example, "abcdefgh"
	 * becomes "ab***f". An id shorter than six characters makes substring throw, and a null id
	 * throws as well; both are caught and return "".
	 */
	private String id_Protect(String id) {

		String a,b,result="";

		try{
			
			a = id.substring(0,2);
			b = id.substring(5,6);
			result = a+"***"+b;

		}catch (Exception e) {

			result = "";
		}
		return result;
	}
}
