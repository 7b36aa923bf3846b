package com.mirenia.payat.product;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirenia.payat.R;
import com.mirenia.util.CustomLog;

import java.text.DecimalFormat;

/**
 * Shows one product in a popup: its image, its name with any code, and its price. The values come
 * from the Intent extras "img_path", "amount", "name" and "code".
 */
public class Product_Popup extends FragmentActivity {
	String filePath, amount, name, code;
	ImageView img_image;
	
	private TextView item_code_name_txt;
	private TextView item_amount;
	
	Button btn_cancel, positiveButton;
	private static String TAG = "Product_Popup";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.product_img_popup);

		try {
			Intent in = getIntent();
			filePath = in.getExtras().getString("img_path");
			amount = in.getExtras().getString("amount");
			name = in.getExtras().getString("name");
			code = in.getExtras().getString("code");
		
			item_code_name_txt = (TextView) findViewById(R.id.item_code_name_txt);
			item_amount = (TextView) findViewById(R.id.item_amount);
		
			btn_cancel = (Button) findViewById(R.id.btn_cancel_popup);
			
			positiveButton = (Button) findViewById(R.id.positiveButton);
			
			// Groups thousands, so an amount of "12000" is shown as "￦ 12,000".
			DecimalFormat df = new DecimalFormat("#,###");
		
			img_image = (ImageView) findViewById(R.id.img_popup_product);
			
			CustomLog.e(TAG, "filePath: " + filePath);
			
			// The image is loaded straight from the file path as the view background, and is
			// skipped when the path is null or empty.
			if(filePath != null && !filePath.equals("")){
				img_image.setBackgroundDrawable(BitmapDrawable.createFromPath(filePath));
			}
			// With a code, the name is shown as "Tea(A1)"; without one, only the name is shown.
			if(code != null && !code.equals("")) {
				item_code_name_txt.setText(name +"("+code+")");
			} else {
				item_code_name_txt.setText(name);
			}
			item_amount.setText("￦ "+df.format(Integer.parseInt(amount)));
		} catch(Exception e) {
			e.printStackTrace();
			// Reached when, for example, the amount is not an integer, such as "12.5". The
			// unformatted text is then shown as "￦ 12.5".
			item_amount.setText("￦ "+amount);
		}
		
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Both buttons simply close the popup, and it returns no result.
		positiveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
