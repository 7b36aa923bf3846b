/*
 * Final step of merchant sign-up: its button closes the hosting activity and opens Login with
 * CLEAR_TOP and SINGLE_TOP, the same path RootMerchant takes on back.
 */
package com.mirenia.payat.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mirenia.payat.R;
import com.mirenia.payat.login.Login;

public class merchantFinish extends Fragment implements View.OnClickListener {
	private View view;
	private Button btn_next;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null parent, the layout params on the root of merchant_finish are not applied
		// against a container.
		view = inflater.inflate(R.layout.merchant_finish, null);

		init();
		return view;
	}

	public void init() {
		btn_next = (Button) view.findViewById(R.id.affiliate_finish);

		btn_next.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v == btn_next) {
			try {
				// finish() only marks the activity for removal, so getActivity() still works for
				// starting Login. Any exception, such as the fragment no longer being attached, is
				// caught and logged.
				getActivity().finish();
				Intent intent = new Intent(getActivity(), Login.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
