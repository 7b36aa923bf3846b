/*
 * Holds account and settings data from a login response in static fields and copies it into
 * preferences and the PayAtSingleton. setPrefContext must run first, because getPrefData and
 * setPrefData both write through the shared PrefUtil. getPrefData parses the JSON and gives some
 * optional keys defaults. A missing required key throws a JSONException that is caught only once
 * at the end, so no assignment after it runs. setPrefData then pushes the static fields into
 * PayAtSingleton, flags logo URL changes, and resets practice counters when a different account
 * number logs in.
 */
package com.mirenia.payat.login;

import android.app.Activity;
import android.util.Log;

import com.mirenia.util.CustomLog;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.util.PrefUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class APILoginUtil {
	 /**
	  * Filled from revision.android and also saved under the "version" preference.
	  */
	 private static String appVersion;
	 
	 //변경된 URL
	 private static String icon_logo_url = "";
	 private static String main_logo_url = "";
	 
	 private static String  accountStep;
	 private static String  accountNo;
	 private static String  accountGroupNo;
	 
	 private static String  vaild_cancel_days;
	 private static String  cash_enable_message;
	 private static String  cash_disable_message;
	 private static String  cash_receipt_normal;
	 private static String  cash_receipt_tax;
	 /**
	  * These defaults match the ones getPrefData applies when the key is absent: key-in "no",
	  * input "yes".
	  */
	 private static String  enable_keyin = "no"; //키인 활성 비활성 값
	 private static String  enable_input = "yes"; 
	 
	 private static String  accountUserType;
	 private static String  pg_AccountName;
	 private static String  pg_AccountStatus;
	 private static String  accountScreenName;
	 private static String  accountName;
	 private static String  accountBusinessName;
	  private static String ui_type;
	 private static String  accountPhonId;
	 private static String  business_type;
	 private static String  force_receipt;
	 private static String  enable_cancel;
	 private static String  max_installment ;
	 private static String  prop_comment_hint ;
	 private static String  prop_force_comment ;
	 /**
	  * True only when the response's device_checked value is exactly the string "true"; any other
	  * value or a missing key gives false.
	  */
	 private static boolean device_checked;
	 private static String  accountEmail;
	 private static String  accountBsn;
	 private static String  accountCEOName;
	 private static String  accountPhone;
	 private static String  accountSubType;
	 private static String  service_type;
	 private static String  dongle;
	 /**
	  * Shared by both static methods and null until setPrefContext runs.
	  */
	 private static PrefUtil prefUtil;
	 private static String  receipt_store_name;
	 private static String  receipt_ceo_name;
	 private static String  receipt_bsn;
	 private static String  receipt_tel;
	 private static String  receipt_address;
	 private static String  enable_manage_store_item;
	 private static String  option_default_vat;
	 private static String  enable_cash;

	 
	 public static void setPrefContext(Activity activity){
		 // Each call builds a new PrefUtil, replacing the one from any earlier call.
		 prefUtil = new PrefUtil(activity);
	 }
	 
	 public static void getPrefData(JSONObject json){
        try {
            CustomLog.d("sub json   ",json.toString());

            // revision is a JSON object stored as a string, so it is parsed separately; if it is
            // missing or malformed, the outer catch skips every assignment below.
            JSONObject params = new JSONObject(json.getString("revision"));
            
            //현금영수증 사용 가능 문구
            try {
                // Each cash message is optional: a failed lookup leaves the field as it was from
                // an earlier call or null, and setPrefData skips null ones.
                cash_enable_message = json.getString("cash_enable_message");
            }catch(Exception e){};
            //현금영수증 사용 불가능 문구
            try {
               cash_disable_message = json.getString("cash_disable_message");
            }catch(Exception e){};
            //현금영수증 소득공제 문구
            try {
              cash_receipt_normal = json.getString("cash_receipt_normal");
            }catch(Exception e){};
            //현금영수증 지출증빙 문구
            try {
              cash_receipt_tax = json.getString("cash_receipt_tax");
            }catch(Exception e){};
            
            //키인 막기 위한 값
           try {
        	   // Absent keys reset to the defaults rather than keeping a value from an earlier
        	   // login.
        	   if(json.has("enable_keyin")){
        		     enable_keyin = json.getString("enable_keyin");   
        	   }else{
        		   enable_keyin = "no";
        	   }
        	   if(json.has("enable_input")){
        		   enable_input = json.getString("enable_input");
        	   }else{
        		   enable_input = "yes";
        	   }
           }catch(Exception e){};
           //service_type
           try {
              service_type = json.getString("service_type");
            }catch(Exception e){e.printStackTrace();};
	    	
	    	// Assigns appVersion and stores it under "version" in one step.
	    	prefUtil.setPrefData("version", appVersion = params.getString("android"));
            // From here the keys are read without their own catch: the first missing one jumps to
            // the outer catch, so none of the later fields or preferences are written for this
            // response.
            accountNo = json.getString("no");
            accountUserType = json.getString("user_type");
            accountSubType = json.getString("sub_type");
            business_type = json.getString("business_type");
            pg_AccountName = json.getString("pg_account_name");
            pg_AccountStatus = json.getString("pg_account_status");
            accountGroupNo = json.getString("group_no");
            accountScreenName = json.getString("screen_name");
            accountName = json.getString("name");

            accountStep = json.getString("step");
            ui_type = json.getString("ui_type");
            force_receipt = json.getString("force_receipt");
            enable_cancel = json.getString("enable_cancel");
            // dongle is optional and becomes an empty string when absent, so setPrefData never
            // stores null for it.
            if(json.has("dongle")){
                dongle = json.getString("dongle");
            }else{
            	Log.e("LoginDate", "Dongle Type null");
                dongle = "";
            }
                
	    	try {
				// json.get throws for a missing key rather than returning null, so a missing
				// months lands in the catch and stores an empty string.
				if(json.get("months")!=null){
					json.getString("months");
					prefUtil.setPrefData("months", json.getString("months"));
					CustomLog.d("MONTHS : "+json.getString("months"));
				}
			} catch (Exception e) {
				prefUtil.setPrefData("months", "");
			}

	    	max_installment = json.getString("max_installment");
            main_logo_url = json.getString("main_logo_url");
            icon_logo_url = json.getString("icon_logo_url");
            prop_force_comment = json.getString("prop_force_comment");
	    	prop_comment_hint = json.getString("prop_comment_hint");
            vaild_cancel_days = json.getString("vaild_cancel_days");
            receipt_store_name = json.getString("receipt_store_name");
            receipt_ceo_name = json.getString("receipt_ceo_name");
            receipt_bsn = json.getString("receipt_bsn");
            receipt_tel = json.getString("receipt_tel");
            receipt_address = json.getString("receipt_address");
            enable_manage_store_item = json.getString("enable_manage_store_item");
            enable_cash = json.getString("enable_cash");
            option_default_vat = json.getString("option_default_vat");

	    	try {
                if(json.getString("device_checked").equals("true")){
                    device_checked = true;
                }else{
                    device_checked = false;
                }
            }catch(Exception e){
                device_checked = false;
            }
    		
    		try {
                accountEmail = json.getString("email");
            }catch(Exception e){
                e.printStackTrace();
            }
    		try {
                accountCEOName = json.getString("ceo_name");
            }catch(Exception e){
                e.printStackTrace();
            }
    		try {
                accountBsn = json.getString("bsn");
            }catch(Exception e){
                e.printStackTrace();
            }
    		try {
                accountPhone = json.getString("phone");
            }catch(Exception e){
            }

            // getString either returns a value or throws, so a missing van_company or van_tid ends
            // parsing here through the outer catch.
            if(json.getString("van_company") != null){
                prefUtil.setPrefData("van_company",json.getString("van_company"));
            }

            if(json.getString("van_tid") != null){
                prefUtil.setPrefData("van_tid",json.getString("van_tid"));
            }

            // Absent optional keys store a default, so values saved for an earlier account are
            // overwritten rather than kept.
            if(json.has("mobile")){
                prefUtil.setPrefData("mobile",json.getString("mobile"));
            }else{
                prefUtil.setPrefData("mobile","");
            }

            if(json.has("enable_switch_account")){
                prefUtil.setPrefData("enable_switch_account",json.getString("enable_switch_account"));
            }else{
                prefUtil.setPrefData("enable_switch_account","no");
            }
            if(json.has("force_sms_to_seller")){
                prefUtil.setPrefData("force_sms_to_seller",json.getString("force_sms_to_seller"));
            }else{
                prefUtil.setPrefData("force_sms_to_seller","no");
            }   
            
            if(json.has("broadcast_asap")){
                prefUtil.setPrefData("broadcast_asap",json.getString("broadcast_asap"));
            }else{
                prefUtil.setPrefData("broadcast_asap","no");
            }
            
            if(json.has("prop_comment_length")){
                prefUtil.setPrefData("prop_comment_length",json.getString("prop_comment_length"));
            }else{
                prefUtil.setPrefData("prop_comment_length","0");
            }
    		
    		// Defaults to "false", is replaced by the raw device_checked string when present, and
    		// is saved under key_model_checked below.
    		String keyModelChecked = "false";
    		try {
	    		if(json.get("audio_mode") != null){
					String audioMode = json.getString("audio_mode");
					prefUtil.setPrefData("audio_mode",audioMode);
	        	
	        	}
	    		if(json.getString("device_checked") != null){
	    			keyModelChecked = json.getString("device_checked");
	    		}
    		}catch (Exception e) {
            }
    		
	    	// 사업자정보 저장
	    	String bsn = "", addr = ""	, ceo = "" , phone = "";
	    	// Business details are saved under the shorter preference names bsn, addr, ceo and
	    	// phone; only phone is checked with has before reading, so phone alone falls back to a
	    	// single space when absent.
	    	if(json.getString("bsn") != null){
	    		bsn = json.getString("bsn");
	    	}else{
	    		bsn = " ";
	    	}
	    	 
	    	if(json.getString("address") != null){
	    		addr = json.getString("address");
	    	}else{
	    		addr = " ";
	    	}
	    	 
	    	if(json.getString("ceo_name") != null){
	    		ceo = json.getString("ceo_name");
	    	}else{
	    		ceo = " ";
	    	}
	    	 
	    	if(json.has("phone") && json.getString("phone") != null){
	    		phone = json.getString("phone");
	    	}else{
	    		phone = " ";
	    	}
	    	 
	    	prefUtil.setPrefData("bsn", bsn);
	    	prefUtil.setPrefData("addr", addr);
	    	prefUtil.setPrefData("ceo", ceo);
	    	prefUtil.setPrefData("phone", phone);
	    	prefUtil.setPrefData("key_model_checked", keyModelChecked);
	    	 
	    	// A present but blank name, such as "  ", becomes a single space; any other present
	    	// value is stored as given.
	    	if(json.has("business_name") && json.getString("business_name").trim().length() == 0){
	    		accountBusinessName = " ";
	    	}else{
	    		accountBusinessName = json.getString("business_name");
	    	}

        } catch (JSONException e) {
	    // Only JSONException is caught; fields assigned before the failure keep their new values.
	    e.printStackTrace();
	}
    }
	
	

	/**
	 * 설정값 저장
	 */
	public static void setPrefData() {
		
		// Reads the static fields that getPrefData filled, so it must run after it; fields that
		// getPrefData never reached are passed on as they were.
		PayAtSingleton prefs = PayAtSingleton.getInstance();
		// Only these optional values are guarded against null; the rest are passed to the
		// singleton as they are.
		if(cash_disable_message != null){
			prefs.setCash_disable_message(cash_disable_message);
		}
		if(cash_enable_message != null){
			prefs.setCash_enable_message(cash_enable_message);
		}
		if(cash_receipt_normal != null){
			prefs.setCash_receipt_nomal(cash_receipt_normal);
		}
		if(cash_receipt_tax != null){
			prefs.setCash_receipt_tax(cash_receipt_tax);
		}
		// 키인 방지 셋팅
		if(enable_input != null){
			prefs.setEnable_input(enable_input);
		}
		if(enable_keyin != null){
			prefs.setEnable_keyin(enable_keyin);
		}
		if(service_type != null){
			prefs.setService_type(service_type);
		}
		
        prefs.setPg_account_name(pg_AccountName);
        prefs.setPg_account_status(pg_AccountStatus);
		prefs.setStep(accountStep);
        prefs.setUserType(accountUserType);
        prefs.setBusinessType(business_type);
        prefs.setNo(accountNo);
        prefs.setSubType(accountSubType);
        prefs.setGroupNo(accountGroupNo);
        prefs.setName(accountName);
        prefs.setBusinessName(accountBusinessName);
        prefs.setUiType(ui_type);
        prefs.setForceReceipt(force_receipt);
        prefs.setEnableCancel(enable_cancel);
        prefUtil.setPrefData("dongle", dongle);
	      
        prefs.setMaxInstallment(max_installment);
	      prefs.setPropForceComment(prop_force_comment);
	      prefs.setPropCommentHint(prop_comment_hint);
	      prefs.setDeviceChecked(device_checked);
	      prefs.setVaild_cancel_days(vaild_cancel_days);
	      
	      prefs.setEmail(accountEmail);
	      prefs.setBsn(accountBsn);
	      prefs.setCeoName(accountCEOName);
	      if(accountPhonId != null){
	    	  prefs.setUUID(accountPhonId);
	      }
	      
	      prefs.setReceiptStoreName(receipt_store_name);
          prefs.setReceiptCeoName(receipt_ceo_name);
          prefs.setReceiptBsn(receipt_bsn);
          prefs.setReceiptTel(receipt_tel);
          prefs.setReceiptAddress(receipt_address);
          prefs.setEableManageStoreItem(enable_manage_store_item);
          prefs.setEnableCash(enable_cash);
          prefs.setOptionDefaultVat(option_default_vat);
          // Reads the comment length back from the preference that getPrefData stored, with "0"
          // when it is absent.
          prefs.setPropCommentLength(prefUtil.getPrefData("prop_comment_length", "0"));
	      

		// 로고 URL이 바뀌었는지 확인하여 저장
        if(!prefUtil.getPrefData("key_main_logo_url", "").equals(main_logo_url)){
            prefUtil.setPrefData("key_main_logo_url", main_logo_url);    
            prefs.setChangedUrlMain(true);
        }else{
            prefs.setChangedUrlMain(false);
        }
        if(!prefUtil.getPrefData("key_icon_logo_url", "").equals(icon_logo_url)){
            prefUtil.setPrefData("key_icon_logo_url", icon_logo_url);   
            prefs.setChangedUrlIcon(true); 
        }else{
            prefs.setChangedUrlIcon(false); 
        }

	//이전 로그인 사용자와 번호가 다를 경우 연습거래 기록 초기화
        if(!prefUtil.getPrefData("user_no", "").equals(accountNo)) {
	prefUtil.setPrefData("count", "");
	prefUtil.setPrefData("success_count", "");
    	prefUtil.setPrefData("fail_count", "");
    	prefUtil.setPrefData("success_combo", "");
    	prefUtil.setPrefData("fail_combo", "");
	}
        prefUtil.setPrefData("user_no", accountNo);

		// The account number is kept under both user_no and key_no.
		prefUtil.setPrefData("key_no", accountNo);
		prefs.setPhoneNumber(accountPhone);

    	if(prefUtil.getPrefData("key_lastlogin", "").equals(accountScreenName)) {
    		
    	} else {
           CustomLog.d("Flase", "DEl Paractice");
        }
		
	}

}
