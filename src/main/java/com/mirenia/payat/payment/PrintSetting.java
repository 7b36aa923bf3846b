/*
 * Shows the printer model and printer IP stored in preferences, and lets the user clear them or
 * pick a new printer. The search button opens a dialog of choices. The first entry wipes the
 * stored printer data through PrefUtil and refreshes both labels. Any other entry opens
 * DongleSettingList with type "print" under request code 122. onActivityResult then saves the
 * returned name and IP under "printmodel" and "printip" and displays them. A result under request
 * code 121 is routed by model name into the same clear-or-pick paths.
 */
package com.mirenia.payat.payment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mirenia.navibar.FragmentNaviActivity;
import com.mirenia.payat.R;
import com.mirenia.payat.more.DongleSettingList;
import com.mirenia.util.PrefUtil;

public class PrintSetting extends FragmentNaviActivity{
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.print_setting_list);
		init();		
	}

	PrefUtil prefUtil;
	
	Button btn_print;
	TextView txt_printModel,txt_prtinIp;
	
	Handler mHandler = new Handler();
	Handler viewhandler = new Handler();
	
	private void init(){
		
		prefUtil = new PrefUtil(this);
		btn_print = (Button) findViewById(R.id.btn_print_search);
		txt_printModel = (TextView) findViewById(R.id.lbl_printModel);
		txt_prtinIp = (TextView) findViewById(R.id.lbl_printIP);
		ListView list_print = (ListView) findViewById(R.id.list_print);
		// The second argument is the placeholder text shown when nothing is stored under that key.
		txt_printModel.setText(prefUtil.getPrefData("printmodel", "선택된 모델이 없습니다."));
		txt_prtinIp.setText(prefUtil.getPrefData("printip", "선택된 프린터가 없습니다."));
		
		btn_print.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				final String[] str={"해제","SPP-R200II","SMP-M240L","SMP-M201"};
				new AlertDialog.Builder(PrintSetting.this).setItems(str, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {						
						
						// Only the first entry is treated specially; for the other models, the
						// name picked here is not passed on, and a successful 122 result replaces
						// it with the name returned by the list screen.
						printModel = str[which];
						
						if(printModel.indexOf("해제") > -1){
							// The handler was created on the UI thread, so the clear-and-refresh
							// work runs on the main thread after this click callback returns.
							viewhandler.post(new Runnable() {
								
								@Override
								public void run() {
									prefUtil.setPrintRemove();
									txt_printModel.setText(prefUtil.getPrefData("printmodel", "선택된 모델이 없습니다."));
									txt_prtinIp.setText(prefUtil.getPrefData("printip", "선택된 프린터가 없습니다."));
								}
							});
						}else{
							Intent intent2 = new Intent(PrintSetting.this,DongleSettingList.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							intent2.putExtra("type", "print");
							startActivityForResult(intent2, 122);
						}
						
					}
				}).setTitle("프린터 선택").setPositiveButton("닫기", null).create().show();
				}
		});
	}
	Thread thread;
	
	String printModel;
	
	public String[] print;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 122:
			if(resultCode == RESULT_OK){
				// Expects the result intent to carry both the "printname" and "printip" extras.
				printModel = data.getExtras().getString("printname");
				String printIp = data.getExtras().getString("printip");
				prefUtil = new PrefUtil(PrintSetting.this);
				// Both values are persisted before the labels change, so the screen shows the new
				// printer on its next start too.
				prefUtil.setPrefData("printip", printIp);
				prefUtil.setPrefData("printmodel", printModel);
				txt_printModel.setText(printModel);
				txt_prtinIp.setText(printIp);
				
			}
			
			break;
		
		
		case 121:
			if(resultCode == RESULT_OK){
				printModel = data.getExtras().getString("data");
				
				// Request 121 delivers a model name under "data". "TM-T88V", in any letter case,
				// goes to printList. A name containing the clear entry wipes the settings, and any
				// other name opens the printer list as request 122.
				if(printModel.equalsIgnoreCase("TM-T88V")){
					printList();
				}else{
					
					if(printModel.indexOf("해제") > -1){
						viewhandler.post(new Runnable() {
							
							@Override
							public void run() {
								prefUtil.setPrintRemove();
								txt_printModel.setText(prefUtil.getPrefData("printmodel", "선택된 모델이 없습니다."));
								txt_prtinIp.setText(prefUtil.getPrefData("printip", "선택된 프린터가 없습니다."));
							}
						});
					}else{
						Intent intent2 = new Intent(PrintSetting.this,DongleSettingList.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent2.putExtra("type", "print");
						startActivityForResult(intent2, 122);
					}
				}
			}
			break;

		default:
			break;
		}
	}
	
	private void printList(){
		
		
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Interrupts the thread only when one has been set and is still running; any exception
		// from interrupt is swallowed.
		if(thread != null){
			if(thread.isAlive()){
				try{
					thread.interrupt();
				}catch(Exception ex){
				}			
			}
		}
	}
	
	
	
	
	

}
