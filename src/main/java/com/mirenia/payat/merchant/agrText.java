/*
 * Shows the terms text from the asset payat_agr.txt in a TextView; the cancel and OK buttons both
 * just close the screen. convertStreamToString decodes the whole stream as UTF-8 into one string
 * and closes the input stream, even when a read fails.
 */
package com.mirenia.payat.merchant;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mirenia.payat.R;
import com.mirenia.util.CustomLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class agrText extends FragmentActivity {
	Button btn_agr_cancel;
	TextView agrtextView;
	Button btn_agr_txt_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agr_txt);

		btn_agr_cancel = (Button) findViewById(R.id.btn_agr_cancel);
		agrtextView = (TextView) findViewById(R.id.agr_txt);
		btn_agr_txt_ok = (Button) findViewById(R.id.btn_agr_txt_ok);

		try {

			// If the asset can't be opened or read, the IOException is logged and the TextView
			// keeps the text from its layout.
			InputStream is = this.getResources().getAssets().open("payat_agr.txt");
			String text = convertStreamToString(is);
			CustomLog.d("text File  ", text);
			agrtextView.setText(text);
		} catch (IOException e) {
			e.printStackTrace();
		}

		btn_agr_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_agr_txt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	public static String convertStreamToString(InputStream is) throws IOException {
		final Writer writer = new StringWriter();
		final char[] buffer = new char[2048];
		try {
			// Decodes as UTF-8 whatever the platform default is. The reader keeps multi-byte
			// characters whole across buffer boundaries.
			final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			// read returns -1 at end of stream. Each pass writes the n chars it got, at most 2048,
			// so a 5000-char file takes at least three reads.
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			// Only the input stream is closed. Being in finally, it is also closed when a read
			// throws.
			is.close();
		}
		return writer.toString();
	}

}
