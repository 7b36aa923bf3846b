/*
 * Fetches the first page of notices from the server and fills a ListView with their subjects and
 * dates. It also publishes the decoded lists to PayAtSingleton for the detail screen. onCreateView
 * calls init and then httpConnect, whose success callback fills the parallel lists and posts this
 * fragment, as a Runnable, to a Handler; run then builds the adapter. A failed connection only
 * shows a notice dialog. A non-200 code, or a response with no readable data, shows a dialog that
 * can repeat the request. Clicking a row hands its position to RootNotice, which opens the detail
 * activity.
 */
package com.mirenia.payat.notice;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirenia.https.AsyncHttpConnecter;
import com.mirenia.https.ConnectAddr;
import com.mirenia.payat.R;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.view.CustomDialogTypeShortButton;
import com.mirenia.view.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeList extends Fragment implements AdapterView.OnItemClickListener,
		Runnable {
	private View view;
	private Context context;

	// 리스트뷰
	private ListView notice_listview;

	/**
	 * Parallel lists: entry i of contents, subject and write_dt are added together from one
	 * notice, and run adds one accountDate entry per write_dt entry.
	 */
	private ArrayList<String> accountContents;
	private ArrayList<String> accountSubject;
	private ArrayList<String> accountWrite_dt;
	private ArrayList<String> accountDate;

	/**
	 * Code and message of the last response object read; run compares only the code with "200", so
	 * the last object decides the outcome.
	 */
	private String accountCode;
	private String accountMessage;

	/**
	 * Cleared once any response object yields its code, message and data array, even when that
	 * array is empty. With code 200 an empty list is then shown instead of the retry dialog.
	 */
	boolean noData = true;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.notice_list, null);
		context = getActivity();

		init();
		httpConnect(this, 140002);

		return view;
	}

	private void init() {
		notice_listview = (ListView) view.findViewById(R.id.notice_listview);

		accountContents = new ArrayList<String>();
		accountSubject = new ArrayList<String>();
		accountWrite_dt = new ArrayList<String>();
		accountDate = new ArrayList<String>();
	}

	/**
	 * position also indexes accountSubject, because rows are added in the same order; the write_dt
	 * count is passed as the upper bound for stepping in NoticeDetail.
	 */
	public void onItemClick(AdapterView<?> imageListAdapter, View view,
			int position, long id) {
		((RootNotice) context).DeteailFragment(position, accountWrite_dt.size(),
				RootNotice.NEXT);
	}
	
	protected void httpConnect(final Runnable handler, int num) {
		// Created on the thread that calls httpConnect, the main thread from onCreateView or the
		// dialog click, so the posted run touches views on that thread.
		final Handler mHandler = new Handler();

		AsyncHttpConnecter.ConnectorObsever obsever = new AsyncHttpConnecter.ConnectorObsever() {
			public void connectionFail() {
				LoadingDialog.modalOffLoading();
				onCreateDialog(21542)
						.show();
			}

			public void connectionSuccess(ArrayList<JSONObject> result) {
				for (JSONObject data : result) {
					try {
						accountCode = data.getString("code");
						accountMessage = data.getString("message");

						JSONObject object = data.getJSONObject("data");
						JSONArray jsonArray = object.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonListItem;
							// The code is checked for each item, so a non-200 response adds
							// nothing but still lets the loop finish normally.
							if (accountCode.equals("200")) {
								jsonListItem = new JSONObject(
										jsonArray.getString(i));

								// write_dt, contents and subject are all read and decoded before
								// any of them is added, so the three lists stay aligned.
								String writeDt = jsonListItem
										.getString("write_dt");

								String subtext = null;
								try {
									subtext = jsonListItem.getString("contents");
									// These replacements act on the encoded text before it is
									// decoded.
									subtext = subtext.replace("+", "%20");
									subtext = subtext.replace("*", "%2A");
									subtext = subtext.replace("%7E", "~");
									subtext = URLDecoder.decode(subtext, "UTF-8");
									
									String contents = subtext;
									
									subtext = jsonListItem.getString("subject");
									subtext = subtext.replace("+", "%20");
									subtext = subtext.replace("*", "%2A");
									subtext = subtext.replace("%7E", "~");
									subtext = URLDecoder.decode(subtext, "UTF-8");
									
									accountWrite_dt.add(writeDt);
									accountContents.add(contents);
									accountSubject.add(subtext);
								} catch (UnsupportedEncodingException e) {
									// On this failure none of the three lists gets the item, since
									// all adds come after both decodes.
									e.printStackTrace();
								} 

							}
						}
						noData = false;
					} catch (JSONException e) {
						// A malformed object stops the rest of its array; items already added
						// stay, and noData keeps its earlier value.
						e.printStackTrace();
					}
				}
				// run is posted only after every response object is processed; on connectionFail
				// it is never posted.
				mHandler.post(handler);

				LoadingDialog.modalOffLoading();
			}

		};

		// Only 140002 starts a request; any other number does nothing.
		if (num == 140002) {
			LoadingDialog.modalOnLoading(context, "공지사항 로딩중...");
			AsyncHttpConnecter http = new AsyncHttpConnecter(
					getResources().getString(R.string.kkokjeeProtocol),
					ConnectAddr.getHost(context), Integer.parseInt(ConnectAddr
							.getkkokjeePort(context)),
					ConnectAddr.getNotice(context), obsever, context);
			// Asks for page 1 with a page size of 10.
			http.startConnectExecute("page", "1", "pagesize", "10");

		}
	}

	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Returns null for any id other than 5 or 21542; the calls shown here pass only these two.
		switch (id) {
		case 5:
			CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(
					context);

			builder.setMessage(
					"공지사항 요청에 실패하였습니다.\n재요청 하시겠습니까?")
					.setPositiveButton("예", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The retry passes this fragment as the Runnable again, so run is
							// posted again after the new response.
							httpConnect(NoticeList.this, 140002);
							dialog.dismiss();
						}
					}).setNegativeButton("아니오",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
			dialog = builder.create();
			break;
		case 21542:

			CustomDialogTypeShortButton.Builder builder2 = new CustomDialogTypeShortButton.Builder(
					context);
			builder2.setMessage("서버 접속에 실패하셨습니다.\n네트워크를 확인해주세요.")
					.setNegativeButton("예", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
						}
					});
			dialog = builder2.create();
			break;
		}

		return dialog;

	}

	@Override
	public void run() {
		// Calling equals on the literal handles a null code, which stays null if no response
		// object could be read; that case reaches the retry dialog below.
		if ("200".equals(accountCode)) {
			if (noData) {
				onCreateDialog(5).show();
			} else {
				ArrayList<NoticeData> arrData = new ArrayList<NoticeData>();
				// ArrayAdapter keeps arrData itself, so the rows added by the loop below appear
				// once the adapter is set.
				NoticeListAdapter noticeAdapter = new NoticeListAdapter(
						context, R.layout.notice_list_item, arrData);
				// A write_dt value that is not yyyyMMdd is shown as received, so arrData and
				// accountDate stay aligned with accountSubject.
				for (int i = 0; i < accountWrite_dt.size(); i++) {

					// An eight-digit yyyyMMdd value is rewritten as yyyy.MM.dd, and the same
					// string goes to the row and to accountDate.
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyyMMdd");

					Date formatDate;
					try {
						formatDate = formatter.parse(accountWrite_dt.get(i));
						SimpleDateFormat newFormat = new SimpleDateFormat(
								"yyyy.MM.dd");

						arrData.add(new NoticeData(accountSubject.get(i),
								newFormat.format(formatDate)));
						accountDate.add(newFormat.format(formatDate));
					} catch (ParseException e1) {
						e1.printStackTrace();
						arrData.add(new NoticeData(accountSubject.get(i),
								accountWrite_dt.get(i)));
						accountDate.add(accountWrite_dt.get(i));
					}
				}
				notice_listview.setAdapter(noticeAdapter);
				notice_listview.setOnItemClickListener(this);
				notice_listview.setCacheColorHint(0);
				notice_listview.setBackgroundColor(Color.WHITE);
				// NoticeDetail reads these lists by row position, so they are stored only after
				// accountDate is complete.
				PayAtSingleton payAt = PayAtSingleton.getInstance();
				payAt.setContents(accountContents);
				payAt.setSubject(accountSubject);
				payAt.setDate(accountDate);			}
		} else if (!"200".equals(accountCode)) {
			onCreateDialog(5).show();
		}
	}

	/**
	 * One list row: the decoded subject and the date text shown with it.
	 */
	class NoticeData {
		private String Subject;
		private String Date;

		public NoticeData(String subject, String date) {
			Subject = subject;
			Date = date;
		}

		public String getSubject() {
			return Subject;
		}

		public String getDate() {
			return Date;
		}
	}

	private class NoticeListAdapter extends ArrayAdapter<NoticeData> {
		private ArrayList<NoticeData> items;

		public NoticeListAdapter(Context context, int textViewResourceId,
				ArrayList<NoticeData> account) {
			super(context, textViewResourceId, account);
			this.items = account;
		}

		/**
		 * Reuses convertView when the ListView offers one and inflates notice_list_item only when
		 * it is null; a missing TextView is skipped.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.notice_list_item, null);
			}

			NoticeData o = items.get(position);
			if (o != null) {
				TextView txtTitle = (TextView) v
						.findViewById(R.id.notice_subject_txt);
				TextView txtLogTime = (TextView) v
						.findViewById(R.id.notice_date_txt);

				// Title 설정
				if (txtTitle != null) {
					txtTitle.setText(o.getSubject());
				}
				// logTime 설정
				if (txtLogTime != null) {
					txtLogTime.setText(o.getDate());
				}

			}
			return v;
		}

	}

}
