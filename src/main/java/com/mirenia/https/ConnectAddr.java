/*
 * Supplies the server addresses and endpoint paths the networking code uses, reading each one from
 * the app's string resources on every call. Every getter except getCommentList calls
 * Con.getResources().getString, so a live Context is required. Many getters also store the
 * looked-up value in a private static field and then return it. Those fields are overwritten on
 * each call and never read back in place of a lookup. A resource change therefore shows up on the
 * next call. Other classes such as HttpsAccese combine these values, for example parsing the port
 * string into a number.
 */
package com.mirenia.https;

import android.content.Context;

import com.mirenia.payat.R;

public class ConnectAddr {
	/**
	 * Holds the last value each matching getter read. Every getter assigns its field just before
	 * returning it, so the field is never a cache and its value before the first call is null.
	 */
	private static String host, transaction, cashinquiry, cash_order, authorize,
			bank, business, version, signup, itemlist, itemadd,
			itemdel, employeelist, employeeadd, employeestatus, employeelookup,
			devicestatus, devicelist, push_regi, push_list, push_submit,
			cash_callback, card_order, card_callback, cashrequest, cash,
			item_update, revision, card,
			push_enabled, log_out, donglesetting, partner_auth, partner_item_list,
			partner_info, partner_card_pay, partner_receipt_pay, partner_cash_pay,
			partner_receipt, account_change_list, StoreSearch, kkokjeeCancel, kkokjeeReceipt;
	
	/**
	 * Filled by getPasswordReset, getNotice, getPartner_History and getMsm2000 in the same
	 * write-then-return way as the fields above.
	 */
	private static String PasswordReset, Notice, partner_history, msm2000;
	public static String getPushEnabled(Context Con) {
		push_enabled = Con.getResources().getString(R.string.kkokjeePushEnabled);
		return push_enabled;
	}
	public static String getLogOut(Context Con) {
		log_out = Con.getResources().getString(R.string.kkokjeeLogOut);
		return log_out;
	}

	public static String getAccountc_Change_List(Context Con) {
		account_change_list = Con.getResources().getString(
				R.string.kkokjeeAccountChange);
		return account_change_list;
	}
	public static String getPartner_History(Context Con) {
		partner_history = Con.getResources().getString(
				R.string.kkokjeePartnerHistory);
		return partner_history;
	}
	public static String getVersion(Context Con) {
		version = Con.getResources().getString(R.string.kkokjeeVersion);
		return version;
	}
	   /**
	    * Unlike the field-backed getters, this and the following cancel and identity getters keep
	    * the looked-up string in a local only, leaving no static state behind.
	    */
	   public static String getPartner_CardCancel(Context Con) {
	         String Partner_CardCancel = Con.getResources().getString(R.string.kkokjeePartnerCardCancel);
	         return Partner_CardCancel;
	      }
   public static String getPartner_CashCancel(Context Con) {
         String Partner_CashCancel = Con.getResources().getString(R.string.kkokjeePartnerCashCancel);
         return Partner_CashCancel;
      }
   public static String getPartner_ReceiptCancel(Context Con) {
         String Partner_ReceiptCancel = Con.getResources().getString(R.string.kkokjeePartnerReceiptCancel);
         return Partner_ReceiptCancel;
      }
   public static String getId_email(Context Con) {
         String Id_email = Con.getResources().getString(R.string.kkokjeeIDemail);
         return Id_email;
      }
   public static String getCashCancel(Context Con) {
         String CashCancel = Con.getResources().getString(R.string.kkokjeeCashCancel);
         return CashCancel;
      }
	public static String getCashReceiptCancel(Context Con) {
		String CashReceiptCancel = Con.getResources().getString(R.string.kkokjeeCashReceiptCancel);
		return CashReceiptCancel;
	}
	
	/**
	 * The gr_ getters form their own group of protocol, host, port and statistics values, separate
	 * from the kkokjee group, and are read the same way.
	 */
	public static String getGr_Protocol(Context Con) {
		String Protocol = Con.getResources().getString(R.string.gr_Protocol);
		return Protocol;
	}

	public static String getGr_Port(Context Con) {
		String Port = Con.getResources().getString(R.string.gr_port);
		return Port;
	}

	public static String getGr_Host(Context Con) {
		String Host = Con.getResources().getString(R.string.gr_host);
		return Host;
	}

	public static String getGr_Statistics(Context Con) {
		String Statistics = Con.getResources().getString(R.string.gr_statistics);
		return Statistics;
	}
	
	public static String getStoreSearch(Context Con) {
		StoreSearch = Con.getResources().getString(R.string.kkokjeeStoreSearch);
		return StoreSearch;
	}
	
	public static String getPasswordReset(Context Con) {
		PasswordReset = Con.getResources().getString(R.string.kkokjeePasswordReset);
		return PasswordReset;
	}
	
	public static String getNotice(Context Con) {
		Notice = Con.getResources().getString(R.string.kkokjeeNotice);
		return Notice;
	}
	
	public static String getKkokjeeCancel(Context Con) {
		kkokjeeCancel = Con.getResources().getString(R.string.kkokjeeCancel);
		return kkokjeeCancel;
	}
	
	public static String getReceipt(Context Con) {
		kkokjeeReceipt = Con.getResources().getString(R.string.kkokjeeReceipt);
		return kkokjeeReceipt;
	}
	
	public static String getEmployeelist(Context Con) {
		employeelist = Con.getResources().getString(R.string.kkokjeeEmpList);
		return employeelist;
	}

	/**
	 * Host for the kkokjee endpoints. Callers are expected to join it with getkkokjeePort and one
	 * of the path getters, since no method here builds a full URL.
	 */
	public static String getHost(Context Con) {
		host = Con.getResources().getString(R.string.kkokjeeHost);
		return host;
	}

	public static String getAuthorize(Context Con) {
		authorize = Con.getResources().getString(R.string.kkokjeeAuthorize);
		return authorize;
	}

	public static String getSignup(Context Con) {
		signup = Con.getResources().getString(R.string.kkokjeeSignup);
		return signup;
	}

	public static String getBusiness(Context Con) {
		business = Con.getResources().getString(R.string.kkokjeeBusines);
		return business;
	}

	public static String getBank(Context Con) {
		bank = Con.getResources().getString(R.string.kkokjeeBank);
		return bank;
	}

	/**
	 * Reads the same kkokjeeCard resource as getCardPay, so changing that resource changes both.
	 */
	public static String getCard(Context Con) {
		card = Con.getResources().getString(R.string.kkokjeeCard);
		return card;
	}

	/**
	 * Reads kkokjeeCash, the same resource getReceiptPay returns, while getCash reads the
	 * different kkokjeeCashSign resource.
	 */
	public static String getcashrequest(Context Con) {
		cashrequest = Con.getResources().getString(R.string.kkokjeeCash);
		return cashrequest;
	}

	public static String getItemadd(Context Con) {
		itemadd = Con.getResources().getString(R.string.kkokjeeProductAdd);
		return itemadd;
	}

	public static String getItemUpdate(Context Con) {
		item_update = Con.getResources().getString(
				R.string.kkokjeeProductUpdate);
		return item_update;
	}

	public static String getItemlist(Context Con) {
		itemlist = Con.getResources().getString(R.string.kkokjeeProduct);
		return itemlist;
	}

	public static String getItemdel(Context Con) {
		itemdel = Con.getResources().getString(R.string.kkokjeeProductDel);
		return itemdel;
	}

	/**
	 * Reads the resource kkokjeeVision, not kkokjeeVersion, which getVersion uses.
	 */
	public static String getRevision(Context Con) {
		revision = Con.getResources().getString(R.string.kkokjeeVision);
		return revision;
	}

	public static String getTransaction(Context Con) {
		transaction = Con.getResources().getString(R.string.kkokjeeTransact);
		return transaction;
	}

	public static String getEmployeeadd(Context Con) {
		employeeadd = Con.getResources().getString(R.string.kkokjeeEmpAdd);
		return employeeadd;
	}

	public static String getEmployeestatus(Context Con) {
		employeestatus = Con.getResources().getString(R.string.kkokjeeEmpStatus);
		return employeestatus;
	}

	public static String getEmployeelookup(Context Con) {
		employeelookup = Con.getResources().getString(R.string.kkokjeeEmpLook);
		return employeelookup;
	}

	public static String getDevicelist(Context Con) {
		devicelist = Con.getResources().getString(R.string.kkokjeeDivList);
		return devicelist;
	}

	public static String getDevicestatus(Context Con) {
		devicestatus = Con.getResources().getString(R.string.kkokjeeDivStatus);
		return devicestatus;
	}

	public static String getCashinquiry(Context Con) {
		cashinquiry = Con.getResources().getString(R.string.kkokjeeCashInquiry);
		return cashinquiry;
	}

	public static String getCard_order(Context Con) {
		card_order = Con.getResources().getString(R.string.kkokjeeCardOrder);
		return card_order;
	}

	public static String getCard_callback(Context Con) {
		card_callback = Con.getResources().getString(R.string.kkokjeeCardCall);
		return card_callback;
	}

	public static String getCash_order(Context Con) {
		cash_order = Con.getResources().getString(R.string.kkokjeeCashOrder);
		return cash_order;
	}

	public static String getCash(Context Con) {
		cash = Con.getResources().getString(R.string.kkokjeeCashSign);
		return cash;
	}

	public static String getCash_callback(Context Con) {
		cash_callback = Con.getResources().getString(R.string.kkokjeeCashCall);
		return cash_callback;
	}

	/**
	 * HttpsAccese passes this string to Integer.parseInt when given port 0, so the resource must
	 * hold digits only. For example, "8443" yields 8443, while text with spaces or letters throws
	 * NumberFormatException from that constructor.
	 */
	public static String getkkokjeePort(Context Con) {
		String Port;
		Port = Con.getResources().getString(R.string.kkokjeePort);
		return Port;
	}
	
	/**
	 * The only getter that ignores its Context and uses no resource: it always returns the literal
	 * "api/comment/list", so even a null Context works here.
	 */
	public static String getCommentList(Context Con) {
		String CommentList;
		CommentList = "api/comment/list";
		return CommentList;
	}

	public static String getPushRegi(Context Con) {
		push_regi = Con.getResources().getString(R.string.kkokjeePushRegi);
		return push_regi;
	}

	public static String getPushList(Context Con) {
		push_list = Con.getResources().getString(R.string.kkokjeePushList);
		return push_list;
	}

	public static String getPushSubmit(Context Con) {
		push_submit = Con.getResources().getString(R.string.kkokjeePushSubmit);
		return push_submit;
	}

	public static String getDongleSetting(Context Con) {
		donglesetting = Con.getResources().getString(R.string.kkokjeeDongleSetting);
		return donglesetting;
	}

	public static String getPartnerAuth(Context Con) {
		partner_auth = Con.getResources().getString(R.string.kkokjeePartnerAuth);
		return partner_auth;
	}

	/**
	 * The only getter that guards its result. A null lookup becomes "", so callers can append it
	 * to a URL without a null check.
	 */
	public static String getDeleteInitialKey(Context Con) {
		String Delete_InitialKey = Con.getResources().getString(R.string.kkokjeeDeleteInitialKey);
		if(Delete_InitialKey == null)
			Delete_InitialKey = "";
		return Delete_InitialKey;
	}

	public static String getPartnerItemList(Context Con) {
		partner_item_list = Con.getResources().getString(R.string.kkokjeePartnerItemList);
		return partner_item_list;
	}

	public static String getPartnerInfo(Context Con) {
		partner_info = Con.getResources().getString(R.string.kkokjeePartnerInfo);
		return partner_info;
	}

	public static String getPartnerCardPay(Context Con) {
		partner_card_pay = Con.getResources().getString(R.string.kkokjeePartnerCardPay);
		return partner_card_pay;
	}

	/**
	 * Same resource as getCard, returned through a local rather than the card field.
	 */
	public static String getCardPay(Context Con) {
		String CardPay = Con.getResources().getString(R.string.kkokjeeCard);
		return CardPay;
	}
	
	/**
	 * Same kkokjeeCash resource as getcashrequest, returned through a local so the cashrequest
	 * field is left unchanged.
	 */
	public static String getReceiptPay(Context Con) { 
		String ReceiptPay = Con.getResources().getString(R.string.kkokjeeCash);
		return ReceiptPay;
	}
	
	public static String getPartnerCashPay(Context Con) {
		partner_cash_pay = Con.getResources().getString(R.string.kkokjeePartnerCashPay);
		return partner_cash_pay;
	}

	public static String getPartnerReceiptPay(Context Con) {
		partner_receipt_pay = Con.getResources().getString(R.string.kkokjeePartnerReceiptPay);
		return partner_receipt_pay;
	}

	public static String getPartnerReceipt(Context Con) {
		partner_receipt = Con.getResources().getString(R.string.kkokjeePartnerReceipt);
		return partner_receipt;
	}
	
	public static String getMsm2000(Context Con) {
		msm2000 = Con.getResources().getString(R.string.kkokjeeMsm2000);
		return msm2000;
	}
}
