/*
 * Shows a dialog listing the saved accounts, which are kept as a JSON array string in the
 * "USER_DATA" preference, and lets the user switch to one or delete one. The Builder parses that
 * array into a field, and a JsonArrayAdater renders it with one row per entry. A tap on a row
 * other than the logged-in one asks for confirmation and copies that entry's id, pw and
 * account_change flag into Builder fields. It then sends a logout request, and on success a posted
 * runnable hands those fields to UserData.logout. A long press asks for confirmation, then removes
 * the entry, writes the shortened array back to the preference and resizes the list.
 */
package com.mirenia.main.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirenia.adapter.JsonArrayAdater;
import com.mirenia.https.AsyncHttpConnecter;
import com.mirenia.https.ConnectAddr;
import com.mirenia.payat.R;
import com.mirenia.util.CustomLog;
import com.mirenia.util.KkokjeeUtil;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.util.PrefUtil;
import com.mirenia.util.UserData;
import com.mirenia.util.ViewUtility;
import com.mirenia.view.CustomDialogTypeShortButton;
import com.mirenia.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAccountListDialog extends Dialog {


	public AddAccountListDialog(Context context, int theme) {
		super(context, theme);
	}

	public AddAccountListDialog(Context context) {
		super(context);
	}

	/**
	 * Helper class for creating a custom dialog
	 */
	// account list
	public static class Builder {
		private final Context context;
		private ListView accountListview;

		/**
		 * Stays null until create() runs, and is replaced wholesale after each deletion.
		 */
		JSONArray jsonarray = null;

		/**
		 * Set only by the login confirm handler from the presence of an "account_change" key, then
		 * read by PushEnabledRunnable.
		 */
		Boolean changeAccount = false;

		public Builder(Context context) {
			this.context = context;

		}
		/**
		 * Filled on login confirm and cleared by PushEnabledRunnable after use, so they carry
		 * credentials across the asynchronous logout.
		 */
		String open_id, open_pw;

		/**
		 * Create the custom dialog
		 */
		public AddAccountListDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final AddAccountListDialog dialog = new AddAccountListDialog(context, R.style.Dialog);
			View layout = inflater.inflate(R.layout.add_account_list_dialog, null);

			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			TextView device_popup_txt = (TextView)layout.findViewById(R.id.device_txt);
			device_popup_txt.setText(Html.fromHtml("<font color=\"#43a3da\">페이앳 아이디를 여러 개 사용할 때</font> 미리 등록해 둔\n" 
					+"아이디로 편하게 전환할 수 있습니다.\n" +
					"계정 추가를 눌러 로그인해주세요."));
			Button btn_add = (Button)layout.findViewById(R.id.btn_account_add);
			ImageButton btn_close = (ImageButton)layout.findViewById(R.id.payat_available_device_close);

			btn_add.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Opens the add-account dialog before this one is dismissed, replacing the
					// list rather than stacking on it.
					new AddAccountDialog.Builder(context).create().show();
					dialog.dismiss();
				}});

			btn_close.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}});
			PrefUtil prefUtil = new PrefUtil(context);


			String arrayString = prefUtil.getPrefData("USER_DATA",null);

			// A missing preference gives an empty list; a parse failure is only printed, leaving
			// jsonarray unchanged.
			try {
				if(arrayString != null)
					jsonarray = new JSONArray(arrayString);
				else
					jsonarray = new JSONArray();
			} catch (Exception e) {
				e.printStackTrace();
			}

			accountListview = (ListView)layout.findViewById(R.id.account_list);

			updateListView();

			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * Sizes the list to its content, because it sits in a wrap-content dialog. With an item
		 * height of 150 px: 0 items gives 0, 2 items give 300, and 5 items give 510 (3.4 × 150).
		 */
		private void updateListView(){

			accountListview.setAdapter(jsonArrayAdater(jsonarray));

			int get_json_length = jsonarray.length();

			int item_height = KkokjeeUtil.getDpiToPixel(context, 75);

			if(get_json_length == 0)
			{
				accountListview.getLayoutParams().height = 0;
			}	
			else if( get_json_length < 3)
				accountListview.getLayoutParams().height = (get_json_length * item_height);
			else
				accountListview.getLayoutParams().height = (int) ((item_height * 3.4)); // partially show the next item to hint at scrolling

		}

		private JsonArrayAdater jsonArrayAdater(JSONArray jsonArray){
			return new JsonArrayAdater(context, jsonArray,new JsonArrayAdater.CustomJsonListView(){

				@Override
				public View listLayout(final int position, View view, ViewGroup parent) {
					AccountItemHader holder;
					PrefUtil prefUtil = new PrefUtil(context);
					if(view == null) {
						view = ViewUtility.inflateView(R.layout.add_account_list_item, context);
						holder = new AccountItemHader(view);
						holder.init();
						view.setTag(holder);
					} else {
						holder = (AccountItemHader) view.getTag();
					}

					holder.init();

					try {

						JSONObject obj = jsonarray.getJSONObject(position);
						String name = "없음";
						String store_name = "없음";

						String id = "";
						String pw = "";

						if (obj.has("name"))
						{
							name =  obj.getString("name");
						}
						if (obj.has("storename"))
						{
							store_name = obj.getString("storename");
						}
						if (obj.has("id"))
						{
							id = obj.getString("id");
						}
						if (obj.has("pw"))
						{
							pw = obj.getString("pw");
						}
						holder.lbl_name.setText(store_name + " [ " + name + " ] ");
						holder.lbl_id.setText(id);

						final String loginid = id;

						// The row whose id matches the stored screen name, ignoring case, is the
						// active account; it gets the highlight background and 10 dp padding.
						String login_id = prefUtil.getPrefData("key_screen_name", "");
						if (login_id.equalsIgnoreCase(id))
						{
							holder.view_click.setBackgroundResource(R.drawable.list_item_blue_over);

							int pading = KkokjeeUtil.getDpiToPixel(context, 10);

							holder.view_click.setPadding(pading, pading, pading, pading);
						}
						holder.view_click.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								// Only toggles the pressed state; returning false leaves the event
								// unconsumed so the click and long-click listeners still fire.
								if (event.getAction() == MotionEvent.ACTION_DOWN) {
									v.setPressed(true);
								} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
									v.setPressed(false);
								} else if (event.getAction() == MotionEvent.ACTION_UP) {
									v.setPressed(false);
								}
								return false;
							}
						});

						holder.view_click.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Tapping the active account does nothing; any other row opens the
								// switch confirmation for its position.
								if (!login_id.equalsIgnoreCase(loginid))
								{ Dialog dialog = loginmakeDialog(loginid + " 계정으로 로그인하시겠습니까?",position);
								dialog.show();
								CustomLog.e("tag", "적당한클릭 로그인 해야댐 ");
								}

							}
						});

						holder.view_click.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View arg0) {
								if (!login_id.equalsIgnoreCase(loginid))
								{
									CustomLog.e("tag", "롱클릭임 삭제해야댐 ");
									Dialog dialog = makeDialog("계정목록에서 삭제하시겠습니까?",position);
									dialog.show();
								}
								// Returns true even for the active row, consuming the press so no
								// click follows a long press.
								return true;
							}
						});
					}catch(Exception e){
						e.printStackTrace();
					}

					return view;
				}

			});
		}
		/**
		 * On confirm, credentials are copied into the builder fields before the logout request.
		 * The success runnable reads them later. If "id" or "pw" is missing, getString throws, and
		 * no logout request is sent.
		 */
		private Dialog loginmakeDialog(String message, final int position){

			CustomDialogTypeShortButton.Builder  builder = new CustomDialogTypeShortButton.Builder(context);
			builder.setMessage(message).setNegativeButton("취소", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					try {
						// Copies the entry through its string form, so later edits to jsonarray do
						// not affect this object.
						JSONObject jsonObject = new JSONObject(jsonarray.get(position).toString());

						CustomLog.e("TAG ", "position"+position);
						CustomLog.e("TAG ", "jsonarray"+jsonarray.length());
						CustomLog.e("TAG ", jsonObject.optString("id"));
						open_id = jsonObject.getString("id");
						open_pw = jsonObject.getString("pw");

						if (jsonObject.has("account_change"))
						{
							changeAccount = true;
						}
						else
							changeAccount = false;

						CustomLog.e("TAG ", "open_id"+open_id);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					PushEnabledRunnable run = new PushEnabledRunnable();

					httpConnectLogout(run, 140002);
				}


			});

			return  builder.create();
		}
		private Dialog makeDialog(String message, final int position){

			CustomDialogTypeShortButton.Builder  builder = new CustomDialogTypeShortButton.Builder(context);
			builder.setMessage(message).setNegativeButton("취소", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The array is rebuilt, persisted and redrawn in that order, so the stored
					// preference and the visible list match after deletion.
					jsonarray = remove(position,jsonarray);

					PrefUtil prefUtil = new PrefUtil(context);

					CustomLog.e("tag account ", String.valueOf(jsonarray.length()));
					prefUtil.setPrefData("USER_DATA", jsonarray.toString());
					updateListView();
					dialog.dismiss();
				}


			});

			return  builder.create();
		}

		/**
		 * Returns a new array without the entry at index; e.g. [A, B, C] with index 1 gives [A,
		 * C]. The index counts only entries that asList keeps, and an index outside that list
		 * throws IndexOutOfBoundsException.
		 */
		public JSONArray remove(int index, JSONArray from) {
			final List<JSONObject> objs = asList(from);
			objs.remove(index);

			final JSONArray ja = new JSONArray();
			for (final Object obj : objs) {
				ja.put(obj);
			}

			return ja;
		}

		/**
		 * optJSONObject yields null for entries that are not objects, so those are dropped and
		 * later positions shift down.
		 */
		public List<JSONObject> asList(final JSONArray ja) {
			final int len = ja.length();
			final ArrayList<JSONObject> result = new ArrayList<JSONObject>(len);
			for (int i = 0; i < len; i++) {
				final JSONObject obj = ja.optJSONObject(i);
				if (obj != null) {
					result.add(obj);
				}
			}
			return result;
		}

		/**
		 * Single-button notice dialog, used to report a failed server connection.
		 */
		private Dialog makeDialog(String message){

			CustomDialogTypeShortButton.Builder  builder = new CustomDialogTypeShortButton.Builder(context);
			builder.setMessage(message).setNegativeButton("확인", new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}});
			return  builder.create();
		}

		/**
		 * Caches the row's clickable container and two labels found in the item layout.
		 */
		public class AccountItemHader {
			View view;

			public AccountItemHader(View view) {
				this.view = view;

			}
			public RelativeLayout view_click;
			public TextView lbl_id;
			public TextView lbl_name;


			public void init() {

				view_click = (RelativeLayout) view.findViewById(R.id.view_click);
				// lbl_name is bound to the view with id lbl_store_name, and lbl_id to the view
				// with id lbl_name; listLayout writes store and name into the former and the id
				// into the latter.
				lbl_name = (TextView) view.findViewById(R.id.lbl_store_name);
				
				lbl_id = (TextView) view.findViewById(R.id.lbl_name);
			}
		}
		/**
		 * Written by each successful logout response and left at the last "code" value in the
		 * result list.
		 */
		String accountCode;

		/**
		 * Only request code 140002 sends a request; any other code does nothing, so the runnable
		 * never runs. Token and uuid come from the shared PayAtSingleton and are sent as form
		 * pairs to the logout address.
		 */
		protected void httpConnectLogout(Runnable runnable, int request_code) {
			final Runnable success_run = runnable;
			PrefUtil prefUtil = new PrefUtil(context);

			PayAtSingleton pas = PayAtSingleton.getInstance();
			final String token = pas.getToken();
			final String uuid = pas.getUUID();

			// Created on the calling thread, the UI thread when reached from a click, so the
			// success runnable runs there and not on the connector's callback thread.
			final Handler handler = new Handler();

			AsyncHttpConnecter.ConnectorObsever observer = new AsyncHttpConnecter.ConnectorObsever(){
				@Override
				public void connectionSuccess(ArrayList<JSONObject> result_json) {
					for (JSONObject j : result_json) {

						try {
							accountCode = j.getString("code");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// The runnable is posted before the loading overlay is hidden; on failure it
					// is never posted and the stored credentials stay set.
					handler.post(success_run);

					LoadingDialog.modalOffLoading();
				}
				@Override
				public void connectionFail() {
					LoadingDialog.modalOffLoading();
					Dialog dilalog = makeDialog("서버 접속에 실패했습니다.");

					dilalog.show();
				}
			};

			if(request_code == 140002) {
				// Shows a modal loading overlay that only the success or failure callback turns
				// off.
				LoadingDialog.modalOnLoading(context, "이전 계정 정보를 초기화합니다.");

				AsyncHttpConnecter connector = new AsyncHttpConnecter(
						context.getResources().getString(R.string.kkokjeeProtocol),
						ConnectAddr.getHost(context),
						Integer.parseInt(ConnectAddr.getkkokjeePort(context)),
						ConnectAddr.getLogOut(context),
						observer,
						context);

				connector.startConnectExecute("token", token, "uuid", uuid);
			}
		}

		/**
		 * Finishes the switch: logs out with the stored id, pw and account_change flag, then
		 * clears the credential fields so a later run cannot reuse them.
		 */
		class PushEnabledRunnable implements Runnable {

			public PushEnabledRunnable() {
				PrefUtil prefUtil = new PrefUtil(context);

			}

			@Override
			public void run() {
				UserData.logout(context,open_id, open_pw,changeAccount);

				open_id = null;
				open_pw = null;
			}
		}

	}

}
