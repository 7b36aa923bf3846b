/*
 * Lets an employee find a store by a 10-character business registration number and pick it from a
 * list. onClick checks the input length and network, then setList builds a
 * CustomConnectedListAdapter that requests results for the query with type "bsn". Its observer
 * appends each batch to empsignup_Search, and customListView draws each row from that list.
 * Tapping a row while isShow is true sends the store's "no" to the host RootEmpSignup as step 2.
 */
package com.mirenia.payat.signup.emp;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirenia.adapter.CustomBaseAdapter;
import com.mirenia.adapter.CustomBaseAdapter.CustomListViewLayout;
import com.mirenia.adapter.CustomConnectedListAdapter;
import com.mirenia.adapter.CustomConnectedListAdapter.DidClickMore;
import com.mirenia.https.AsyncHttpConnecter.ConnectorObsever;
import com.mirenia.https.ConnectAddr;
import com.mirenia.payat.R;
import com.mirenia.util.CustomLog;
import com.mirenia.util.KkokjeeUtil;
import com.mirenia.util.ViewUtility;
import com.mirenia.view.CustomDialogTypeShortButton;
import com.mirenia.view.CustomDialogTypeShortButton.Builder;
import com.mirenia.view.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EmpSignup_Search extends Fragment implements OnClickListener {

	View view;
	EditText ipt_Search;
	Button btn_Search;
	ImageView img_Search;

	/**
	 * Count of results received for the current search; setList resets it.
	 */
	int size = 0;

	ListView listview;

	private String type = "bsn";
	/**
	 * Gate for row taps, toggled by setListhied and setListShow.
	 */
	private boolean isShow = true;

	private CustomBaseAdapter search_adapter;
	private ArrayList<JSONObject> empsignup_Search = new ArrayList<JSONObject>();

	private final CustomListViewLayout customListView = new CustomListViewLayout() {

		@Override
		public View listLayout(final int position, View convertView,
				ViewGroup parent) {
			// A new row view is inflated on every call; convertView is not used.
			View listView = ViewUtility.inflateView(
					R.layout.signup_emp_list_item, getActivity());
			TextView txt_NationCode = (TextView) listView
					.findViewById(R.id.signup_emp_name);
			RelativeLayout layout = (RelativeLayout) listView
					.findViewById(R.id.signup_emp_sub);
			layout.setVisibility(View.VISIBLE);
			try {
				// Positions past the end of the list get a row with no text and no click handler.
				if (position <= empsignup_Search.size() - 1) {
					final JSONObject item = empsignup_Search.get(position);
					txt_NationCode.setText(item.getString("business_name"));
					layout.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (isShow) {
								try {
									RootEmpSignup activity = (RootEmpSignup) getActivity();
									CustomLog.d("no", item.getString("no"));
									activity.DeteailFragment(
											item.getString("no"), 2);
									CustomLog.d("실행", "되라얍");
								} catch (Exception e) {
								}
							}

						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Every drawn row closes the loading dialog, so the wait ends once the first result is
			// displayed.
			LoadingDialog.modalOffLoading();
			return listView;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.signup_emp_list, null);
		init();
		return view;
	}

	private void init() {

		ipt_Search = (EditText) view.findViewById(R.id.ipt_emp_bsn);
		btn_Search = (Button) view.findViewById(R.id.btn_emp_search);
		listview = (ListView) view.findViewById(R.id.list_emp_store);
		img_Search = (ImageView) view.findViewById(R.id.img_emp_search);
		btn_Search.setOnClickListener(this);
		CustomLog.d("Btn click112", "Click221");

	}

	@Override
	public void onClick(View v) {

		CustomLog.d("Btn click", "Click");
		if (v == btn_Search) {
			CustomLog.d("Btn click", "Click");
			KkokjeeUtil.inputKeyHide(getActivity(), ipt_Search);
			// Only the trimmed length is checked, exactly 10 characters; the characters themselves
			// are not checked here.
			if (ipt_Search.getText().toString().trim().length() == 10) {
				if (!KkokjeeUtil.networkCheck(getActivity())) {
					LoadingDialog.modalOffLoading();
					KkokjeeUtil.errToast(getActivity(),
							"네트워크 환경을 확인해주세요.");
				} else {
					img_Search.setVisibility(View.GONE);
					setList();
				}
			} else {
				KkokjeeUtil.errToast(getActivity(),
						"사업자등록번호는 10자 입니다.");
			}
		}

	}

	public void setListhied() {
		isShow = false;
	}

	public void setListShow() {
		isShow = true;
	}

	public void setList() {
		LoadingDialog.modalOnLoading(getActivity(),
				"서버에서 목록을 불러옵니다.");
		// A fresh list is assigned before the adapter is built, so rows from an earlier search are
		// not mixed in.
		empsignup_Search = new ArrayList<JSONObject>();
		// result count belongs to the current search only
		size = 0;
		search_adapter = new CustomConnectedListAdapter(customListView, false,
				getResources().getString(R.string.kkokjeeProtocol),
				ConnectAddr.getHost(getActivity()),
				ConnectAddr.getStoreSearch(getActivity()), new String[] { "q",
						ipt_Search.getText().toString().trim(), "type", type },
				new DidClickMore() {

					@Override
					public String[] changedParam(
							String[] currentPostingConditionParams) {
						return null;
					}
				}, new ConnectorObsever() {

					@Override
					public void connectionSuccess(ArrayList<JSONObject> postings) {
						CustomLog.d("jsonObjects", postings.toString());
						empsignup_Search.addAll(postings);
						// size is summed over success callbacks for this search, so the no-results
						// dialog appears only while nothing has arrived yet; a first callback with
						// 0 rows shows it, and one with 0 rows after 3 rows does not.
						size += postings.size();
						if (size == 0) {

							Builder builder = new Builder(getActivity());
							builder.setMessage("검색결과가 없습니다.")
									.setNegativeButton("예",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													dialog.dismiss();
												}
											});
							builder.create().show();
							img_Search.setVisibility(View.VISIBLE);
							LoadingDialog.modalOffLoading();
						} else {
							img_Search.setVisibility(View.GONE);
						}
					}

					@Override
					public void connectionFail() {
						LoadingDialog.modalOffLoading();
						CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(
								getActivity());

						builder.setMessage(
								"서버 접속에 실패하셨습니다.\n네트워크를 확인해주세요.")
								.setNegativeButton("예",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.dismiss();
											}
										});

						builder.create().show();
					}

				}, getActivity(), "items");

		listview.setAdapter(search_adapter);
		// A zero cache color hint with the transparent background keeps the list from drawing a
		// solid fill behind itself while scrolling.
		listview.setCacheColorHint(0);
		listview.setBackgroundColor(Color.TRANSPARENT);

	}
}
