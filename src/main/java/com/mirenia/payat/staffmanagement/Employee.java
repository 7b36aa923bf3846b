/*
 * Lists staff accounts page by page from the server in one of two modes chosen by activity_type: 0
 * manages staff (add, edit, and open details through the hosting RootEmployee), any other value
 * shows a read-only list whose rows open a per-staff sales graph. onResume loads the list only
 * when the host's list flag is set and then clears it. setList builds a paging adapter whose
 * observer collects rows into list_employee, and the customListView callback binds those rows. The
 * loading dialog opened in setList is closed by an empty result, a failed request, or a bound data
 * row.
 */
package com.mirenia.payat.staffmanagement;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirenia.adapter.CustomBaseAdapter;
import com.mirenia.adapter.CustomConnectedListAdapter;
import com.mirenia.https.AsyncHttpConnecter;
import com.mirenia.https.ConnectAddr;
import com.mirenia.payat.R;
import com.mirenia.payat.staffmanagement.view.RootGraph_Staff_View;
import com.mirenia.util.CustomLog;
import com.mirenia.util.KkokjeeUtil;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.util.ViewUtility;
import com.mirenia.view.CustomDialogTypeShortButton;
import com.mirenia.view.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Employee extends Fragment{
	// Value
	private View view;
	private Button btn_emp_edit;
	private Button btn_emp_add;
	private ListView employee_Lst;
	private String accountToken;
	private String title_Name;
	/**
	 * Rows from every page received in the current load, in arrival order; listLayout reads it by
	 * position.
	 */
	private ArrayList<JSONObject> list_employee = new ArrayList<JSONObject>();
	private TextView emp_title;
	protected CustomConnectedListAdapter adapter_employee;
	private int size = 0;
	/**
	 * 0 selects the management layout and row behaviour; any other value selects the sales-view
	 * mode.
	 */
	private int activity_type = 0;
	/**
	 * Gates opening the detail fragment from a row in mode 0; listLayout sets it back to true each
	 * time it binds a data row.
	 */
	private boolean isShow = true;

	public Employee() {}

	/**
	 * The type is kept in the arguments, which the system hands back when it recreates the fragment.
	 */
	public Employee(int activity) {
		this.activity_type = activity;
		Bundle args = new Bundle();
		args.putInt("activity_type", activity);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the mode from the arguments, so a fragment the system rebuilt with the
		// no-argument constructor keeps the type it was created with.
		if (getArguments() != null) activity_type = getArguments().getInt("activity_type");
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		view= inflater.inflate(R.layout.employee_list, null);
		// Read on each view creation and sent with every page request built in setList.
		accountToken = PayAtSingleton.getInstance().getToken();

		if(activity_type == 0) init_type0();
		else init_type1();

		return view;
	}


	@Override
	public void onResume() {
		super.onResume();
		// Assumes the host is RootEmployee; its list flag tells this fragment that a reload is
		// due.
		RootEmployee parent = (RootEmployee) getActivity();

		CustomLog.d("Bool   ", parent.getList()+"");

		if(parent.getList()){
			// With no network the flag stays set, so the next onResume tries again.
			if(!KkokjeeUtil.networkCheck(getActivity())){
				LoadingDialog.modalOffLoading();
				KkokjeeUtil.errToast(getActivity(), "네트워크 환경을 확인해주세요.");
			}else{
				setList();
				// Clearing the flag keeps later resumes from reloading until the host sets it
				// again.
				parent.setList(false);	//Run set list on resume
			}
		}
	}

	/**
	 * Blocks row clicks in mode 0 until a data row is bound again or setListShow is called.
	 */
	public void setListhied(){
		isShow = false;
	}

	public void setListShow(){
		isShow = true;
	}

	private void init_type0(){
		btn_emp_edit = (Button) view.findViewById(R.id.btn_emp_edit);
		emp_title = (TextView) view.findViewById(R.id.imageView2);
		btn_emp_add = (Button) view.findViewById(R.id.btn_emp_add);
		employee_Lst = (ListView) view.findViewById(R.id.employee_list);
		title_Name = "직원 관리";

		btn_emp_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(getActivity());
				// Confirmation comes first because the message warns the account is billed from
				// the next month; only confirming opens the detail fragment with an empty id and
				// mode 1.
				builder.setMessage("직원계정 추가시 익월 관리비 청구대상으로 추가됩니다. 추가하시겠습니까?").setNegativeButton("취소", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						((RootEmployee) getActivity()).DeteailFragment("", 1);
					}
				});
				CustomDialogTypeShortButton AddNoti = builder.create();
				AddNoti.show();
			}
		});

		// Edit opens the host's detail area with the tag "editFragment" and mode 3.
		btn_emp_edit.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				((RootEmployee) getActivity()).DeteailFragment("editFragment", 3);
				CustomLog.d("실행", "되라얍");
			}
		});
	}

	private void init_type1(){
		btn_emp_edit = (Button) view.findViewById(R.id.btn_emp_edit);
		emp_title = (TextView) view.findViewById(R.id.imageView2);
		btn_emp_add = (Button) view.findViewById(R.id.btn_emp_add);
		employee_Lst = (ListView) view.findViewById(R.id.employee_list);
		title_Name = "직원 매출 조회";
		emp_title.setText("직원 매출 조회");

		// The sales view is read-only, so both action buttons are removed from the layout.
		btn_emp_add.setVisibility(View.GONE);
		btn_emp_edit.setVisibility(View.GONE);
	}

	public void setList(){
		LoadingDialog.modalOnLoading(getActivity(), "서버에서 목록을 불러옵니다.");
		// 구성원 정보 가지고 오기
		list_employee = new ArrayList<JSONObject>();
		size = 0;

		adapter_employee = new CustomConnectedListAdapter(customListView, true,
				getResources().getString(R.string.kkokjeeProtocol), ConnectAddr.getHost(getActivity()),
				ConnectAddr.getEmployeelist(getActivity()),
				new String[]{"page", "1", "token", accountToken},
				new CustomConnectedListAdapter.DidClickMore(){
					@Override
					public String[] changedParam(String[] param) {
						// For the next request the first key and the token are kept and the page
						// number rises by one, e.g. page "1" becomes "2".
						return new String[]{param[0], String.valueOf(Integer.valueOf(param[1])+1), "token", accountToken};
					}
				},
				new AsyncHttpConnecter.ConnectorObsever() {
					@Override
					public void connectionSuccess(ArrayList<JSONObject> items) {
						list_employee.addAll(items);
						// size counts items over the pages of this load. At 0 no row binds, so
						// the empty-view text is shown and the loading dialog is closed here.
						size += items.size();
						CustomLog.e("JSON EMP", items.toString());
						if(size == 0) {
							LoadingDialog.modalOffLoading();
							((TextView) view.findViewById(R.id.employee_countview)).setVisibility(View.VISIBLE);
						} else {
							try {
								// The total head count comes from the first row's count field and
								// is shown in parentheses after the title.
								String count = list_employee.get(0).getString("count");
								emp_title.setText(title_Name+" ("+count+"명)");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void connectionFail() {
						// A failed request closes the loading dialog here, since no row will bind
						// to close it.
						LoadingDialog.modalOffLoading();
						CustomDialogTypeShortButton.Builder serverFail = new CustomDialogTypeShortButton.Builder(getActivity());
						serverFail.setMessage("서버 접속에 실패하셨습니다.\n네트워크를 확인해주세요.")
						.setNegativeButton("예", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						CustomDialogTypeShortButton create = serverFail.create();
						create.show();
					}
				},
				getActivity(), "items");
		// A cache colour hint and background of 0 make the list transparent, so the layout behind
		// it shows while scrolling.
		employee_Lst.setAdapter(adapter_employee);
		employee_Lst.setCacheColorHint(0);
		employee_Lst.setBackgroundColor(0);
	}

	/**
	 * Binds one row: a recycled view keeps its ViewWrapper in its tag, so findViewById runs only
	 * when a new row is inflated.
	 */
	private final CustomBaseAdapter.CustomListViewLayout customListView = new CustomBaseAdapter.CustomListViewLayout() {

		@Override
		public View listLayout(final int position, View convertView, ViewGroup parent) {
			ViewWrapper wrapper;
			View v = convertView;
			if(v == null) {
				v = ViewUtility.inflateView(R.layout.employee_list_item, getActivity());
				wrapper = new ViewWrapper(v);
				wrapper.loading = (RelativeLayout) v.findViewById(R.id.employee_loading);
				wrapper.empName = (TextView) v.findViewById(R.id.employee_name);
				wrapper.layout = (RelativeLayout) v.findViewById(R.id.employeesub);
				wrapper.emp_type = (ImageView) v.findViewById(R.id.emp_img);
				v.setTag(wrapper);
			} else {
				wrapper = (ViewWrapper) v.getTag();
			}
			// Every call first resets the row to its loading look, because a recycled view still
			// shows the previous position's data.
			wrapper.loading.setVisibility(View.VISIBLE);
			wrapper.layout.setVisibility(View.VISIBLE);
			wrapper.empName.setText("데이터를 불러오고 있습니다.");
			wrapper.emp_type.setImageDrawable(null);
			wrapper.base = v;

			// Positions at or beyond the received rows keep the loading look, e.g. with 10 rows
			// received, position 10 shows the loading text.
			if(position < list_employee.size()) {
				try {
					if(position<=list_employee.size()-1) {
						final JSONObject item = list_employee.get(position);
						wrapper.empName.setText(item.getString("name")+"("+item.getString("screen_name")+")");
						
						isShow = true;
						
						// The step field picks the status icon: suspended, waiting for approval,
						// or active for any other value.
						if(item.getString("step").equals("suspended_by_manager")){
							wrapper.emp_type.setBackgroundResource(R.drawable.img_member_off);
						}else if (item.getString("step").equals("ready_to_manager_accept")){
							wrapper.emp_type.setBackgroundResource(R.drawable.img_member_waiting_approval);
						}else{
							wrapper.emp_type.setBackgroundResource(R.drawable.img_member_on);
						}
						

						wrapper.loading.setVisibility(View.GONE);

						wrapper.layout.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// In mode 0 a tap opens the detail fragment for the row's "no"
								// when isShow allows it; in the sales mode it opens the staff
								// graph with no, name, screen name and type 1, clearing any
								// activities above an existing instance.
								if(activity_type == 0){
									if(isShow){
										RootEmployee parent = (RootEmployee) getActivity();
										try {
											CustomLog.d("no", item.getString("no"));
											parent.DeteailFragment(item.getString("no"), 0);
										} catch (JSONException e) {
											e.printStackTrace();
										}
										CustomLog.d("실행", "되라얍");
									}
								} else {
									Intent intent = new Intent(getActivity(), RootGraph_Staff_View.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
									Bundle extra = new Bundle();
									try {
										extra.putString("no", item.getString("no"));
										extra.putString("name", item.getString("name"));
										extra.putString("scrid", item.getString("screen_name"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									extra.putInt("type", 1);
									intent.putExtras(extra);
									startActivity(intent);
								}
								
								
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs for every bound data row, so the loading dialog closes once data is on
				// screen.
				LoadingDialog.modalOffLoading();
			}
			return v;
		}
	};

	/**
	 * Holds the child views of one row so a recycled row can be rebound without lookups; the
	 * constructor ignores its argument and listLayout sets base itself.
	 */
	class ViewWrapper {
		View base;
		RelativeLayout loading = null;
		TextView empName = null;
		RelativeLayout layout = null;
		ImageView emp_type = null;

		public ViewWrapper(View base) {}
	}
}
