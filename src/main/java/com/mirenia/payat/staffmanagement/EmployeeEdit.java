/*
 * Shows the employee list in edit mode, with rows that have a checkbox and a status image, loaded
 * page by page from the employee-list address through CustomConnectedListAdapter. Each loaded
 * JSONObject carries a boolean "state" that the row checkbox, the select-all checkbox and the
 * edit-all button all read or write, so that field is the shared selection. The edit-all button
 * gathers the rows whose state is true and hands them, with this fragment, to EmployeeEditDialog.
 * refreshList reloads from page 1 and clears the selection. setList must run after init, because
 * it attaches the adapter to the list view that init finds.
 */
package com.mirenia.payat.staffmanagement;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirenia.adapter.CustomBaseAdapter;
import com.mirenia.adapter.CustomConnectedListAdapter;
import com.mirenia.https.AsyncHttpConnecter;
import com.mirenia.https.ConnectAddr;
import com.mirenia.payat.R;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.util.ViewUtility;
import com.mirenia.view.CustomDialogTypeShortButton;
import com.mirenia.view.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeEdit extends Fragment {

	private View view;
	private Button btn_emp_add, btn_emp_edit, btn_emp_edit_all;
	private TextView emp_title;
	private ListView employee_Lst;
	private CheckBox check_edit_all;
	private String title_Name;
	private ArrayList<JSONObject> list_employee = new ArrayList<JSONObject>();
	private String accountToken;
	/**
	 * Running total of rows received over all pages; zero after a response means the server
	 * returned no employees.
	 */
	private int size = 0;
	/**
	 * Select-all value, copied into each newly loaded row so that pages fetched later match the
	 * select-all checkbox.
	 */
	private Boolean isCheck = false;
	/**
	 * The same list object is cleared and refilled on each edit-all click and then passed to the
	 * dialog.
	 */
	private ArrayList<JSONObject> checkedList = new ArrayList<JSONObject>();

	/**
	 * Replaced by every setList call; the select-all listener notifies whichever adapter is
	 * current.
	 */
	protected CustomConnectedListAdapter adapter_employee;
	/**
	 * setList runs first, so if setChecked(false) fires the select-all listener, that listener
	 * works on the newly created row list rather than on the old rows.
	 */
	public void refreshList(){
		setList();
		isCheck = false;
		check_edit_all.setChecked(false);
		((RootEmployee) getActivity()).setList(true);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.employee_list, container, false);

		accountToken = PayAtSingleton.getInstance().getToken();

		init();

		// Needs the views and listeners from init, so it follows init.
		setList();

		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	private void init() {
		
		btn_emp_edit_all = (Button) view.findViewById(R.id.btn_emp_edit_all);
		btn_emp_edit = (Button) view.findViewById(R.id.btn_emp_edit);
		emp_title = (TextView) view.findViewById(R.id.imageView2);
		btn_emp_add = (Button) view.findViewById(R.id.btn_emp_add);

		employee_Lst = (ListView) view.findViewById(R.id.employee_list);
		check_edit_all = (CheckBox) view.findViewById(R.id.check_edit_all);
		// The select-all box and the add and edit buttons are hidden, leaving edit-all as the
		// visible action; the select-all listener still runs if the box is changed in code, as
		// refreshList does.
		check_edit_all.setVisibility(View.GONE);
		title_Name = "직원 관리";
		btn_emp_add.setVisibility(View.GONE);
		btn_emp_edit.setVisibility(View.GONE);
		btn_emp_edit_all.setVisibility(View.VISIBLE);

		check_edit_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// Rows are only changed when some are loaded; the adapter is refreshed either way
				// so the checkboxes redraw from state.
				if(list_employee.size()>0){
					isCheck = isChecked;
					for(JSONObject jo : list_employee){
						try{
							jo.put("state", isChecked);
						}catch(Exception e){

						}
					}
				}
				adapter_employee.notifyDataSetChanged();
			}	
		});
		
		btn_emp_edit_all.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cleared first so rows deselected since the last click are dropped.
				checkedList.clear();
				for(JSONObject jo : list_employee){
					try {
						// A row without a state value throws JSONException and is skipped by the
						// empty catch.
						if((Boolean) jo.get("state")){
							checkedList.add(jo);
						}
					} catch (JSONException e) {
					}
				}
				new EmployeeEditDialog.Builder(getActivity(), checkedList, EmployeeEdit.this).create().show();
			}
		});
	}
	/**
	 * Starts a fresh row list, count and adapter, so rows held by the previous adapter are
	 * dropped. The adapter asks for page 1 with 20 rows and effective=yes, and receives "items"
	 * and 20 as its last arguments.
	 */
	public void setList() {
		LoadingDialog.modalOnLoading(getActivity(), "서버에서 목록을 불러옵니다.");
		list_employee = new ArrayList<JSONObject>();
		size = 0;
		adapter_employee  = new CustomConnectedListAdapter(customListView , true, getResources().getString(R.string.kkokjeeProtocol), ConnectAddr.getHost(getActivity()), ConnectAddr.getEmployeelist(getActivity()),
			   new String[]{
			   "page", "1", "token", accountToken,"pagesize",Integer.toString(20),"effective","yes"},
			   new CustomConnectedListAdapter.DidClickMore() {		 
				   // Builds the next request from the current one: names[1] is the page number, so
				   // "1" becomes "2", and the other pairs are rebuilt with the same fixed values.
				   public String[] changedParam(String[] names) {
					   return new String[]{names[0], String.valueOf(Integer.valueOf(names[1])+1), "token", accountToken,"pagesize",Integer.toString(20),"effective","yes"};
				   } 
			   },
			   new AsyncHttpConnecter.ConnectorObsever(){
				   @Override
				   public void connectionSuccess(ArrayList<JSONObject> AlObj) {
					   // New rows take the current select-all value so they match the rows already
					   // shown.
					   if(AlObj.size() > 0){
						   for(JSONObject jo : AlObj){
							   try{
								   jo.put("state", isCheck);
							   }catch(Exception e){
							   }
						   }
					   }
					   
					   list_employee.addAll(AlObj);
					   size = size+AlObj.size();
					   
					   // With no rows, no row is bound to close the loading dialog, so it is
					   // closed here and the empty-list message is shown.
					   if(size == 0){
						   LoadingDialog.modalOffLoading();
						   TextView emp_count_view = (TextView) view.findViewById(R.id.employee_countview);
						   emp_count_view.setVisibility(View.VISIBLE);
					   }else{
						   try {
							 // The total comes from the first row's count field, e.g. count 12
							 // puts 12 in parentheses after the title.
							 String size_emp = list_employee.get(0).getString("count");
							 emp_title.setText(title_Name+" ("+size_emp+"명)");
						   } catch (JSONException e) {
							  e.printStackTrace();
						   }
					   }
				   }
				   @Override
				   public void connectionFail() {
					   LoadingDialog.modalOffLoading();
					   CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(getActivity());
						builder.setMessage("서버 접속에 실패하셨습니다.\n네트워크를 확인해주세요.")
						.setNegativeButton("예",
								new DialogInterface.OnClickListener() {
									public void onClick( DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						CustomDialogTypeShortButton alertDlg = builder.create();
				        alertDlg.show();
				   }
			   }, getActivity(),"items",20);
		
		employee_Lst.setAdapter(adapter_employee);
		employee_Lst.setCacheColorHint(0); //cacheColorHint은 리스트뷰 스크롤할때 배경색이 바뀌는걸 방지하기 위한 속성
		// Color value 0 is fully transparent, so the parent background shows behind the list.
		employee_Lst.setBackgroundColor(0);
	}
	/**
	 * Binds one row. A recycled convertView reuses the holder saved in its tag, and visibility and
	 * image are reset before the data is filled in, so nothing from the previous row remains.
	 */
	private final CustomBaseAdapter.CustomListViewLayout customListView = new CustomBaseAdapter.CustomListViewLayout() {
		@Override
		public View listLayout(final int position, View convertView,
				ViewGroup parent) {
			EmpEditWrapper wrapper;
		if(convertView==null){
		  convertView = ViewUtility.inflateView(R.layout.employee_edit_list_item, getActivity());
		  wrapper = new EmpEditWrapper(convertView);
		  wrapper.empName = (TextView) convertView.findViewById(R.id.employee_edit_name);
		  wrapper.layout = (RelativeLayout) convertView.findViewById(R.id.employee_edit_sub);
		  wrapper.emp_type = (ImageView) convertView.findViewById(R.id.emp_edit_img);
		  wrapper.loading = (RelativeLayout) convertView.findViewById(R.id.employee_edit_loading);
		  convertView.setTag(wrapper);
		}else{
		  wrapper = (EmpEditWrapper)convertView.getTag();
		  }
		  wrapper.layout.setVisibility(View.VISIBLE);
		  wrapper.loading.setVisibility(View.VISIBLE);
		  wrapper.emp_type.setImageDrawable(null);
		  final CheckBox cb = (CheckBox)convertView.findViewById(R.id.emp_edit_check);
		// Positions past the loaded rows keep the loading area visible and get no data.
		if(position<list_employee.size()){
		  try{
			  if(position <= list_employee.size()-1){
				  final JSONObject jo = list_employee.get(position);
				  
				  // The listener is replaced before setChecked below, so setting the box writes
				  // into this row's JSON and not into the row the recycled view showed before.
				  cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
					  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){	  
						  try {
							list_employee.get(position).put("state", isChecked);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					  }
				  });
				  
				  try{
					  if(jo.get("state") != null){
						  
						  if((Boolean) jo.get("state")){
							  cb.setChecked(true);
						  }else{
							  cb.setChecked(false);
						  }
					  }
				  }catch(JSONException e){
					  
				  }
				  // The label is name followed by screen_name in parentheses, e.g. name A and
				  // screen_name a01 give A(a01).
				  wrapper.empName.setText(jo.getString("name")+"("+jo.getString("screen_name")+")");
				  // suspended_by_manager shows the off image and ready_to_manager_accept the
				  // waiting-approval image; any other step shows the on image.
				  if(jo.getString("step").equals("suspended_by_manager")){
					  wrapper.emp_type.setBackgroundResource(R.drawable.img_member_off);
				  	  }else if(jo.getString("step").equals("ready_to_manager_accept")){
					  wrapper.emp_type.setBackgroundResource(R.drawable.img_member_waiting_approval);
				  	  }else{
				  		wrapper.emp_type.setBackgroundResource(R.drawable.img_member_on);
				  	  }
				  wrapper.loading.setVisibility(View.GONE);
			  }
			}catch(JSONException e){
				e.printStackTrace();
			  }
		  // The loading dialog that setList opened is closed once a row inside the loaded range is
		  // bound.
		  LoadingDialog.modalOffLoading();
		  }
		  return convertView;	
		}
	};
	// Holds the views of one list row
	class EmpEditWrapper{
		RelativeLayout loading = null;
		TextView empName = null;
		RelativeLayout layout = null;
		ImageView emp_type = null;
		
		/**
		 * The constructor ignores its argument; listLayout sets the fields after construction.
		 */
		public EmpEditWrapper(View baseRows){}
		
	}
}
