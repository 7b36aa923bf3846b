/*
 * Final signup screen: the join button opens a web view through JoinCheck only when the step
 * stored in PayAtSingleton is "made_account", and the next button closes the host activity.
 */
package com.mirenia.payat.signup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.mirenia.payat.R;
import com.mirenia.util.JoinCheck;
import com.mirenia.util.PayAtSingleton;

public class Signup_Finish extends Fragment implements OnClickListener {

	private Button btn_join, btn_next;
	private View view;
	private String accountStep = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.signup_finish, null);
		init();
		return view;
	}

	public void init() {
		btn_join = (Button) view.findViewById(R.id.affiliate_join_btn);
		btn_next = (Button) view.findViewById(R.id.next_join);

		btn_join.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		// Read once when the view is built, so later changes in the singleton go unseen; onClick
		// calls equals on it, so it must be non-null by then.
		accountStep = PayAtSingleton.getInstance().getStep();

	}

	@Override
	public void onClick(View v) {

		if (btn_join == v) {

			if (accountStep.equals("made_account"))
				JoinCheck.WebViewMove(getActivity());

		} else if (btn_next == v) {
			getActivity().finish();

		}

	}

}
