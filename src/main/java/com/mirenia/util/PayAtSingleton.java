/*
 * Holds one process-wide set of session values, mostly strings handed in through setters, plus a
 * few flags, three string lists, a signature bitmap and a receipt view. getInstance creates the
 * instance on first use, and setRemove swaps in a fresh one, which resets every field at once.
 * Most members are plain getters and setters with no checks. A few do more: the null-tolerant
 * business type test, the clamped comment length parse, the store item getter that turns null into
 * an empty string, and login time, which lives behind SimpleCrypto rather than in a field.
 */
package com.mirenia.util;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class PayAtSingleton {
	
	/**
	 * Created by getInstance on first use and replaced by setRemove.
	 */
	private static PayAtSingleton instance = null;
	
	/**
	 * These strings have no initializer and read as null until their setters run.
	 */
	private String BusinessName;
	private String UserType;
	private String business_type;

	private String No;
	private String SubType;
	private String GroupNo;
	private String Name;
	/**
	 * changed_main, changed_icon and device_checked start false. ic_type starts as "none" and is
	 * switched only by the two setters below.
	 */
	private boolean changed_main = false;
	private boolean changed_icon = false;
	private boolean device_checked = false;
	private String service_type;
	private String ic_type = "none";
	/**
	 * A Boolean wrapper with package access. setIsMaster can store null, which getIsMaster returns
	 * as is, and unboxing that null throws NullPointerException.
	 */
	Boolean isMaster = false;
	private String user_screen_name = null;
	private String user_password = null;
	private String  cash_enable_message;
	private String  cash_disable_message;
	private String  cash_receipt_nomal;
	private String  cash_receipt_tax;
	private String months;
	private String vaild_cancel_days;
	private String partner_token;
	private String empName = null;

	private PayAtSingleton() {
	}

	/**
	 * Compares the business type to "personal", ignoring case. While no type is set, calling
	 * equalsIgnoreCase on null throws NullPointerException, which is caught, and the result is
	 * false.
	 */
	public static Boolean isPersonal(){
		try {
			return PayAtSingleton.getInstance().getBusinessType().equalsIgnoreCase("personal");
		}
		catch(Exception e) {}
		return false;
	}
	
	/**
	 * Only "safecard" and "none" are ever written, so getICType returns one of these two values.
	 */
	public void setICTypeSafecard() {
		ic_type = "safecard";
	}

	public void setClearTypeSafecard() {
		ic_type = "none";
	}

	public String getICType() {
		return ic_type;
	}
	
	public Boolean getIsMaster() {
		return isMaster;
	}
	
	public void setIsMaster(Boolean isMaster) {
		this.isMaster = isMaster;
	}

	
	/**
	 * Like the first group of fields, these have no initializer and are null until set.
	 */
	private String partner_id;
	private String partner_employee_id;
	private String packageName;
	private String ceoName;
	private String email;
	private String bsn;
	private String phoneNumber;
	private JSHReceipt receipt;
	private String uuid;
	private Bitmap signData;
	private String step; 
	private String pg_account_name;
	private String pg_account_status;
	private String token;
	private String ui_type;
	private String force_receipt;
	private String dongle;
	private String max_installment;
	private String pushToken;
	private String prop_force_comment;
	private String prop_comment_hint;
	private String comment_version;
	private String receipt_store_name;
	private String receipt_ceo_name;
	private String receipt_bsn;
	private String receipt_tel;
	private String receipt_address;
	private String enable_manage_store_item;
	private String enable_manage_group_item;
	private String enable_cash;
	private String option_default_vat;
	private String enable_input;
	private String enable_keyin;
	private String enable_cancel;
	
	public void setCommentVersion(String comment_version_) {
		comment_version = comment_version_;
	}
	
	public String getCommentVersion() {
		return comment_version;
	}

	public String getEmpName() {
		return empName;
	}

	/**
	 * Null is ignored, so a name once set can't be cleared here; only setRemove restores the null
	 * default.
	 */
	public void setEmpName(String empName) {
		if(empName!=null)
			this.empName = empName;
	}

	public String getEnable_keyin() {
		return enable_keyin;
	}

	public void setEnable_keyin(String enable_keyin) {
		this.enable_keyin = enable_keyin;
	}

	public String getEnable_input() {
		return enable_input;
	}

	public void setEnable_input(String enable_input) {
		this.enable_input = enable_input;
	}


	/**
	 * Starts false; the two SMS strings below start empty rather than null.
	 */
	private boolean reserveToSMS = false;
	private String smsTo="";
	private String smsBody = "";

	public boolean getReserveToSMS() {
		return reserveToSMS;
	}
	public void setReserveToSMS(boolean v) {
		reserveToSMS = v;
	}
	
	public String getService_type() {
		return service_type;
	}

	public void setService_type(String service_type) {
		this.service_type = service_type;
	}

	public String getCash_enable_message() {
		return cash_enable_message;
	}

	public void setCash_enable_message(String cash_enable_message) {
		this.cash_enable_message = cash_enable_message;
	}
	public String getCash_disable_message() {
		return cash_disable_message;
	}

	public void setCash_disable_message(String cash_disable_message) {
		this.cash_disable_message = cash_disable_message;
	}

	public String getCash_receipt_nomal() {
		return cash_receipt_nomal;
	}

	public void setCash_receipt_nomal(String cash_receipt_nomal) {
		this.cash_receipt_nomal = cash_receipt_nomal;
	}

	public String getCash_receipt_tax() {
		return cash_receipt_tax;
	}

	public void setCash_receipt_tax(String cash_receipt_tax) {
		this.cash_receipt_tax = cash_receipt_tax;
	}
	
	
	public void setMonths(String months) {
		this.months = months;
	}

	public String getMonths() {
		return months;
	}
	public void setVaild_cancel_days(String days) {
		this.vaild_cancel_days = days;
	}

	public String getVaild_cancel_days() {
		return vaild_cancel_days;
	}
	
	public void setPartner_token(String days) {
		this.partner_token = days;
	}

	public String getPartner_token() {
		return partner_token;
	}
	public void setPartnerUserScreenName(String name) {
		this.user_screen_name = name;
	}
	public String getPartnerUserScreenName() {
		return user_screen_name;
	}
	public void setPartnerUserPassword(String pass) {
		this.user_password = pass;
	}
	public String getPartnerUserPassword() {
		return user_password;
	}
	
	public void setPartner_id(String name) {
		this.partner_id = name;
	}
	public void setPartner_employee_id(String name) {
		this.partner_employee_id = name;
	}
	public String getPartner_id() {
		return partner_id;
	}
	public String getPartner_employee_id() {
		return partner_employee_id;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getCeoName() {
		return ceoName;
	}

	public void setCeoName(String ceoName) {
		this.ceoName = ceoName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getBsn() {
		return bsn;
	}

	public void setBsn(String bsn) {
		this.bsn = bsn;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public JSHReceipt getJSHReceipt() {
		return receipt;
	}
	
	/**
	 * Stores what Bitmap.createBitmap(bmp) returns, an immutable bitmap, so callers can't draw on
	 * the stored signature afterward.
	 */
	public void setSignData(Bitmap bmp) {
		signData = Bitmap.createBitmap(bmp);
	}
	
	public Bitmap getSignData() {
		return signData;
	}

	public void setJSHReceipt(JSHReceipt receipt) {
		this.receipt = receipt;
	}

	/**
	 * Login time is not a field here; both accessors go through SimpleCrypto's static methods, so
	 * setRemove leaves it unchanged.
	 */
	public String getLoginTime() {
		return SimpleCrypto.getLoginTime();
	}

	public void setLoginTime(String loginTime) {
		SimpleCrypto.setLoginTime(loginTime);
	}

	public String getBusinessName() {
		return BusinessName;
	}

	public void setBusinessName(String BusinessName) {
		this.BusinessName = BusinessName;
	}

	public String getUserType() {
		return UserType;
	}

	public void setUserType(String UserType) {
		this.UserType = UserType;
	}

	public String getBusinessType() {
		return business_type;
	}

	/**
	 * isPersonal reads this value; a null here makes isPersonal return false instead of throwing.
	 */
	public void setBusinessType(String BusinessType) {
		this.business_type = BusinessType;
	}

	public String getNo() {
		return No;
	}

	public void setNo(String No) {
		this.No = No;
	}

	public String getSubType() {
		return SubType;
	}

	public void setSubType(String SubType) {
		this.SubType = SubType;
	}

	public String getGroupNo() {
		return GroupNo;
	}

	public void setGroupNo(String GroupNo) {
		this.GroupNo = GroupNo;
	}

	public String getName() {
		return Name;
	}

	public void setName(String Name) {
		this.Name = Name;
	}

	/**
	 * Synchronized so that two first calls racing each other can't create two instances.
	 */
	public static synchronized PayAtSingleton getInstance(){
		if(instance == null){
			instance = new PayAtSingleton();
		}
		return instance;
	}
	/**
	 * Replaces the current instance with one holding every default. Code still holding the old
	 * object keeps reading its old values. System.gc is only a request to the runtime.
	 */
	public static void setRemove() {
		instance = null;
		System.gc();
		instance = new PayAtSingleton();
	}

	public String getStep() {
		return step;
	}

	public void setStep(String step) {
		this.step = step;
	}
	public void setPg_account_name(String pg_account_name) {
		this.pg_account_name = pg_account_name;
	}

	public String getPg_account_name() {
		return pg_account_name;
	}
	public void setPg_account_status(String pg_account_status) {
		this.pg_account_status = pg_account_status;
	}

	public String getPg_account_status() {
		return pg_account_status;
	}
	
	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
	
	public void setUUID(String uuid) {
		this.uuid = uuid;
	}

	public String getUUID() {
		return uuid;
	}
	public void setUiType(String ui_type) {
		this.ui_type = ui_type;
	}

	public String getUiType() {
		return ui_type;
	}
	public void setForceReceipt(String force_receipt) {
		this.force_receipt = force_receipt;
	}

	public String getForceReceipt() {
		return force_receipt;
	}

	public void setDongle(String dongle) {
		this.dongle = dongle;
	}

	public String getDongle() {
		return dongle;
	}
	
	public void setMaxInstallment(String max_installment) {
		this.max_installment = max_installment;
	}

	public String getMaxInstallment() {
		return max_installment;
	}
	
	public void setPushToken(String token){
		this.pushToken = token;
	}
	
	public String getPushToken(){
		return this.pushToken;
	}
	
	/**
	 * The lists start empty. Setters keep the caller's list object, and getters return the stored
	 * list, so changes made through either reference are shared.
	 */
	private ArrayList<String> Contents = new ArrayList<String>();
	private ArrayList<String> Subject = new ArrayList<String>();
	private ArrayList<String> Date = new ArrayList<String>();
	
	public void setContents(ArrayList<String> contents){
		this.Contents = contents;
	}
	
	public ArrayList<String> getContents(){
		return this.Contents;
	}
	
	public void setSubject(ArrayList<String> subject){
		this.Subject = subject;
	}
	
	public ArrayList<String> getSubject(){
		return this.Subject;
	}
	
	public void setDate(ArrayList<String> date){
		this.Date = date;
	}
	
	public ArrayList<String> getDate(){
		return this.Date;
	}

	/**
	 * Stores the value and also writes it to the error log through CustomLog.e.
	 */
	public void setEnableCancel(String enableCancel){
		this.enable_cancel = enableCancel;
		CustomLog.e("ENABLECANCEL !!!!" + enableCancel);
		CustomLog.e("ENABLECANCEL !!!!" + enableCancel);
		CustomLog.e("ENABLECANCEL !!!!" + enableCancel);
		CustomLog.e("ENABLECANCEL !!!!" + enableCancel);
		CustomLog.e("ENABLECANCEL !!!!" + enableCancel);
	}
	
	public String getEnableCancel(){
		return this.enable_cancel;
	}
	
	/**
	 * Plain flags with no side effects; setting them triggers no reload or notification here.
	 */
	public void setChangedUrlMain(boolean changed) {
		changed_main = changed;
	}
	public boolean getChangedUrlMain() {
		return changed_main;
	}
	
	public void setChangedUrlIcon(boolean changed) {
		changed_icon = changed;
	}
	
	public boolean getChangedUrlIcon() {
		return changed_icon;
	}
	public void setPropForceComment(String propForceComment){
		this.prop_force_comment = propForceComment;
	}

	public String getPropForceComment() {
		return prop_force_comment;
	}
	/**
	 * Parses prop_force_comment as an int. Null or non-numeric text reaches the catch and gives 0,
	 * and negatives are raised to 0. Examples: "20" gives 20, "-5" gives 0, "abc" gives 0.
	 */
	public int getPropCommentLength() {
		int val = 0;
		try{
			val =  Integer.parseInt(prop_force_comment);
		}catch(Exception event) {}
		return val >= 0 ? val : 0;
	}

	public void setPropCommentLength(String len) {
	}
	
	public void setPropCommentHint(String hint) {
		this.prop_comment_hint = hint;
	}
	
	public String getPropCommentHint() {
		return prop_comment_hint;
	}
	
	/**
	 * Held in memory only; unlike MSRTracker's KEY_MODEL_CHECKED, it is not written to preferences
	 * here.
	 */
	public void setDeviceChecked(boolean checked) {
		this.device_checked = checked;
	}

	public boolean getDeviceChecked() {
		return device_checked;
	}
	
	public void setReceiptStoreName(String storeName) {
		this.receipt_store_name = storeName;
	}
	public String getReceiptStoreName() {
		return this.receipt_store_name;
	}
	
	public void setReceiptCeoName(String storeName) {
		this.receipt_ceo_name = storeName;
	}
	public String getReceiptCeoName() {
		return this.receipt_ceo_name;
	}
	
	public void setReceiptBsn(String storeName) {
		this.receipt_bsn = storeName;
	}
	public String getReceiptBsn() {
		return this.receipt_bsn;
	}
	
	public void setReceiptTel(String storeName) {
		this.receipt_tel = storeName;
	}
	public String getReceiptTel() {
		return this.receipt_tel;
	}
	
	public void setReceiptAddress(String storeName) {
		this.receipt_address = storeName;
	}
	public String getReceiptAddress() {
		return this.receipt_address;
	}
	
	public void setEableManageStoreItem(String storeName) {
		this.enable_manage_store_item = storeName;
	}
	/**
	 * Turns a null value into "" and stores it, so this getter never returns null, and the field
	 * stays non-null until set to null again.
	 */
	public String getEableManageStoreItem() {
		if(enable_manage_store_item==null)
			enable_manage_store_item = "";
		return this.enable_manage_store_item;
	}
	
	public void setEnableManageGroupItem(String storeName) {
		this.enable_manage_group_item = storeName;
	}
	public String getEnableManageGroupItem() {
		return this.enable_manage_group_item;
	}
	
	public void setEnableCash(String storeName) {
		this.enable_cash = storeName;
	}
	public String getEnableCash() {
		return this.enable_cash;
	}
	
	public void setOptionDefaultVat(String name) {
		this.option_default_vat = name;
	}
	public String getOptionDefaultVat() {
		return this.option_default_vat;
	}
	

	/**
	 * Returns "" rather than null until a value is set, because of the field default.
	 */
	public String getSmsTo() {
		return smsTo;
	}

	public void setSmsTo(String smsTo) {
		this.smsTo = smsTo;
	}

	public String getSmsBody() {
		return smsBody;
	}

	public void setSmsBody(String smsBody) {
		this.smsBody = smsBody;
	}

	
	
}
