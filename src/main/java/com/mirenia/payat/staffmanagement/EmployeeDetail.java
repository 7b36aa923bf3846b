/*
 * Shows one employee's detail screen. onCreateView reads the employee number from the fragment
 * arguments and sends a lookup request (type 302); run() then uses the result to fill the labels,
 * set the enable switch and build the device list. Every server call goes through httpCennect. It
 * picks an endpoint and parameters by request type, records the type in select and the response
 * code in stateCheck, then posts a Runnable: the fragment itself for employee requests, or a
 * per-row Runnable for a device toggle. The fields empEnable, isReady, empNo and empJson are
 * written by run() after a successful lookup and read by the button and switch listeners. Approve
 * (304) and refuse/delete (303) successes mark the hosting RootEmployee's list for reload and go
 * back.
 */
package com.mirenia.payat.staffmanagement;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirenia.adapter.CustomBaseAdapter;
import com.mirenia.adapter.CustomBaseAdapter.CustomListViewLayout;
import com.mirenia.https.AsyncHttpConnecter;
import com.mirenia.https.AsyncHttpConnecter.ConnectorObsever;
import com.mirenia.https.ConnectAddr;
import com.mirenia.payat.R;
import com.mirenia.payat.staffmanagement.view.RootGraph_Staff_View;
import com.mirenia.util.CustomLog;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.util.ViewUtility;
import com.mirenia.view.CustomDialogTypeShortButton;
import com.mirenia.view.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Runnable so it can be posted as the completion step of employee-level requests.
 */
public class EmployeeDetail extends Fragment implements OnClickListener, Runnable
{
	private TextView lbl_name;
	private TextView lbl_phone;
	private TextView lbl_login;

	private ListView list_device;

	private View view;

	private CustomBaseAdapter deviceadapter;
	private Button swt_empDetail;
	private Button btn_check;
	private Button btn_del_member;

	/**
	 * Holds the enable value to send on the next 301 request, which is the opposite of the
	 * switch's current state. A lookup with step "done" draws the switch on and sets this to "no".
	 */
	private String empEnable;
	private String empNo;
	private String step;

	private String empInfNo;
	private String accountToken;
	private String accountData;
	/**
	 * Response "code" of the latest response; "200" selects the success branch in run() and in the
	 * device Runnable.
	 */
	private String stateCheck;
	private String message = "";

	private String scrid;
	private String empName = null;
	
	/**
	 * Request type of the latest completed request, set in both callbacks so run() knows which
	 * response it is handling.
	 */
	private int select;
	
	Dialog dialog = null;
	
	/**
	 * True only when the looked-up step is "ready_to_manager_accept". The delete, check and switch
	 * controls then act as refuse and approve.
	 */
	private Boolean isReady = false;
	
	/**
	 * Device objects from the lookup, one per row. Rows edit each object's "enabled" key in place,
	 * so redraws read the current state.
	 */
	private ArrayList<JSONObject> employee_list;
	private JSONObject empJson;

	/**
	 * Called on an existing instance; it builds a fresh fragment and passes the number in that
	 * fragment's arguments under "KEY_JSON". The new fragment reads it back through getShownIndex;
	 * the assignment to this.empInfNo changes only the calling instance.
	 */
	public EmployeeDetail newInstance(String empInfNo)
	{
		EmployeeDetail f = new EmployeeDetail();

		Bundle bundle = new Bundle();
		this.empInfNo = empInfNo;
		bundle.putString("KEY_JSON", empInfNo);
		f.setArguments(bundle);
		CustomLog.d("로그", this.empInfNo);
		return f;
	}

	/**
	 * Returns the number stored by newInstance; the arguments bundle must have been set before
	 * this runs.
	 */
	public String getShownIndex()
	{
		String url = getArguments().getString("KEY_JSON");
		CustomLog.d("###", "url : " + url);
		return url;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.employee_detail_list, container, false);
		
		// Read before the lookup because httpCennect sends accountToken with every request.
		accountToken = PayAtSingleton.getInstance().getToken();
		empInfNo = getShownIndex();

		// The lookup starts before init() binds the views. This works because results reach run()
		// only through handler.post, which runs after onCreateView has returned on the same
		// thread.
		httpCennect(this, empInfNo, null, 302);

		init();

		return view;
	}

	/**
	 * Wraps employee_list in the adapter with customListView as the row builder. An empty list
	 * reveals the edetail_device text.
	 */
	private void listview()
	{
		deviceadapter = new CustomBaseAdapter(employee_list, customListView, false);
		if (employee_list.size() == 0)
		{
			TextView dvdText = (TextView) view.findViewById(R.id.edetail_device);
			dvdText.setVisibility(View.VISIBLE);
		}
		list_device.setAdapter(deviceadapter);

		// A colour value of zero is fully transparent, so the list shows the layout behind it,
		// including while scrolling.
		list_device.setCacheColorHint(0x0000000);
		list_device.setBackgroundColor(0x0000000);
	}
	
	/**
	 * One-button dialog used after any failed connection and after a lookup that returns a code
	 * other than "200".
	 */
	private void showSeverFailDialog()
	{
		CustomDialogTypeShortButton.Builder builder_second = new CustomDialogTypeShortButton.Builder(getActivity());
		builder_second.setMessage("서버 접속에 실패하셨습니다.\n네트워크를 확인해주세요.").setNegativeButton("예", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		
		builder_second.create().show();
	}

	private CustomListViewLayout customListView = new CustomListViewLayout()
	{
		public View listLayout(final int position, View convertView, ViewGroup parent)
		{
			CustomLog.d("리스트 그리기 입", "ㅇㅇ");

			DeviceCellWrapper wrapper = null;

			// New rows are inflated and given a wrapper; recycled rows reuse the wrapper that was
			// saved in their tag at the end of this method.
			if (convertView == null)
			{
				convertView = ViewUtility.inflateView(R.layout.employee_dvice, getActivity());
				wrapper = new DeviceCellWrapper(convertView);

				wrapper.dvName = (TextView) convertView.findViewById(R.id.dviceName);
				wrapper.layout = (RelativeLayout) convertView.findViewById(R.id.deviceLayout);
			}
			else
			{
				wrapper = (DeviceCellWrapper) convertView.getTag();
			}

			// Placeholder text until the device data is written below. It stays if the position is
			// past the list or a JSON field is missing.
			wrapper.dvName.setText("데이터를 불러오고 있습니다.");

			final TextView dveno = (TextView) convertView.findViewById(R.id.dveno);
			final TextView dvType = (TextView) convertView.findViewById(R.id.dvetype);
			final Button ativeBtn = (Button) convertView.findViewById(R.id.dviceState);

			// Same as position < size; guards against a row the list does not hold.
			if (position <= employee_list.size() - 1)
			{
				CustomLog.d("empList", employee_list.toString());
				list_device.setVisibility(View.VISIBLE);
				wrapper.layout.setVisibility(View.VISIBLE);

				final JSONObject device = employee_list.get(position);
				try
				{
					wrapper.dvName.setText(device.getString("name"));
					dvType.setText(device.getString("enabled"));
					dveno.setText(device.getString("no"));
					String osName = device.getString("os");

					if (osName.equals("iPhone OS") || osName.equals("ios2"))
					{
					}
					else if (osName.equals("ios"))
					{
					}

					// dvType holds the value to send, not the current state. An enabled device
					// ("yes") draws the on switch and sets dvType to "no", so a tap asks the
					// server to disable it.
					if (device.getString("enabled").equals("yes"))
					{
						ativeBtn.setBackgroundResource(R.drawable.btn_switch_on);
						dvType.setText("no");
					}
					else
					{
						ativeBtn.setBackgroundResource(R.drawable.btn_switch_off);
						dvType.setText("yes");
					}
					// The setOnClickListener call that follows makes an Android view clickable
					// again, so taps still reach the listener.
					ativeBtn.setClickable(false);

					ativeBtn.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View arg0)
						{
							// Runs on the UI thread after the 300 response. On "200" it flips the
							// switch drawing, the device's "enabled" key and dvType together; on
							// any other code it shows the server's message.
							Runnable r = new Runnable()
							{
								@Override
								public void run()
								{
									if ("200".equals(stateCheck))
									{
										if (dvType.getText().toString().equals("yes"))
										{
											ativeBtn.setBackgroundResource(R.drawable.btn_switch_on);
											try
											{
												device.remove("enabled");
												device.put("enabled", "yes");
												dvType.setText("no");
											}
											catch (JSONException e)
											{
												e.printStackTrace();
											}
										}
										else if (dvType.getText().toString().equals("no"))
										{
											ativeBtn.setBackgroundResource(R.drawable.btn_switch_off);
											try
											{
												device.remove("enabled");
												device.put("enabled", "no");
												dvType.setText("yes");
											}
											catch (JSONException e)
											{
												e.printStackTrace();
											}
										}
									}
									else if (!"200".equals(stateCheck))
									{
										CustomDialogTypeShortButton.Builder builder_second = new CustomDialogTypeShortButton.Builder(
												getActivity());
										builder_second.setMessage(message).setNegativeButton("확인", new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog, int which)
											{
												dialog.dismiss();
											}
										});
										builder_second.create().show();
									}
								}
							};
							
							// Sends the device number and the opposite of its current state as a
							// type 300 request, with r as its completion.
							httpCennect(r, dveno.getText().toString(), dvType.getText().toString(), 300);
						}
					});

				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			// Set on every call, so a recycled view always carries its wrapper.
			convertView.setTag(wrapper);
			return convertView;
		}
	};

	/**
	 * Binds the views and sets the delete and check listeners. The switch listener is set later in
	 * run(), after a successful lookup.
	 */
	private void init()
	{
		swt_empDetail = (Button) view.findViewById(R.id.swt_emp_detail);
		lbl_login = (TextView) view.findViewById(R.id.edetail_login);
		list_device = (ListView) view.findViewById(R.id.list_emdetailtrans);
		lbl_name = (TextView) view.findViewById(R.id.edetail_empname);
		lbl_phone = (TextView) view.findViewById(R.id.edetail_phone);
		btn_check = (Button)view.findViewById(R.id.btn_emp_check_profit);
		btn_del_member = (Button)view.findViewById(R.id.btn_del_member);
		
		btn_del_member.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// isReady only changes the wording to a refusal for a pending account. Both
				// branches send a 303 request, whose enable value is fixed to
				// "ready_to_be_blocked".
				if (isReady)
				{
					CustomDialogTypeShortButton.Builder builder_second = new CustomDialogTypeShortButton.Builder(getActivity());
					builder_second.setMessage("승인 거부한 계정은 자동으로 삭제처리 됩니다. 거부하시겠습니까?").setNegativeButton("취소", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					}).setPositiveButton("확인", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int arg1)
						{
							dialog.dismiss();
							httpCennect(EmployeeDetail.this, empNo, empEnable, 303);
						}
					});
					// Keeps the last confirmation dialog that was shown.
					dialog = builder_second.create();
					dialog.show();
				}
				else
				{
					CustomDialogTypeShortButton.Builder builder_second = new CustomDialogTypeShortButton.Builder(getActivity());
					builder_second.setMessage("직원 계정을 삭제합니다. 매출 정보는 삭제되지 않습니다.").setNegativeButton("취소", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					}).setPositiveButton("확인", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int arg1)
						{
							dialog.dismiss();
							httpCennect(EmployeeDetail.this, empNo, empEnable, 303);
						}
					});
					dialog = builder_second.create();
					dialog.show();
				}		
			}
		});
		
		btn_check.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// A pending account is approved with a 304 request. Otherwise the button opens
				// RootGraph_Staff_View for this employee, which needs empName from a finished
				// lookup.
				if (isReady)
				{
					CustomDialogTypeShortButton.Builder builder_second = new CustomDialogTypeShortButton.Builder(getActivity());
					builder_second.setMessage("승인한 계정은 익월 관리비 청구대상으로 추가됩니다. 승인하시겠습니까?").setNegativeButton("취소", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					}).setPositiveButton("확인", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int arg1)
						{
							dialog.dismiss();
							httpCennect(EmployeeDetail.this, empNo, empEnable, 304);
						}
					});
					dialog = builder_second.create();
					dialog.show();
				}
				else
				{
					if (empName != null)
					{
						Intent in = new Intent(getActivity(), RootGraph_Staff_View.class);
						// If that activity is already in the task, the activities above it are
						// cleared and the existing instance receives the intent instead of a new
						// one being created.
						in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						Bundle bundle = new Bundle();
						bundle.putString("no", empInfNo);
						bundle.putString("name", empName);
						bundle.putString("scrid", scrid);
						bundle.putInt("type", 1);
						in.putExtras(bundle);
						startActivity(in);
					}
					else
					{
						CustomDialogTypeShortButton.Builder builder_second = new CustomDialogTypeShortButton.Builder(getActivity());
						builder_second.setMessage("받아온 직원정보가 없습니다.\n잠시후 다시 시도해주세요.").setNegativeButton("예", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						});
						
						builder_second.create().show();
						return;
					}
				}
			}
		});
	}

	/**
	 * Starts one request of the given type and routes its result. Type 300 calls the device-status
	 * endpoint, 302 the lookup, and 301, 303 and 304 the employee-status endpoint. 303 and 304
	 * send fixed enable values, so empenabled is used only by 300 and 301. Any other type starts
	 * no request.
	 */
	private void httpCennect(final Runnable r, String empno, String empenabled, final int requestType)
	{
		// Created on the calling thread, which is the UI thread for every caller here, so a posted
		// r runs on the UI thread.
		final Handler handler = new Handler();

		if (requestType != 302)
		{
			LoadingDialog.modalOnLoading(getActivity(), "상태 변경중입니다.");
		}
		else
		{
			LoadingDialog.modalOnLoading(getActivity(), "직원정보를 받아 오고있습니다.");
		}
		ConnectorObsever conOb = new ConnectorObsever()
		{
			@Override
			public void connectionSuccess(ArrayList<JSONObject> list)
			{
				LoadingDialog.modalOffLoading();
				// A fragment detached while the request ran has no activity; returning here also
				// skips r, so no views are touched.
				if (getActivity() == null)
					return;

				// Each response object overwrites select and stateCheck, so the last object's code
				// decides what r sees. With an empty list, both keep the values from the previous
				// response.
				for (JSONObject j : list)
				{
					select = requestType;

					try
					{
						stateCheck = j.getString("code");

						if (stateCheck.equals("200"))
						{	
							// The host activity must be a RootEmployee: it is told its list needs
							// reloading and is sent back. r is still posted afterwards.
							if(requestType == 304 || requestType == 303)
							{
								RootEmployee rt = (RootEmployee) getActivity();
								rt.setList(true);
								rt.onBackCall();
							}
							
							if(requestType == 301)
							{
								((RootEmployee) getActivity()).setList(true);
							}

							//디바이스 검색
							if (requestType == 302)
							{
								//파싱
								//상세데이터
								empJson = new JSONObject(j.getString("employee"));
								//디바이스리스트						
								employee_list = new ArrayList<JSONObject>();

								// "devices" holds a JSON array string; each element becomes one
								// list row, in server order.
								JSONArray arr = new JSONArray(j.getString("devices"));

								for (int i = 0; i < arr.length(); i++)
								{
									employee_list.add(arr.getJSONObject(i));
									CustomLog.d("device", arr.getJSONObject(i).toString());
								}
							}
							
							if (requestType == 300)
							{
	
							}

							if (requestType == 301)
							{

							}
						}
						else
						{
							// message feeds the failure dialogs in run() and in the device
							// Runnable.
							accountData = j.getString("data");
							message = j.getString("message");
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				// Posted for any code, so r can also report errors.
				handler.post(r);
			}

			@Override
			public void connectionFail()
			{
				LoadingDialog.modalOffLoading();
				select = requestType;
				
				// For a failed 301 toggle, a pending account gets the approval dialog again.
				// Otherwise the switch is redrawn to match empEnable, which is unchanged: "yes"
				// means the switch was off before the tap, so it is drawn off again.
				if(requestType == 301)
				{
					if (isReady)
					{
						CustomDialogTypeShortButton.Builder builder_second = new CustomDialogTypeShortButton.Builder(getActivity());
						builder_second.setMessage("승인한 계정은 익월 관리비 청구대상으로 추가됩니다. 승인하시겠습니까?").setNegativeButton("취소", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						}).setPositiveButton("확인", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int arg1)
							{
								dialog.dismiss();
								// Draws the switch on before the 304 answer arrives.
								swt_empDetail.setBackgroundResource(R.drawable.btn_switch_on);
								httpCennect(EmployeeDetail.this, empNo, empEnable, 304);
							}
						});
						dialog = builder_second.create();
						dialog.show();
					}
					else
					{
						if(empEnable.equals("yes"))
						{
							swt_empDetail.setBackgroundResource(R.drawable.btn_switch_off);
							empEnable = "yes";
						}	
						else if(empEnable.equals("no"))
						{
							swt_empDetail.setBackgroundResource(R.drawable.btn_switch_on);
							empEnable = "no";
						}
					}
				}
				
				showSeverFailDialog();
			}
		};

		//접속 프로토콜
		String connectProtocol = getResources().getString(R.string.kkokjeeProtocol);

		AsyncHttpConnecter a = null;

		if (requestType == 301)
		{
			// The port is read as a string and parsed; a non-numeric value throws
			// NumberFormatException.
			a = new AsyncHttpConnecter(connectProtocol, ConnectAddr.getHost(getActivity()), Integer.parseInt(ConnectAddr.getkkokjeePort(getActivity())),
					ConnectAddr.getEmployeestatus(getActivity()), conOb, getActivity());
			a.startConnectExecute("no", empno, "enable", empenabled, "token", accountToken);
		}
		else if (requestType == 300)
		{
			a = new AsyncHttpConnecter(connectProtocol, ConnectAddr.getHost(getActivity()), Integer.parseInt(ConnectAddr.getkkokjeePort(getActivity())),
					ConnectAddr.getDevicestatus(getActivity()), conOb, getActivity());
			a.startConnectExecute("no", empno, "enable", empenabled, "token", accountToken);
		}
		else if (requestType == 302)
		{
			a = new AsyncHttpConnecter(connectProtocol, ConnectAddr.getHost(getActivity()), Integer.parseInt(ConnectAddr.getkkokjeePort(getActivity())),
					ConnectAddr.getEmployeelookup(getActivity()), conOb, getActivity());
			a.startConnectExecute("no", empno, "token", accountToken);
		}
		else if (requestType == 303)
		{
			a = new AsyncHttpConnecter(connectProtocol, ConnectAddr.getHost(getActivity()), Integer.parseInt(ConnectAddr.getkkokjeePort(getActivity())),
					ConnectAddr.getEmployeestatus(getActivity()), conOb, getActivity());
			// enable is fixed here, so the caller's empEnable has no effect on 303.
			a.startConnectExecute("no", empno, "token", accountToken, "enable", "ready_to_be_blocked");
		}
		else if (requestType == 304)
		{
			a = new AsyncHttpConnecter(connectProtocol, ConnectAddr.getHost(getActivity()), Integer.parseInt(ConnectAddr.getkkokjeePort(getActivity())),
					ConnectAddr.getEmployeestatus(getActivity()), conOb, getActivity());
			a.startConnectExecute("no", empno, "token", accountToken, "enable", "yes");
		}
	}

	/**
	 * Reformats a timestamp by fixed character positions: year 0–3, month 5–6, day 8–9, hour
	 * 11–12, minute 14–15 and second 17–18, each followed by a Korean unit word. The characters at
	 * 4, 7, 10, 13 and 16 are dropped whatever they are. Input shorter than 19 characters throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String getCurrentTime(String time)
	{
		return time.substring(0, 4)+"년"+time.substring(5, 7)+"월"+time.substring(8, 10)+"일"+time.substring(11, 13)+"시"
				+time.substring(14, 16)+"분"+time.substring(17, 19)+"초";
	}

	/**
	 * Left empty; every click handler in this class is an anonymous listener.
	 */
	@Override
	public void onClick(View v)
	{

	}

	/**
	 * Completion step for employee-level requests, run on the UI thread; select tells it which
	 * request answered. Successful 303 and 304 responses match neither branch, because
	 * connectionSuccess has already sent the screen back.
	 */
	public void run()
	{
		if ("200".equals(stateCheck))
		{	
			//사장님이 각각의 상태를 변화시켰을때의 경우
			if(select == 301)
			{
				// A successful toggle flips both the drawing and empEnable. For example, "yes"
				// (switch off) becomes an on switch with "no", ready to disable on the next tap.
				if(empEnable.equals("yes"))
				{
					swt_empDetail.setBackgroundResource(R.drawable.btn_switch_on);
					empEnable = "no";
				}	
				else if(empEnable.equals("no"))
				{
					swt_empDetail.setBackgroundResource(R.drawable.btn_switch_off);
					empEnable = "yes";
				}
			}
			
			//사원 정보 조회 성공
			else if(select == 302)
			{
				try
				{
					//사원 스크린네임
					scrid = empJson.getString("screen_name");
					//사원이름
					empName = empJson.getString("name");
					step = empJson.getString("step"); 
					// A pending account sets isReady and swaps the delete and check art to refuse
					// and approve.
					if(step.equals("ready_to_manager_accept"))
					{
						isReady = true;
						btn_del_member.setBackgroundResource(R.drawable.btn_refuse_member);
						btn_check.setBackgroundResource(R.drawable.btn_approve_member);
					}
					else
					{
						isReady = false;
					}
						
					lbl_name.setText(empJson.getString("name") + "(" + empJson.getString("screen_name") + ")");
					lbl_phone.setText(empJson.getString("mobile"));
					empNo = empJson.getString("no");
					// last_login goes through getCurrentTime, so it must have the 19-character
					// layout.
					lbl_login.setText(EmployeeDetail.getCurrentTime(empJson.getString("last_login")));

					// Only step "done" counts as enabled. Any other step, including the pending
					// one, draws the switch off with empEnable "yes".
					if (empJson.getString("step").equals("done"))
					{
						swt_empDetail.setBackgroundResource(R.drawable.btn_switch_on);
						empEnable = "no";
						CustomLog.d("dd", "" + empEnable);
					}
					else
					{
						swt_empDetail.setBackgroundResource(R.drawable.btn_switch_off);
						empEnable = "yes";
						CustomLog.d("dd", "" + empEnable);
					}
					//리스트 초기화
					listview();
					
					CustomLog.d("dd", "dd");
					
					// The switch gets its listener only here, so taps before a successful lookup
					// do nothing.
					swt_empDetail.setOnClickListener(new OnClickListener()
					{
						public void onClick(View v)
						{
							if (isReady)
							{
								CustomDialogTypeShortButton.Builder builder_second = new CustomDialogTypeShortButton.Builder(getActivity());
								builder_second.setMessage("승인한 계정은 익월 관리비 청구대상으로 추가됩니다. 승인하시겠습니까?").setNegativeButton("취소", new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
									}
								}).setPositiveButton("확인", new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int arg1)
									{
										dialog.dismiss();
										httpCennect(EmployeeDetail.this, empNo, empEnable, 304);
									}
								});
								dialog = builder_second.create();
								dialog.show();
							}
							else
							{
								// An ordinary toggle sends empEnable, the opposite of the current
								// state.
								httpCennect(EmployeeDetail.this, empNo, empEnable, 301);
							}
						}
					});
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
		else if(!stateCheck.equals("200"))
		{
			// A failed toggle shows the server's message after a fixed failure line; a failed
			// lookup shows the network dialog.
			if(select == 301 || select == 300)
			{
				//사장님이 각각의 상태를 변화시켰을때의 경우
				CustomDialogTypeShortButton.Builder builder_second = new CustomDialogTypeShortButton.Builder(getActivity());
				builder_second.setMessage("상태 변경에 실패하였습니다.\n"+message).setNegativeButton("예", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				
				builder_second.create().show();
			}
			
			//사원 정보 조회 실패
			if(select == 302)
			{
				showSeverFailDialog();
			}
		}
	}

	/**
	 * Holder for a row's reused views. The constructor reads nothing from base; listLayout fills
	 * the fields right after creating it.
	 */
	class DeviceCellWrapper
	{
		TextView dvName = null;
		RelativeLayout layout = null;

		public DeviceCellWrapper(View base)
		{
		}
	}
}
