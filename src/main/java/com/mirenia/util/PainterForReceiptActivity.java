/*
 * Activity that shows a JSHReceipt view built from fixed sample data: one store, one payment and
 * five product lines, all filled in before the view is created. Amounts are stored as decimal
 * text.
 */
package com.mirenia.util;

import android.app.Activity;
import android.os.Bundle;

public class PainterForReceiptActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		JSHReceiptInfo info = new JSHReceiptInfo();
		JSHReceiptInfo.StoreInfo store = info.storeInfo();
		JSHReceiptInfo.PaymentInfo pay = info.paymentInfo();
		info.cardInfo();
		store.name = "\ufffd\ufffd\ufffd\u06fc\ufffd\ufffd\ufffd\u01ae";
		store.address = "\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\u00f5\ufffd\ufffd \ufffd\ufffd\ufffd\uad7f 371-41";
		store.personnel = "\u022b\ufffd\u6d7f";
		store.tel = "02-555-0100";
		store.businessRegistrationNumber = "123-45-67890";
		info.store = store;
		pay.date = "2012-07-03 11:14:08";
		pay.subTotal = "1000";
		pay.tax = "100";
		pay.total = "1100";
		info.payment = pay;
		
		// Product i gets count i*111 and price 100000000*i, so the last line (i=4) shows 444 and
		// 400000000, still within int range.
		for(int i =0; i<5; i++) {
			JSHReceiptInfo.ProductInfo product = info.productInfo();
			product.name = i+"\ufffd\u0330\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\u0330\ufffd \ufffd\ufffd \ufffd\ufffd\u01f0\ufffd\ufffd_\ufffd\u0534\u03f4\ufffd.";
			product.combinedCount=""+(i*111);
			product.combinedPrice=""+(100000000*i);
			info.products.add(product);
		}
		
		super.onCreate(savedInstanceState);
		
		this.setContentView(new JSHReceipt(this, info));
	}
}
