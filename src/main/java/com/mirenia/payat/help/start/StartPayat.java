/*
 * Runs a card-swipe practice screen. A magnetic-stripe reader reports each swipe through the
 * MSRHardwareObserver callbacks, and onMSRRead sorts it into a success or a failure. It then
 * updates the on-screen counters, streak messages and success percentage, and saves running totals
 * through setData into PrefUtil. The reader is set up in onResume and released in onPause.
 * hasDevice is set by onMSRConnected and cleared by onMSRDisconnected, and it decides whether
 * failures are counted at all. The score button reads the saved totals back into ViewScoreDialog,
 * whose negative button clears them.
 */
package com.mirenia.payat.help.start;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirenia.kkokjee.MSRHardware;
import com.mirenia.kkokjee.MSRHardwareObserver;
import com.mirenia.payat.R;
import com.mirenia.util.CustomLog;
import com.mirenia.util.KkokjeeUtil;
import com.mirenia.util.MSRTracker;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.util.PrefUtil;
import com.mirenia.util.SimpleCrypto;
import com.mirenia.util.VaccineUtil;
import com.mirenia.view.CustomDialogTypeShortButton;
import com.mirenia.view.LoadingDialog;

public class StartPayat extends FragmentActivity implements View.OnClickListener, MSRHardwareObserver{
	private String TAG = "StartPayat";
	private TextView message_txt,count_txt, fail_count_txt, success_count_txt, percent_number_txt;
	private Button btn_view_score,btn_complete;
	private ImageView animation_payat_img, animation_card_img;
    private Animation amimation_set_payat,animation_payat, animation_card,animation_payat_reverse,animation_card_reverse;
    
    private PrefUtil prefUtil = null;
    
    protected MSRHardware msrReader = null;				//리더기 관련된 클래스
    private MSRTracker tracker = null;
    
	/**
	 * True between onMSRConnected and onMSRDisconnected; while false, failed reads and the
	 * percentage update are skipped.
	 */
	protected boolean hasDevice = false;
	protected boolean isPage = true;
	protected boolean pageState = true;
    
	private int count = 0;							//결제 횟수
	private int success_count = 0;					//성공횟수
	private int fail_count = 0;						//실패횟수
	
	/**
	 * Current run of consecutive successes; set back to 0 on each counted failure.
	 */
	private int success_combo = 0;
	/**
	 * Current run of consecutive failures; set back to 0 on each success.
	 */
	private int fail_combo = 0;
	
	/**
	 * Kept only in memory for this activity, while the saved best streak lives under the
	 * success_combo preference key.
	 */
	private int success_current_combo = 0;			//최고 연속성공횟수
	private int fail_current_combo = 0;				//최고 연속실패횟수
	
	private float percentage = 0;					//성공 퍼센트
	private String percentage_str = "";				//성공 퍼센트 문자열
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.start_payat);

		prefUtil = new PrefUtil(this);
		PayAtSingleton.getInstance();
		// The activity registers itself as the observer, so the reader callbacks below drive all
		// scoring.
		msrReader = new MSRHardware(this);
		msrReader.addObserver(this);
		tracker = MSRTracker.getInstance(this);
		tracker.checkDevice(true);
		
		animation_payat_img = (ImageView)findViewById(R.id.animation_payat_img);
		animation_card_img = (ImageView)findViewById(R.id.animation_card_img);
		percent_number_txt = (TextView)findViewById(R.id.percent_number_txt);
		count_txt = (TextView)findViewById(R.id.count_txt);
		success_count_txt = (TextView)findViewById(R.id.success_count_txt);
		fail_count_txt = (TextView)findViewById(R.id.fail_count_txt);
		message_txt = (TextView)findViewById(R.id.message_txt);
		btn_view_score = (Button)findViewById(R.id.btn_view_score);
		btn_complete = (Button)findViewById(R.id.btn_complete);
		
		amimation_set_payat = AnimationUtils.loadAnimation(this,R.anim.set_payat);
   	 	animation_payat = AnimationUtils.loadAnimation(this,R.anim.kkokjeemove);
   	 	animation_card = AnimationUtils.loadAnimation(this,R.anim.cardmove);
   	 	animation_payat_reverse = AnimationUtils.loadAnimation(this,R.anim.kkokjee_reverse);
   	 	animation_card_reverse = AnimationUtils.loadAnimation(this,R.anim.card_reverse);
   	 	
   	 	btn_view_score.setOnClickListener(this);
   	 	btn_complete.setOnClickListener(this);
   	 	
   	 	// Plays the intro animation before any reader connects; onMSRConnected later starts the
   	 	// move animations.
   	 	animation_payat_img.startAnimation(amimation_set_payat);
    }	
	
	@Override
	protected void onResume(){
		super.onResume();
		
		VaccineUtil.rootingCheck(this);
		
		// Sets up the reader each time the screen returns, and onPause releases it, so swipes are
		// only received while the activity is resumed.
		msrReader.setupHardware();
	}
	
	@Override
	protected void onPause(){
        msrReader.releaseHardware();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Only a connected session clears its flags and drops the reader reference; the
		// application cache is cleared either way.
		if(hasDevice){
			pageState = false;
			hasDevice = false;
			msrReader = null;
		}
		
		KkokjeeUtil.clearApplicationCache(this, null);
        System.gc();
	}	
	
    public void startPayatAnimation(){
		
		animation_payat_img.startAnimation(animation_payat);
		
	    animation_payat.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
			}
		});
    }
	
    public void startCardAnimation(){
		animation_card_img.setVisibility(View.VISIBLE);
		animation_card_img.startAnimation(animation_card);

    }	
	
	@Override
	public void onClick(View v) {
		if(v == btn_view_score){
			// Saved totals exist only once a read has been counted, so an empty count key means
			// there is no history and an all-zero dialog is shown instead.
			if(!prefUtil.getPrefData("count", "").equals("")){
				String count = prefUtil.getPrefData("count", "");
				String success_count = prefUtil.getPrefData("success_count", "");
				String fail_count = prefUtil.getPrefData("fail_count", "");
				CustomLog.i(TAG, "success_count: " + success_count + "      fail_count:" + fail_count);
				
				// A session with only failures has no success_count key yet, and treating it as 0
				// keeps parseFloat from throwing. Example: count "4" with success "3" gives 75.0,
				// shown as "75.0".
				if(success_count.equals("")) success_count = "0";
				String next_percentage_str = String.format("%.1f", ((Float.parseFloat(success_count)/ Float.parseFloat(count)) * 100));
				
				// Only the two whole-number extremes drop the decimal, so "100.0" shows as "100"
				// and "0.0" as "0".
				if(next_percentage_str.equals("100.0")){
					next_percentage_str = "100";
				}else if(next_percentage_str.equals("0.0")){
					next_percentage_str = "0";
				}
				
				String success_combo = prefUtil.getPrefData("success_combo", "");
				String fail_combo = prefUtil.getPrefData("fail_combo", "");
				CustomLog.i(TAG, "success_current_combo onClick: " + success_current_combo);
				// Best streaks come from preferences, kept across sessions until reset, while the
				// current-best streaks come from this activity's fields.
				ViewScoreDialog(count,success_count,fail_count,next_percentage_str,success_combo,String.valueOf(success_current_combo),fail_combo,String.valueOf(fail_current_combo)).show();
				prefUtil.setPrefData("key_practice", "Finish");
				
			}else{
				ViewScoreDialog("0","0","0","0","0","0","0","0").show();
			}
		
			
			
		}else if(v == btn_complete){
			System.gc();
			prefUtil.setPrefData("key_practice", "Finish");
			finish();
			hasDevice = false;
			
		}

	}
	
	/**
	 * For the two combo keys, total is stored only when nothing is stored yet or it beats the
	 * stored value, so the preference keeps the highest streak. For any other key, total is
	 * ignored: the stored number is read and raised by one, or set to 1 when empty. Example: a
	 * stored success_count of "4" becomes "5" whatever total is passed.
	 */
	public void setData(String key,int total){

		if(key.equals("success_combo")){
			if(!prefUtil.getPrefData(key, "").equals("")){
				if(total >Integer.parseInt(prefUtil.getPrefData(key, ""))){
					prefUtil.setPrefData(key, total+"");
				}
			}else{
				prefUtil.setPrefData(key, total+"");
			}
		}else if(key.equals("fail_combo")){
			if(!prefUtil.getPrefData(key, "").equals("")){
				if(total >Integer.parseInt(prefUtil.getPrefData(key, ""))){
					prefUtil.setPrefData(key, total+"");
				}
			}else{
				prefUtil.setPrefData(key, total+"");
			}
		}else{
			if(!prefUtil.getPrefData(key, "").equals("")){
				total = Integer.parseInt(prefUtil.getPrefData(key, ""));
				total++;
				prefUtil.setPrefData(key, total+"");
			}else{
				prefUtil.setPrefData(key, 1+"");
			}
		}
		
	}	
	
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		// Only id 200 builds a dialog; any other id returns null.
		switch (id) {
		case 200:
			CustomDialogTypeShortButton.Builder packer = new CustomDialogTypeShortButton.Builder(this);
			packer.setMessage("적당한 속도로 일직선으로 긁어주세요.")
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog = packer.create();
			
			break;
		}

		return dialog;
	}
	
    /**
     * Passes the eight display strings straight to the Builder; the positive button only
     * dismisses.
     */
    private Dialog ViewScoreDialog(String count,String success_count,String fail_count,String next_percentage_str,String success_combo,String success_current_combo,String fail_combo,String fail_current_combo) { 
    	Dialog dialog = new ViewScoreDialog.Builder(this)
        .setData(count,success_count,fail_count,next_percentage_str,success_combo,success_current_combo,fail_combo,fail_current_combo)
        .setPositiveButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.setNegativeButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Reset acts only when totals are stored. It blanks every saved total and best
				// streak, then reopens an all-zero dialog. The in-memory counters are left as they
				// are.
				if(!prefUtil.getPrefData("count", "").equals("")){
					
					prefUtil.setPrefData("count", "");
					prefUtil.setPrefData("success_count", "");
					prefUtil.setPrefData("fail_count", "");
					prefUtil.setPrefData("success_combo", "");
					prefUtil.setPrefData("fail_combo", "");	
					ViewScoreDialog("0","0","0","0","0","0","0","0").show();			
				}
			}
		}).create();
	
		return dialog;
	}	

	@Override
	public void onMSRRead(String data, String key) {
		CustomLog.i(TAG, "onMSRRead");
		
		try {
			// A read counts as a success only when the raw data is longer than 13 characters and,
			// once decrypted by SimpleCrypto using getLoginTime() and trimmed, contains an '='.
			// The length check runs first, so the empty data sent by onMSRFailed never reaches
			// decrypt.
			if(data.length() > 13 && SimpleCrypto.decrypt(SimpleCrypto.getLoginTime(), data).trim().matches(".*=.*")){
	            	
	            	success_count++;
	        		count++;
	        		
	        		// Extends the success run and raises the session best when the run passes it;
	        		// the failure run starts over.
	        		success_combo++;
	        		if(success_combo > success_current_combo){
	        			success_current_combo = success_combo;
	        		}
	        		
	        		fail_combo = 0;
	        		
	        		
	        		success_count_txt.setText(""+success_count);
	        		// Saves the session-best streak, kept only if it beats the stored best, and
	        		// adds one to the stored success total.
	        		setData("success_combo", success_current_combo);
	        		setData("success_count", success_count);
	        		
	        		
	            	message_txt.setTextColor(getResources().getColor(R.color.blue_none));
	            	message_txt.setText(success_combo + " combo!");
	        		
	            	// The milestone texts replace the "N combo!" message at a run of exactly 5 or
	            	// 10; other lengths keep the combo text.
	            	if(success_combo == 5){
	            		message_txt.setTextColor(Color.parseColor("#008000"));
		            	message_txt.setText("결제할 만하네요.");
	            	}
	            	else if(success_combo == 10){
	            		message_txt.setTextColor(getResources().getColor(R.color.blue_none));
		            	message_txt.setText("당신은 페이앳의 달인!");
	            	}
	            	
	            	tracker.incrSuccess();
	            	tracker.checkDevice(false);
					// Calls setupHardware again after a success; the failure branch does not.
					msrReader.setupHardware();
	            	
	            }
	            else {
	            	// Failures count only while a reader is connected, so a failed read after
	            	// disconnection leaves every counter unchanged.
	            	if(hasDevice){
	            		data = null;
	            		
	            		fail_count++;
	            		count++;
	            		fail_combo++;
	            		if(fail_combo > fail_current_combo){
	            			fail_current_combo = fail_combo;
	            		}
	            		
	            		success_combo = 0;
	            		
	            		fail_count_txt.setText(""+fail_count);
	            		setData("fail_combo", fail_current_combo);
	            		setData("fail_count", fail_count);
	            		
	            		message_txt.setTextColor(Color.RED);
	            		message_txt.setText(fail_combo + " combo!");
	            		
	            		// Milestone texts at failure runs of exactly 3 and 5 override the combo
	            		// message.
	            		if(fail_combo == 3){
	            			message_txt.setTextColor(Color.parseColor("#FF8C00"));
		            		message_txt.setText("조금만 더 힘내보세요.");
	            		}
	            		else if(fail_combo == 5){
	            			message_txt.setTextColor(Color.RED);
		            		message_txt.setText("연습이 더 필요합니다!");
	            		}
	            		
	            		tracker.incrError();
	            		tracker.checkDevice(false);
	            	}    		
	            }
	            
	            // Both branches raise count when hasDevice is true, so count is at least 1 here.
	            // Example: 2 successes in 3 reads gives 66.666..., formatted as "66.7".
	            if(hasDevice){
		        	percentage = ((float)success_count / (float)count) * 100;
		        	percentage_str = String.format("%.1f",percentage);
					
					if(percentage_str.equals("100.0")){
						percentage_str = "100";
					}else if(percentage_str.equals("0.0")){
						percentage_str = "0";
					}
					
					count_txt.setText(""+count);
		        	percent_number_txt.setText(percentage_str);
					
					CustomLog.i(TAG, "count: " + count);
					CustomLog.i(TAG, "success_count: " + success_count);
					CustomLog.i(TAG, "fail_count: " + fail_count);
	
					// Adds one to the stored total; the count argument itself is not stored, as
					// setData shows.
					setData("count",  count);
	            }   
		} catch (Exception e) {
			e.printStackTrace();
			StackTraceElement[] arr = e.getStackTrace();
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < arr.length; i++) {
				StackTraceElement element = arr[i];
				buffer.append(element.getFileName() + " LINE : "
						+ element.getLineNumber() + "\n");
			}
			
			try {
				// 메일로 보내기
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] { "developer@mail.example",
								"support@mail.example" });
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						"[에러]암호화 관련 .. : " + Build.MODEL + " / "
								+ Build.VERSION.SDK);
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						buffer.toString());
				startActivity(Intent.createChooser(emailIntent, "이메일로 보내기"));
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		
	}

	@Override
	public void onMSRDisconnected() {
		CustomLog.i(TAG, "onMSRDisconnected");
		
		try {
			// Dismisses any loading modal, asks for the reader to be plugged in and plays both
			// reverse animations. Exceptions are swallowed so that hasDevice is still cleared
			// below.
			LoadingDialog.modalOffLoading();
			
			message_txt.setText("리더기를 꽂아주세요.");
			
			animation_card_img.startAnimation(animation_card_reverse);
			animation_payat_img.startAnimation(animation_payat_reverse);
			
			animation_card_reverse.setAnimationListener( new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
	
					
				}
			});
			
		} catch (Exception e) {
		}
		
		hasDevice = false;
	
	}

	@Override
	public void onMSRTimeout() {
		CustomLog.i(TAG, "onMSRTimeout");
	}

	@Override
	public void onMSRFailed(int errorCode) {
		CustomLog.i(TAG, "onMSRFailed");
		
		// Sends a failed read through onMSRRead with empty data, which fails the length check and
		// counts as a failure if a reader is connected.
		onMSRRead("", "");
	}

	@Override
	public void onMSRreadDataStart() {
		CustomLog.i(TAG, "onMSRreadDataStart");
	}

	@Override
	public void onMSRConnected() {
		CustomLog.i(TAG, "onMSRConnected");
		
		LoadingDialog.modalOffLoading();
		
		// The intro animations and start prompt play only when moving from disconnected to
		// connected; repeated connect callbacks just keep hasDevice true.
		if(!hasDevice){
			startPayatAnimation();
			startCardAnimation();
			message_txt.setText("자, 연습을 시작해 봅시다!");
		}
		hasDevice = true;
	}
	


}
