/*
 * Shows a group chat, keeping a local copy of messages in the SQLite table "groupchat" alongside
 * the server's list. On each resume it renders the cached rows, then fetches the server list;
 * run() stores the result and reloads the table, and view_handler redraws only when the table has
 * grown. Sending goes through httpConnectSubmit: success calls submitMessage("success"), which
 * adds a bubble and a local row, while failure adds a bubble with a resend button. Pushed messages
 * arrive through the broadcast receiver and service_handler and are drawn but not stored. The
 * activity's state is shared through two sets of parallel lists: id and messageDB hold raw rows as
 * JSON strings, and userno, message, timestamp and username hold the split fields.
 */
package com.mirenia.payat.more.chat;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mirenia.db.KKokjeeDB;
import com.mirenia.https.AsyncHttpConnecter;
import com.mirenia.https.ConnectAddr;
import com.mirenia.navibar.FragmentNaviActivity;
import com.mirenia.payat.R;
import com.mirenia.util.CustomLog;
import com.mirenia.util.KkokjeeUtil;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.util.PrefUtil;
import com.mirenia.util.VaccineUtil;
import com.mirenia.view.CustomDialogTypeShortButton;
import com.mirenia.view.WheelDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 그룹 채팅을 담당하는 Activity 
 */
public class GroupChat extends FragmentNaviActivity implements View.OnClickListener, Runnable {

	private static String TAG = "GroupChat";
	private WheelDialog wheelDialog;

	/**
	 * Set from each server response's "code" field; run() treats only "200" as success.
	 */
	private String accountCode = "";
	private String accountStatus;
	private String accountMessage;
	private String accountToken = "";
	private String accountUUID = "";
	private String group_no = "";
	private String user_no = "";
	private String user_name = "";
	private String user_screen_name = "";
	/**
	 * userno, message, timestamp and username are filled together by messageSplit, so index i of
	 * each refers to the same message.
	 */
	private ArrayList<String> userno;
	private ArrayList<String> id;
	private ArrayList<String> messageDB;
	private ArrayList<String> message;
	private ArrayList<String> timestamp;
	private ArrayList<String> username;
	/**
	 * Both hold the "yyyy.MM.dd" day of a message; a date separator is inserted whenever next_year
	 * differs from before_year.
	 */
	private String before_year;
	private String next_year;
	/**
	 * Row count of the table taken in onResume; chatDB_getData redraws only if id_DB ends up
	 * larger than this.
	 */
	private int count;
	private int id_DB;
	private ScrollToRunnable scrollToRunnable;
	private PushSubmitRunnable pushSubmitRunnable;
	
	private ScrollView group_chat_layout_scroll;
	private EditText group_chat_edit;
	private Button btn_submit;
	private LinearLayout group_chat_bg_layout;
	
	private KKokjeeDB kkokjeeDB;
	private SQLiteDatabase sql_db;
	private ContentValues row;
	private PrefUtil prefUtil;
	/**
	 * Text of the most recent send attempt, used for the sender's bubble, the local row and any
	 * resend.
	 */
	private String chat_fail_message = ""; 
	
//	GroupChat 화면 On/Off
	public static String Chat_On = "off";

	private NotificationManager notificationManager;

	public static Context mContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before init(), which reads the notification service through mContext.
		mContext = this;
		setContentView(R.layout.group_chat);

		Chat_On = "on";
		
		// Only this app's own push receiver may hand messages to the chat.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mHandleMessageReceiver, new IntentFilter("com.mirenia.payat.DISPLAY_MESSAGE"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mHandleMessageReceiver, new IntentFilter("com.mirenia.payat.DISPLAY_MESSAGE"));
		}
		init();
	}

	private void init() {

		notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears the notification posted with id 0.
		notificationManager.cancel(0);
		scrollToRunnable = new ScrollToRunnable();
		pushSubmitRunnable = new PushSubmitRunnable();
		group_chat_layout_scroll = (ScrollView) findViewById(R.id.group_chat_layout_scroll);
		group_chat_edit = (EditText) findViewById(R.id.group_chat_edit);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		group_chat_bg_layout = (LinearLayout) findViewById(R.id.group_chat_layout);
		btn_submit.setOnClickListener(this);
		prefUtil = new PrefUtil(this);
		PayAtSingleton payat = PayAtSingleton.getInstance();
		accountToken = payat.getToken();
		accountUUID = payat.getUUID();

		//		그룹채팅 닉네임 값 설정
		user_name = payat.getName();
		// The screen name is wrapped in parentheses and appended to user_name, so name "A" with
		// screen name "b" displays as "A (b)".
		user_screen_name = " (" + prefUtil.getPrefData("key_screen_name", "") + ")";
		group_no = payat.getGroupNo();
		user_no = payat.getNo();

		// The lists start empty so later clear() and add() calls never meet null.
		userno = new ArrayList<String>();
		messageDB = new ArrayList<String>();
		message = new ArrayList<String>();
		timestamp = new ArrayList<String>();
		id = new ArrayList<String>();
		username = new ArrayList<String>();
		kkokjeeDB = new KKokjeeDB(this);
	}

	/**
	 * Reloads every row into id (column 0) and messageDB (column 1) and counts them into id_DB. It
	 * does not update count.
	 */
	private void chatDB_getData() {

		id.clear();
		messageDB.clear();
		sql_db = kkokjeeDB.getReadableDatabase();
		Cursor cursor = sql_db.rawQuery("SELECT * FROM groupchat", null);
		id_DB = 0;
		while (cursor.moveToNext()) {
			id.add(cursor.getString(0));
			messageDB.add(cursor.getString(1));
			id_DB++;
		}
		cursor.close();
		kkokjeeDB.close();
		// Example: count is 10 at resume, and three new server rows are inserted, so id_DB is 13 >
		// 10 and a full redraw is requested. If no rows were added, nothing is redrawn.
		if (id_DB > count) {
			view_handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Writes each id/messageDB pair as a row. The same ContentValues is reused, and put()
	 * overwrites both keys on each pass.
	 */
	private void chatDB_setData() {

		sql_db = kkokjeeDB.getWritableDatabase();
		row = new ContentValues();
		for (int i = 0; i < id.size(); i++) {
			try {

				// A non-numeric id throws here and goes to the outer catch, so only that pair is
				// skipped.
				int temp = Integer.parseInt(id.get(i));
				row.put("chat_id", temp);
				row.put("message", messageDB.get(i));
				try {
					sql_db.insert("groupchat", null, row);
				} catch (Exception e) {
					CustomLog.i(TAG, e.getMessage());
				}
			} catch (Exception e) {
				CustomLog.i(TAG, e.getMessage());
			}
		}
		kkokjeeDB.close();

	}

	@Override
	protected void onResume() {
		super.onResume();
		Chat_On = "on";

		VaccineUtil.rootingCheck(this);
		sql_db = kkokjeeDB.getReadableDatabase();
		Cursor cursor = sql_db.rawQuery("SELECT * FROM groupchat", null);
		// Counts cached rows so chatDB_getData can later tell whether the fetch added any.
		count = 0;
		while (cursor.moveToNext()) {
			cursor.getString(0);
			count++;
		}
		cursor.close();
		kkokjeeDB.close();
		// Cached history is drawn first so the screen is filled while the server request runs.
		if (count > 0) {
			chatDB_getData();
			messageSplit();
			group_chat_bg_layout.removeAllViews();
			chatListView();
			// Emptied after drawing so that run() inserts only what the server returns, not the
			// cached rows again.
			id.clear();
			messageDB.clear();
			// Passing this makes run() the completion step once the fetch succeeds.
			httpConnect(this, 140002);
		} else {
			httpConnect(this, 140002);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Chat_On = "off";
	}
	
    /**
     * 채팅데이터 조회
     * 
     * @param runnable
     *        연결 완료 후 사용하는 runnable
     * @param code
     *        각 요청에 대한 구분 코드(Request Code)
     */
	protected void httpConnect(final Runnable runnable, final int code) {

		// Created on the calling (main) thread, so the posted runnable runs there and can touch
		// views.
		final Handler handler = new Handler();
		AsyncHttpConnecter.ConnectorObsever httpConnectObserver = new AsyncHttpConnecter.ConnectorObsever() {

			@Override
			public void connectionSuccess(ArrayList<JSONObject> result) {

				for (JSONObject data : result) {
					try {

						// Overwritten for each result object, so run() sees the code of the last
						// one.
						accountCode = data.getString("code");
						accountStatus = data.getString("status");
						accountMessage = data.getString("message");

						JSONArray accountData = data.getJSONArray("data");
						for (int i = 0; i < accountData.length(); i++) {
							// Entries are collected only for code "200"; any other code still
							// posts the runnable, and run() then shows dialog 5.
							if (accountCode.equals("200")) {
								// Each element is re-parsed and rebuilt with just the four fields
								// that messageSplit and submitMessage also use, so every stored
								// row has the same JSON shape.
								JSONObject list = new JSONObject(accountData.getString(i));
								id.add(list.getString("id"));
								JSONObject msgObj = new JSONObject();
								msgObj.put("userno", list.getString("userno"));
								msgObj.put("message", list.getString("message"));
								msgObj.put("timestamp", list.getString("timestamp"));
								msgObj.put("username", list.getString("username"));
								String msg = msgObj.toString();
								messageDB.add(msg);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
                handler.post(runnable);
                
                if (wheelDialog != null) {
    				wheelDialog.dismiss();
                }

			}

			@Override
			public void connectionFail() {

                if (wheelDialog != null) {
    				wheelDialog.dismiss();
                }
                // On failure the runnable is never posted, so nothing is stored or redrawn.
                onCreateDialog(21542).show();
			}
		};

		// Only request code 140002 starts a request; any other code does nothing.
		if (code == 140002) {
			wheelDialog = WheelDialog.show(this, "", "", true, true, null);
			new AsyncHttpConnecter(getResources().getString(R.string.kkokjeeProtocol), ConnectAddr.getHost(this), Integer.parseInt(ConnectAddr.getkkokjeePort(this)), ConnectAddr.getPushList(this), httpConnectObserver, this).startConnectExecute("token", accountToken, "uuid", accountUUID);
		}
	}

	/**
	 * Ids 5, 66, 55 and 21542 each get a one-button dialog; any other id returns null.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// The labelled break func acts the same as a plain break out of this switch.
		func : switch (id) {
		case 5:
			CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(this);
			builder.setMessage("채팅글 조회 실패");
			builder.setNegativeButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
	                if (wheelDialog != null) {
	    				wheelDialog.dismiss();
	                }
					dialog.dismiss();
				}
			});
			dialog = builder.create();
			break func;
		case 66:
			CustomDialogTypeShortButton.Builder builderShort66 = new CustomDialogTypeShortButton.Builder(this);
			builderShort66.setMessage("메시지 내용을 입력해주세요");
			builderShort66.setNegativeButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog = builderShort66.create();
			break func;
		case 55:
			CustomDialogTypeShortButton.Builder builderShort55 = new CustomDialogTypeShortButton.Builder(this);
			builderShort55.setMessage("메시지 전송 실패");
			builderShort55.setNegativeButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
	                if (wheelDialog != null) {
	    				wheelDialog.dismiss();
	                }
					dialog.dismiss();
				}
			});
			dialog = builderShort55.create();
			break func;
		case 21542:
			CustomDialogTypeShortButton.Builder builderShort = new CustomDialogTypeShortButton.Builder(this);
			builderShort.setMessage("서버 접속에 실패하였습니다.\n네트워크를 확인해주세요.");
			builderShort.setNegativeButton("예", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (wheelDialog != null) {
                        wheelDialog.dismiss();
                   }
                    dialog.dismiss();
                }
            });
			dialog = builderShort.create();
			break func;
		}
		return dialog;
	}

    /**
     * 메시지 전송
     * 
     * @param runnable
     *        전송 성공 후 사용하는 runnable
     * @param requestCode
     *        각 요청에 대한 구분 코드(Request Code)
     * @param msg
     *        전송할 메시지
     */
	protected void httpConnectSubmit(final Runnable runnable, final int requestCode, final String msg) {

		final Handler handler = new Handler();
		AsyncHttpConnecter.ConnectorObsever httpConnectObserver = new AsyncHttpConnecter.ConnectorObsever() {

			@Override
			public void connectionSuccess(ArrayList<JSONObject> result) {

                // The response body is ignored; reaching the server counts as a successful send.
                handler.post(runnable);
                
                if (wheelDialog != null) {
    				wheelDialog.dismiss();
                }
            }

			@Override
			public void connectionFail() {

                if (wheelDialog != null) {
    				wheelDialog.dismiss();
                }
                onCreateDialog(21542).show();
                // Draws the sender's bubble with a resend button. The input text is kept, because
                // only a successful send clears it.
                submitMessage("fail");
			}
		};

		if (requestCode == 140002) {
			wheelDialog = WheelDialog.show(this, "", "", true, true, null);
			// Sends the token, the text and the uuid to the push-submit address.
			new AsyncHttpConnecter(getResources().getString(R.string.kkokjeeProtocol), ConnectAddr.getHost(this), Integer.parseInt(ConnectAddr.getkkokjeePort(this)), ConnectAddr.getPushSubmit(this), httpConnectObserver, this).startConnectExecute("token", accountToken, "message", msg, "uuid", accountUUID);
		}
	}

	/**
	 * Runs after a successful fetch. For "200" with rows, it inserts them and then reloads the
	 * table, which may trigger view_handler. For "200" with no rows it does nothing.
	 */
	@Override
	public void run() {

        if (accountCode.equals("200")) {
            if (messageDB.size() != 0) {
                chatDB_setData();
                chatDB_getData();
            }
        } else if (accountCode.equals("200") == false) {
            onCreateDialog(5).show();
        }
    }

	public void onBackCall() {
		onBackPressed();
	}

	/**
	 * Empty input shows dialog 66. When the network check fails, the text is saved in
	 * chat_fail_message but nothing is sent and no bubble is shown.
	 */
	@Override
	public void onClick(View v) {

		if (btn_submit == v) {
			if (!group_chat_edit.getText().toString().equals("")) {
				chat_fail_message = group_chat_edit.getText().toString();
				if (KkokjeeUtil.networkCheck(this) == true) {
					httpConnectSubmit(pushSubmitRunnable, 140002, group_chat_edit.getText().toString());
				}
			} else {
				onCreateDialog(66).show();
			}
		}
	}
//	채팅 전송 메세지
	private void submitMessage(String message) {

		// The bubble shows either way; a failed one offers to send again.
		if (!user_no.equals(group_no)) {
			// When the user is not the group owner (user_no differs from group_no), the plain
			// own-message layout is used; otherwise the owner's own layout. The time comes from
			// parseDate() without a day separator.
			group_chat_bg_layout.addView(chatViewMe(user_name + user_screen_name, chat_fail_message, parseDate(), message));
			group_chat_layout_scroll.post(scrollToRunnable);
		} else {
			group_chat_bg_layout.addView(chatViewMasterMe(user_name + user_screen_name, chat_fail_message, parseDate(), message));
			group_chat_layout_scroll.post(scrollToRunnable);
		}

		if (message.equals("success")) {
			// The new chat_id is one past the last loaded id: if the last id is "41", the row gets
			// 42, and an empty list gives 1.
			int id_temp = (id.isEmpty() ? 0 : Integer.parseInt(id.get(id.size() - 1))) + 1;
			sql_db = kkokjeeDB.getWritableDatabase();
			row = new ContentValues();
			try {
				row.put("chat_id", id_temp);
				JSONObject msgObj = new JSONObject();
				msgObj.put("userno", user_no);
				msgObj.put("message", chat_fail_message);
				// Stored as epoch milliseconds in string form, which chatListView reads back with
				// Long.parseLong.
				msgObj.put("timestamp", String.valueOf(System.currentTimeMillis()));
				msgObj.put("username", user_name + user_screen_name);
				String msg = msgObj.toString();
				row.put("message", msg);
				sql_db.insert("groupchat", null, row);
			} catch (Exception e) {
			}
			kkokjeeDB.close();

			group_chat_edit.setText("");

		}
	}

	/**
	 * Splits each JSON row into the four parallel lists. A string that is not valid JSON fails in
	 * the constructor before any add, so it is logged and skipped.
	 */
	private void messageSplit() {
		userno.clear();
		message.clear();
		timestamp.clear();
		username.clear();
		for (int i = 0; i < messageDB.size(); i++) {
			try {
				JSONObject obj = new JSONObject(messageDB.get(i));
				userno.add(obj.getString("userno"));
				message.add(obj.getString("message"));
				timestamp.add(obj.getString("timestamp"));
				username.add(obj.getString("username"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Redraws the whole history. Each timestamp is formatted as "yyyy.MM.dd a h:mm": the first 10
	 * characters give the day, and the text from index 11 gives the time. With an empty list,
	 * timestamp.get(0) throws, the exception is logged and nothing is drawn.
	 */
	private void chatListView() {

		try {
			long beforeTime = Long.parseLong(timestamp.get(0));
			SimpleDateFormat dayTime = new SimpleDateFormat("yyyy.MM.dd a h:mm");
			String beforeStr = dayTime.format(new Date(beforeTime));
			before_year = beforeStr.substring(0, 10);
			// A separator for the first message's day always comes first.
			group_chat_bg_layout.addView(chatViewDate(before_year));
			for (int i = 0; i < userno.size(); i++) {
				long timeStamp = Long.parseLong(timestamp.get(i));
				String nowDateStr = dayTime.format(new Date(timeStamp));
				next_year = nowDateStr.substring(0, 10);
				String nowTimeStr = nowDateStr.substring(11, nowDateStr.length());

				if (!before_year.equals(next_year)) {
					group_chat_bg_layout.addView(chatViewDate(next_year));
					before_year = next_year;
				}

				// Four cases based on the sender: the user but not the owner, the user who is the
				// owner, the owner who is not the user, and anyone else. History bubbles are
				// passed "success", so they never show a resend button.
				if (userno.get(i).equals(user_no) && !userno.get(i).equals(group_no)) {
					group_chat_bg_layout.addView(chatViewMe(username.get(i), message.get(i), nowTimeStr, "success"));
				} else if (userno.get(i).equals(user_no) && userno.get(i).equals(group_no)) {
					group_chat_bg_layout.addView(chatViewMasterMe(username.get(i), message.get(i), nowTimeStr, "success"));
				} else if (!userno.get(i).equals(user_no) && userno.get(i).equals(group_no)) {
					group_chat_bg_layout.addView(chatViewMaster(username.get(i), message.get(i), nowTimeStr));
				} else {
					group_chat_bg_layout.addView(chatView(username.get(i), message.get(i), nowTimeStr));
				}
				// Posting the scroll lets it run after layout, so the view scrolls to the real
				// bottom.
				group_chat_layout_scroll.post(scrollToRunnable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
//	일반인 floor
	private View chatView(String id, String msg, String date) {

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null parent means the root's layout_ attributes are ignored when
		// addView places it.
		View v = layoutInflater.inflate(R.layout.group_chat_message_layout, null);
		TextView id_txt = (TextView) v.findViewById(R.id.group_chat_message_id_txt);
		TextView msg_txt = (TextView) v.findViewById(R.id.group_chat_message_txt);
		TextView date_txt = (TextView) v.findViewById(R.id.group_chat_date_txt);
		id_txt.setText(id);
		msg_txt.setText(msg);
		date_txt.setText(date);
		return v;
	}
//	본인 floor
	private View chatViewMe(String id, String msg, String date, String result) {

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = layoutInflater.inflate(R.layout.group_chat_message_me_layout, null);
		TextView id_txt = (TextView) v.findViewById(R.id.group_chat_message_me_id_txt);
		TextView msg_txt = (TextView) v.findViewById(R.id.group_chat_message_me_txt);
		TextView date_txt = (TextView) v.findViewById(R.id.group_chat_date_me_txt);
		// The button is hidden for "success". Otherwise tapping it resends whatever
		// chat_fail_message holds at tap time, which is the last text submitted.
		Button btn_submit_fail = (Button) v.findViewById(R.id.btn_submit_fail);
		if (result.equals("success")) {
			btn_submit_fail.setVisibility(View.GONE);
		} else {
			btn_submit_fail.setVisibility(View.VISIBLE);
			btn_submit_fail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					httpConnectSubmit(pushSubmitRunnable, 140002, chat_fail_message);
				}
			});
		}
		id_txt.setText(id);
		msg_txt.setText(msg);
		date_txt.setText(date);
		return v;
	}
//	Admin floor
	private View chatViewMaster(String id, String msg, String date) {

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = layoutInflater.inflate(R.layout.group_chat_message_master_layout, null);
		TextView id_txt = (TextView) v.findViewById(R.id.group_chat_message_master_id_txt);
		TextView msg_txt = (TextView) v.findViewById(R.id.group_chat_message_master_txt);
		TextView date_txt = (TextView) v.findViewById(R.id.group_chat_date_master_txt);
		id_txt.setText(id);
		msg_txt.setText(msg);
		date_txt.setText(date);
		return v;
	}
//	Admin floor 본인
	private View chatViewMasterMe(String id, String msg, String date, String result) {

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = layoutInflater.inflate(R.layout.group_chat_message_master_me_layout, null);
		TextView id_txt = (TextView) v.findViewById(R.id.group_chat_message_master_me_id_txt);
		TextView msg_txt = (TextView) v.findViewById(R.id.group_chat_message_master_me_txt);
		TextView date_txt = (TextView) v.findViewById(R.id.group_chat_date_master_me_txt);
		// Same hidden-or-resend rule as chatViewMe, using the owner's layout.
		Button btn_master_submit_fail = (Button) v.findViewById(R.id.btn_master_submit_fail);
		if (result.equals("success")) {
			btn_master_submit_fail.setVisibility(View.GONE);
		} else {
			btn_master_submit_fail.setVisibility(View.VISIBLE);
			btn_master_submit_fail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					httpConnectSubmit(pushSubmitRunnable, 140002, chat_fail_message);
				}
			});
		}
		id_txt.setText(id);
		msg_txt.setText(msg);
		date_txt.setText(date);
		return v;
	}
//	쳇 구분 날짜 floor
	private View chatViewDate(String date) {

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = layoutInflater.inflate(R.layout.group_chat_message_date_layout, null);
		TextView date_txt = (TextView) v.findViewById(R.id.group_chat_date_txt);
		date_txt.setText(date);
		return v;
	}

	/**
	 * Returns only the current "a h:mm" time, for the sender's bubble just added.
	 */
	public String parseDate() {
		long dateTime = System.currentTimeMillis();
		SimpleDateFormat dayTime = new SimpleDateFormat("a h:mm");
		String timeString = dayTime.format(new Date(dateTime));
		return timeString;
	}

	/**
	 * Used for pushed messages. It returns the "a h:mm" part of timestamp_last and, as a side
	 * effect, adds a day separator first when that day differs from before_year. An unparsable
	 * timestamp returns "" and adds nothing.
	 */
	public String parseDate(String timestamp_last) {

		String nowTimeStr = "";
		try {
			SimpleDateFormat dayTime = new SimpleDateFormat("yyyy.MM.dd a h:mm");
			// If no history was drawn yet, the last known timestamp sets the starting day so a
			// separator is not repeated needlessly.
			if (before_year == null && !timestamp.isEmpty()) {
				long beforeTime = Long.parseLong(timestamp.get(timestamp.size() - 1));
				String beforeStr = dayTime.format(new Date(beforeTime));
				before_year = beforeStr.substring(0, 10);
			}
			long timeStamp = Long.parseLong(timestamp_last);
			String nowDateStr = dayTime.format(new Date(timeStamp));
			next_year = nowDateStr.substring(0, 10);
			nowTimeStr = nowDateStr.substring(11, nowDateStr.length());
			if (!next_year.equals(before_year)) {
				group_chat_bg_layout.addView(chatViewDate(next_year));
				before_year = next_year;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nowTimeStr;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Sets the flag off before leaving and consumes the key by returning true.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			Chat_On = "off";
			onBackCall();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(mHandleMessageReceiver);
		KkokjeeUtil.clearApplicationCache(this, null);

	}

	class ScrollToRunnable implements Runnable {
		@Override
		public void run() {
			// Scrolls to the content's full height, showing the newest bubble.
			group_chat_layout_scroll.scrollTo(0, group_chat_bg_layout.getHeight());
		}
	}

	class PushSubmitRunnable implements Runnable {
		@Override
		public void run() {
			submitMessage("success");
		}
	}

	/**
	 * Handles pushed messages. msg.obj holds message, timestamp, username, userno and id in that
	 * order. Because parseDate runs as an argument before addView, any day separator lands above
	 * the bubble. Pushed messages are always drawn as someone else's bubble and are never written
	 * to the table.
	 */
	public Handler service_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String msgArr[] = (String[]) msg.obj;
				// Only the sender's userno against group_no decides between the owner's layout and
				// the plain layout.
				if (!msgArr[3].equals(group_no)) {
					group_chat_bg_layout.addView(chatView(msgArr[2], msgArr[0], parseDate(msgArr[1])));
					group_chat_layout_scroll.post(scrollToRunnable);
				} else {
					group_chat_bg_layout.addView(chatViewMaster(msgArr[2], msgArr[0], parseDate(msgArr[1])));
					group_chat_layout_scroll.post(scrollToRunnable);
				}
				break;
			}
		}
	};

	/**
	 * Any message triggers a full redraw from whatever messageDB currently holds.
	 */
	public Handler view_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CustomLog.i(TAG, "view_handler");
			group_chat_bg_layout.removeAllViews();
			messageSplit();
			chatListView();

		}
	};

	private BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// The extras are packed in the fixed order that service_handler reads by index.
			String msgArr[] = { intent.getExtras().getString("message"), intent.getExtras().getString("timestamp"), intent.getExtras().getString("username"), intent.getExtras().getString("userno"), intent.getExtras().getString("id") };
			// Sent with what 0, the only case service_handler handles.
			service_handler.sendMessage(service_handler.obtainMessage(0, msgArr));
		}
	};

}
