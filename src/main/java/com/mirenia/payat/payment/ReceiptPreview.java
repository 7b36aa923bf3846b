/*
 * Displays the receipt bitmap held by the JSHReceipt in PayAtSingleton as the background of an
 * image view, and closes when the cancel button is pressed. onCreate must load previewdata before
 * the window gains focus, because the focus callback resizes the view from that bitmap.
 */
package com.mirenia.payat.payment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.mirenia.payat.R;
import com.mirenia.util.JSHReceipt;
import com.mirenia.util.PayAtSingleton;

public class ReceiptPreview extends FragmentActivity{

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		BitmapDrawable drawable = new BitmapDrawable(previewdata);
		
		int width = drawable.getBitmap().getWidth();
		int height = drawable.getBitmap().getHeight();				

		int nwidth = img_image.getWidth();
		int nheight = img_image.getHeight();
			
		int newheight = 0;
		// Scales the bitmap height to the view width, keeping the aspect ratio; for example, a
		// 384×1000 bitmap in a 720-pixel-wide view gives 1000 × (720 / 384) = 1875 as the minimum
		// height.
		double ratio = ((double)height * ((double)nwidth / width));
		newheight = (int)ratio;
		img_image.setMinimumHeight(newheight);
		
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE keeps the receipt out of screenshots and off non-secure displays; it is only
		// set on API level 11 and above.
		if (android.os.Build.VERSION.SDK_INT >= 11)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.preview_recepitct);

		btn_cancel_preview=(Button)findViewById(R.id.btn_cancel_preview);
		img_image=(ImageView)findViewById(R.id.img_image_preview);
		
		jshReceipt = PayAtSingleton.getInstance().getJSHReceipt();
		previewdata = jshReceipt.getReceipt();
                
		img_image.setBackgroundDrawable(new BitmapDrawable(previewdata));
               
		btn_cancel_preview.setOnClickListener(new Button.OnClickListener() {		
			@Override
			public void onClick(View v) {
                finish();
			}
		});
		
		
	}

	Button btn_cancel_preview;
	ImageView img_image;
	JSHReceipt jshReceipt;
	Bitmap previewdata;
	
}
