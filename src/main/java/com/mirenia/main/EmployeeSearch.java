/*
 * Shows the signed-in account and its employees in a searchable, paged list, and returns the
 * person the user picks to the calling activity. onCreate runs init first and then reads the
 * token, name, screen name and number that every request sends. onResume and the search button
 * both call setEmployeeList. That method rebuilds list_employee with the account's own row first,
 * creates a new connected adapter for page 1, and appends each page the server returns. The
 * customListView callback draws rows from list_employee; tapping a row sets result code 100 with
 * that row's no, name and screen_name and finishes.
 */
package com.mirenia.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirenia.adapter.CustomBaseAdapter;
import com.mirenia.adapter.CustomConnectedListAdapter;
import com.mirenia.https.AsyncHttpConnecter;
import com.mirenia.https.ConnectAddr;
import com.mirenia.navibar.FragmentNaviActivity;
import com.mirenia.payat.R;
import com.mirenia.util.KkokjeeUtil;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.util.PrefUtil;
import com.mirenia.util.VaccineUtil;
import com.mirenia.util.ViewUtility;
import com.mirenia.view.CustomDialogTypeShortButton;
import com.mirenia.view.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeSearch extends FragmentNaviActivity implements View.OnClickListener {
	private EditText employee_search_edit;
	private Button btn_search;
	private PrefUtil prefUtil;
	private PayAtSingleton singleton;
	/**
	 * Shared by the request callbacks and the row drawer; position 0 is always the account's own
	 * "master" row, built locally rather than fetched.
	 */
	private ArrayList<JSONObject> list_employee;
	private String token, account_name, account_screen_name, employee_no;
	protected CustomConnectedListAdapter adapter_employee;
	private TextView employee_countview;
	private ListView employee_Lst;
	/**
	 * Holds the row count of the most recent page received.
	 */
	private int size = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.employee_search_list);
		// Must run before the reads below, because singleton and prefUtil are only assigned inside
		// init.
		init();
		token = singleton.getToken();
		account_name = singleton.getName();
		account_screen_name = prefUtil.getPrefData("key_screen_name", "");
		employee_no = singleton.getNo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen reloads the unfiltered list with an empty search term, even
		// if text is still typed in the field.
		VaccineUtil.rootingCheck(this);
		if (!KkokjeeUtil.networkCheck(this)) {
			// Closes any loading dialog left open before the error toast is shown.
			LoadingDialog.modalOffLoading();
			KkokjeeUtil.errToast(this, "네트워크 환경을 확인해주세요.");
		} else {
			setEmployeeList("");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void init() {
		prefUtil = new PrefUtil(this);
		singleton = PayAtSingleton.getInstance();
		list_employee = new ArrayList<JSONObject>();
		employee_Lst = (ListView) findViewById(R.id.employee_list);
		employee_search_edit = (EditText) findViewById(R.id.employee_search_edit);
		employee_countview = (TextView) findViewById(R.id.employee_countview);
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btn_search) {
			// Hides the "no results" label from an earlier search; connectionSuccess shows it
			// again if the new search is empty too.
			employee_countview.setVisibility(View.GONE);
			if (!KkokjeeUtil.networkCheck(this)) {
				LoadingDialog.modalOffLoading();
				KkokjeeUtil.errToast(this, "네트워크 환경을 확인해주세요.");
			} else {
				String word = employee_search_edit.getText().toString();
				// An empty field sends "" as q, the same request onResume makes.
				if (!word.equals("")) {
					setEmployeeList(word);
				} else {
					setEmployeeList("");
				}
			}
		}
	}

	public void setEmployeeList(final String word) {
		LoadingDialog.modalOnLoading(this, "서버에서 목록을 불러옵니다.");
		// A new list per call drops the previous search's rows. The master row is added before the
		// request, so it sits at position 0 ahead of any server rows.
		list_employee = new ArrayList<JSONObject>();
		JSONObject j = new JSONObject();
		try {
			j.put("no", employee_no);
			j.put("name", account_name);
			j.put("screen_name", account_screen_name);
			j.put("step", "master");
			list_employee.add(j);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The parameter array alternates names and values and always starts at page 1. Because
		// word is final and captured, every "More" request keeps the same search term.
		adapter_employee = new CustomConnectedListAdapter(customListView, true, getResources().getString(R.string.kkokjeeProtocol), ConnectAddr.getHost(this)
				, ConnectAddr.getEmployeelist(this), new String[] { "page", "1", "token", token, "q", word }, new CustomConnectedListAdapter.DidClickMore() {
			public String[] changedParam(String[] sy) {
				// Only the page number advances on "More", for example "1" to "2". The follow-up
				// request carries page, token and the search term.
				return new String[] { sy[0], String.valueOf(Integer.valueOf(sy[1]) + 1), "token", token, "q", word };
			}
		}, new AsyncHttpConnecter.ConnectorObsever() {
			@Override
			public void connectionSuccess(ArrayList<JSONObject> result) {
				LoadingDialog.modalOffLoading();
				// An empty page reveals the empty-result view only while no server rows are listed.
				// The master row stays in the list either way.
				size = result.size();
				if (size == 0) {
					if (list_employee.size() <= 1) {
						employee_countview.setVisibility(View.VISIBLE);
					}
				} else {
					list_employee.addAll(result);
					// The adapter counts the rows it loaded; the account's own row 0 counts too, or the last one drawn is cut off.
					adapter_employee.addJSONObject(list_employee.get(0), false);
				}
			}

			@Override
			public void connectionFail() {
				LoadingDialog.modalOffLoading();

				// On failure, the dialog's single button only dismisses it; the list keeps
				// whatever rows it already holds.
				CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(EmployeeSearch.this);
				builder.setMessage("서버 접속에 실패하셨습니다.\n네트워크를 확인해주세요.").setNegativeButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		}, this, "items");

		// Each call replaces the previous adapter, so paging restarts from page 1.
		employee_Lst.setAdapter(adapter_employee);
		employee_Lst.setCacheColorHint(Color.TRANSPARENT);
		employee_Lst.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Initialized when the activity object is constructed, before onCreate, so it is already set
	 * when setEmployeeList passes it to the adapter.
	 */
	private final CustomBaseAdapter.CustomListViewLayout customListView = new CustomBaseAdapter.CustomListViewLayout() {

		@Override
		public View listLayout(int position, View convertView, ViewGroup parent) {
			// Ignores convertView and inflates a new row view on every call.
			View view = ViewUtility.inflateView(R.layout.employee_list_item, EmployeeSearch.this);
			TextView emp_name = (TextView) view.findViewById(R.id.employee_name);
			RelativeLayout emp_sub = (RelativeLayout) view.findViewById(R.id.employeesub);
			ImageView emp_img = (ImageView) view.findViewById(R.id.emp_img);
			emp_sub.setVisibility(View.VISIBLE);
			try {
				// Positions beyond list_employee get the inflated row with only its layout
				// defaults and no click handler.
				if (position < list_employee.size()) {
					final JSONObject j = (JSONObject) list_employee.get(position);
					// Row 0 gets a leading-space "Master" label and its status image is hidden.
					if (position == 0) {
						emp_name.setText("  " + j.getString("name") + "(" + j.getString("screen_name") + ")" + " - Master");
						emp_img.setVisibility(View.GONE);
					} else {
						emp_name.setText(j.getString("name") + "(" + j.getString("screen_name") + ")");
					}

					// A missing key throws a JSONException that is caught below, leaving the row
					// partly filled and without a click handler.
					if (j.getString("step").equals("suspended_by_manager")) {
						emp_img.setBackgroundResource(R.drawable.img_member_off);
					} else {
						emp_img.setBackgroundResource(R.drawable.img_member_on);
					}
					emp_sub.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								Intent i = new Intent(EmployeeSearch.this, MainProductAdd.class);
								i.putExtra("no", j.getString("no"));
								i.putExtra("name", j.getString("name"));
								i.putExtra("screen_name", j.getString("screen_name"));
								i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								// Result code 100 tells the caller that a person was chosen.
								setResult(100, i);
								finish();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Every row draw closes the loading dialog, so it also closes once the list first
			// renders.
			LoadingDialog.modalOffLoading();
			return view;
		}
	};

}
