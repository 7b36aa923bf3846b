/*
 * Activity that lets the user pick a name from two linked wheels and returns it to the caller. The
 * first wheel shows printcoms, and its index selects a row of printnames, which fills the second
 * wheel. print_cm and print_na hold that row and column. Both change listeners keep printName
 * equal to printnames[print_cm][print_na], so OK returns whatever is current.
 */
package com.mirenia.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mirenia.payat.R;

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

public class  PrintWhellView extends Activity {
	Button btn_ok;
	Button btn_cancel;
	int print_cm = 0;
	int print_na = 0;
	String printName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.whell_layout);
		getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

		btn_ok = (Button)findViewById(R.id.btn_print_setting_ok);
		btn_cancel = (Button)findViewById(R.id.btn_print_setting_cancel);

		WheelView printcom = (WheelView) findViewById(R.id.country);
		// Entries here line up by index with the rows of printnames below, so both arrays need the
		// same length.
		String printcoms[] = new String[] {"해제", "빅솔론", "싱크라운"};
		printcom.setVisibleItems(2);
		printcom.setAdapter(new ArrayWheelAdapter<String>(printcoms));

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				Intent resultIntent = new Intent();
				// The chosen name goes back under the key data with RESULT_OK; cancel finishes
				// without setting a result.
				bundle.putString("data", printName);
				resultIntent.putExtras(bundle);
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
			}
		});

		final String printnames[][] = new String[][] {
				new String[] {"해제"},
				new String[] {"SPP-R200II"},
				new String[] {"SMP-M240L"},
		};
		// Before any wheel moves, printName starts as printnames[0][0].
		printName = printnames[print_cm][print_na];

		final WheelView printname = (WheelView) findViewById(R.id.city);
		printname.setVisibleItems(2);
		printname.setAdapter(new ArrayWheelAdapter<String>(printnames[0]));

		final OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				print_na = newValue;
				printName = printnames[print_cm][newValue];
			}
		};

		printcom.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Switching row swaps the second wheel's adapter and resets it to item 0; choosing
				// index 2, for example, makes printName printnames[2][0].
				printname.setAdapter(new ArrayWheelAdapter<String>(printnames[newValue]));
				printname.setCurrentItem(0);
				print_cm = newValue;
				print_na = 0;
				printName = printnames[newValue][0];
			}
		});

		printname.addChangingListener(listener);

		printcom.setCurrentItem(0);
	}
}
