/*
 * Shows support contact details. The homepage depends on PayAtSingleton.isPersonal(), and the
 * phone number is set too. Tapping the phone, homepage or email label opens the dialer, browser or
 * mail app.
 */
package com.mirenia.payat.help;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mirenia.navibar.FragmentNaviActivity;
import com.mirenia.payat.R;
import com.mirenia.util.PayAtSingleton;

public class Callcenter extends FragmentNaviActivity implements View.OnClickListener {

	TextView lbl_hompage;
	TextView lbl_email;
	TextView lbl_call;
	
	String homepage;
	String tel;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.callcenter);
		init();
	}

	void init() {
		lbl_email = (TextView)findViewById(R.id.callcenter_email);
		lbl_call = (TextView)findViewById(R.id.callcenter_call);
		lbl_hompage = (TextView)findViewById(R.id.callcenter_lbl_hompage);
		
		
	    lbl_call.setOnClickListener(this);
	    lbl_hompage.setOnClickListener(this);
	    lbl_email.setOnClickListener(this);

		// Both branches set the same phone number; only the homepage differs.
		if(PayAtSingleton.isPersonal()) {
			homepage = "www.personal.example";		
			tel = "1600-0000";
		}else {
			homepage = "www.business.example";
			tel = "1600-0000";
		}
		
		lbl_hompage.setText(homepage);
		lbl_call.setText(tel);
	}

	@Override
	public void onClick(View v) {
		// If no app handles an intent, startActivity throws ActivityNotFoundException, which is
		// caught and printed, so the tap has no visible effect.
		try {
			if(v==lbl_call) {
				// ACTION_DIAL only opens the dialer with the number filled in; it does not place
				// the call.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+tel)));
			}
			else if(v==lbl_hompage) {
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.setData(Uri.parse("http://"+homepage));
				startActivity(it);
			}else if(v==lbl_email) {
				startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:help@support.example")));
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
