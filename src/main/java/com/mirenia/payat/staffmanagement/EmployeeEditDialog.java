/*
 * Builds a modal menu that enables, disables or deletes the employees checked on the EmployeeEdit
 * screen, then sends that status change to the server. Each action button closes the menu and
 * opens a confirmation. On confirm, createConnectParams gathers the eligible employee numbers into
 * params. If there are any, httpConnect sends them with the session token; if not, failDialog
 * shows a notice. The success callback stores the response's code, data and message in Builder
 * fields, which connectRunnable then reads on the UI thread to refresh the list or show the
 * message.
 */
package com.mirenia.payat.staffmanagement;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.mirenia.https.AsyncHttpConnecter;
import com.mirenia.https.ConnectAddr;
import com.mirenia.payat.R;
import com.mirenia.util.CustomLog;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.view.CustomDialogTypeShortButton;
import com.mirenia.view.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeEditDialog extends Dialog{

	public EmployeeEditDialog(Context context, int theme) {
		super(context, theme);
	}

	public EmployeeEditDialog(Context context) {
		super(context);
	}

	/**
	 * Helper class for creating a custom dialog
	 */
	public static class Builder {
		private Context context;

		private View contentView;		
		private EmployeeEdit empedit;

		private String token;
		/**
		 * The constructor replaces this empty list with the caller's list, so the checked entries
		 * are shared with the caller rather than owned here; each entry is read for "step" and
		 * "no".
		 */
		private ArrayList<JSONObject> checkList = new ArrayList<JSONObject>();
		/**
		 * Cleared and refilled by createConnectParams before every send, then sent as
		 * params.toString(), so numbers 12 and 15 go out as "[12, 15]".
		 */
		ArrayList<String> params = new ArrayList<String>();
		/**
		 * These hold the last parsed response; accountCode stays null until a response with a
		 * "code" arrives, so "200".equals(accountCode) is then false and the error branch shows
		 * message.
		 */
		String accountCode, accountData, message = "";
		
		/**
		 * Constructor using a context for this builder, the checked employees
		 * and the <code>EmployeeEdit</code> screen to refresh
		 */
		public Builder(Context context, ArrayList<JSONObject> checkList, EmployeeEdit empedit ) {
			this.context = context;
			this.checkList = checkList;
			this.empedit = empedit;
			// The token is read once here, so a token changed after the builder is made is not
			// sent.
			this.token = PayAtSingleton.getInstance().getToken();
		}

		/**
		 * Set a custom content view that replaces the content area of the Dialog.
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Create the custom dialog
		 */
		public EmployeeEditDialog  create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// instantiate the dialog with the custom Theme
			final EmployeeEditDialog  dialog = new EmployeeEditDialog (context,
					R.style.Dialog);
			View layout = inflater.inflate(
					R.layout.employee_change_dig, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			// Each action button passes an action code into createDialog (0 enable, 1 disable, 4
			// delete), and that same code later selects both the filtered numbers and the value
			// sent to the server.
			Button btn_accounts_on = (Button) layout.findViewById(R.id.btn_accounts_on);
			btn_accounts_on.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					CustomLog.d("EmployeeEditDialog", "btn_accounts_on Click ");
					createDialog("선택한 모든 직원을 활성화합니다.", 0);
					// The confirmation is its own dialog, so dismissing this menu right after
					// showing it leaves the confirmation on screen.
					dialog.dismiss();
				}
			});
			
			Button btn_accounts_off = (Button) layout.findViewById(R.id.btn_accounts_off);
			btn_accounts_off.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					CustomLog.d("EmployeeEditDialog", "btn_accounts_off Click ");
					createDialog("선택한 모든 직원을 비활성화합니다.", 1);
					dialog.dismiss();
				}
			});
			
			Button btn_delete_accounts =  (Button) layout.findViewById(R.id.btn_delete_accounts);
			btn_delete_accounts.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					CustomLog.d("EmployeeEditDialog", "btn_delete_accounts Click ");
					createDialog("선택한 모든 직원을 삭제합니다.", 4);
					dialog.dismiss();
				}
			});

			ImageButton closeBtn = (ImageButton) layout.findViewById(R.id.payat_emp_edit_close);
			closeBtn.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			
			// An optional view from setContentView replaces whatever the layout's content area
			// holds.
			if (contentView != null) {
				((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
				((LinearLayout) layout.findViewById(R.id.content))
						.addView(contentView, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * Creating the Handler here binds it to the calling thread, the UI thread when reached
		 * from a click, so the posted runnable can touch views. The loading modal is shown before
		 * the request and hidden on both outcomes; on failure the runnable never runs, so the list
		 * is not refreshed and nothing is shown.
		 */
		protected void httpConnect(final Runnable runnable, int selete) {
			final Handler handler = new Handler();
			AsyncHttpConnecter.ConnectorObsever connectorObsever = new AsyncHttpConnecter.ConnectorObsever() {
				@Override
				public void connectionSuccess(ArrayList<JSONObject> data) {
					// If several objects arrive, the last one wins. A missing key throws after the
					// earlier assignments, so a response without "message" keeps the previous
					// message.
					for (JSONObject jsonObject : data) {
						try {
							accountCode = jsonObject.getString("code");
							accountData = jsonObject.getString("data");
							message = jsonObject.getString("message");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					LoadingDialog.modalOffLoading();
					handler.post(runnable);
				}
				@Override
				public void connectionFail() {
					LoadingDialog.modalOffLoading();
				}
			};
			LoadingDialog.modalOnLoading(context, "직원 상태를 변경중 입니다.");

			AsyncHttpConnecter new_device = new AsyncHttpConnecter(context
					.getString(R.string.kkokjeeProtocol), ConnectAddr
					.getHost(context), Integer.parseInt(ConnectAddr
					.getkkokjeePort(context)), ConnectAddr
					.getEmployeestatus(context), connectorObsever, context);
			// Code 0 sends "yes", 4 sends "ready_to_be_blocked", and any other code, in practice
			// 1, sends "no" as the value after "enable".
			if(selete == 0) {
				new_device.startConnectExecute("enable", "yes", "token", token, "no", params.toString());
			} else if (selete == 4) {
				new_device.startConnectExecute("enable", "ready_to_be_blocked", "token", token, "no", params.toString());
			} else {
				new_device.startConnectExecute("enable", "no", "token", token, "no", params.toString());
			}
		}
		
		/**
		 * Returns true only when at least one number was collected; an empty checkList returns
		 * false at once. For example, three checked entries, one with step
		 * "ready_to_manager_accept", give two numbers and true. An entry missing "step" or "no" is
		 * logged and skipped.
		 */
		private Boolean createConnectParams(int selete) {
			params.clear();
			if(checkList.size() > 0) {
				for (JSONObject jsonObject : checkList) {
					// This holds for all three codes the buttons pass; any other code would
					// collect nothing and return false.
					if(selete == 4 || selete == 1 || selete == 0){
						try {
							if (!jsonObject.getString("step").equals("ready_to_manager_accept")) {
								String no = jsonObject.getString("no");
								params.add(no);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				if(params.size() > 0) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
		
		/**
		 * Cancel only closes the confirmation. Confirm closes it, then either starts the request
		 * or shows failDialog when no checked employee qualifies.
		 */
		private void createDialog(String msg, final int selete) {
			CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(context);
			builder.setMessage(msg)
			.setNegativeButton("취소",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					}).setPositiveButton("확인",new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if(createConnectParams(selete)) {
								httpConnect(connectRunnable(), selete);
							} else {
								failDialog();
							}
						}
					});
			builder.create().show();
		}
		
		
		/**
		 * Shown when filtering left no employee number to send.
		 */
		private void failDialog() {
			CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(context);
			builder.setMessage("변경할 수 있는 직원이 없습니다.").setPositiveButton("확인", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
		

		/**
		 * The runnable reads the shared fields when it runs, after connectionSuccess has set them,
		 * not when it is created.
		 */
		private Runnable connectRunnable() {
			return new Runnable() {
				@Override
				public void run() {
					// Calling equals on the literal keeps a null code out of a
					// NullPointerException; only a success refreshes the EmployeeEdit list.
					if("200".equals(accountCode)) {
						CustomLog.d("EmployeeEditDialog", "Connect OOO  data = " + message);
						empedit.refreshList();
					} else {
						CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(context);
						builder.setMessage(message).setPositiveButton("확인", new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					}
				}
			};
		}
		
		
	}
}
