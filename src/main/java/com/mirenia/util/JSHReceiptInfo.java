/*
 * Holds the data a receipt is drawn from, as public fields grouped into inner classes for cash
 * receipt, payment, products, card and store. Most fields start as empty strings. The cash fields,
 * empName, signImage and agent_no start as null, and JSHReceipt treats null there as "leave this
 * out". The inner classes are non-static, so the factory methods create them bound to this object.
 */
package com.mirenia.util;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class JSHReceiptInfo {
	public class CashInfo {

		public String cashReceipt = null; //	현금영수증용
		public String id = null;	//	식별정보
		public String approvarNo = null;	//	승인번호
		

		
	}
	
	public class PaymentInfo {
		
		public String date = "";	//	결제날짜

		public String subTotal = "";	//	소계
		public String tax = "";	//	부가세

		public String total = "";	//	합계

        public String empName = null;
	}
	/**
	 * 상품 정보
	 */
	public class ProductInfo {
		public String name = "";	//	상품명값
		
		public String combinedCount = "";	//	상품 갯수
		public String combinedPrice = "";	//	합계 금액

	}

	public class CardInfo {
		public String number = "";	//	카드번호
		public String company = "";	//	카드사명
		public String amount = "";	//	승인금액(결제금액)
		public String orderNumber = "";	//	승인번호

		public String installment = "";	//	할부개월

		public Bitmap signImage = null;	//	고객서명

		public String remainPoint = "";	//	카드잔액
	}


	
	/**
	 * 가맹점 정보
	 */
	public class StoreInfo {
		public String name = "";	//	가맹점명
		public String address = "";	//	주소
		public String tel = "";	//	전화번호
		
		public String businessRegistrationNumber = "";	//	사업자등록번호
		public String personnel = "";	//	대표자명
		public String cancel = "";
		public String reissue = "";
		public String agent_no = null;//가맹점 번호
	}
	public StoreInfo storeInfo() {
		return new StoreInfo();
	}
	/**
	 * 결제 정보
	 */
	public PaymentInfo paymentInfo() {
		return new PaymentInfo();
	}

	public ProductInfo productInfo() {
		return new ProductInfo();
	}
	/**
	 * 카드 정보
	 */
	public CardInfo cardInfo() {
		return new CardInfo();
	}
	public CashInfo cashInfo() {
		return new CashInfo();
	}
	/**
	 * These instances exist from construction; the factory methods return separate new ones and do
	 * not replace these fields.
	 */
	public CashInfo cashInfo =	new CashInfo();
	public PaymentInfo payment =	new PaymentInfo();
	public StoreInfo store = new StoreInfo();
	public ArrayList<ProductInfo> products = new ArrayList<ProductInfo>();
	public CardInfo cardInfo =	new CardInfo();
}
