/*
 * Runs a payment-entry screen: an on-screen digit keypad builds an amount, and a comment is typed
 * or picked from a database-backed spinner. Keypad taps edit the raw digit string totalResult,
 * which is shown with thousands separators in a field whose system keyboard is off. A
 * keyboard-detecting overlay added to the host activity switches between the keypad and the soft
 * keyboard. The check button checks the join step and a minimum amount that depends on the pay
 * type, then opens ProductPayCheck with the amount and comment, or shows a dialog from
 * onCreateDialog. The host activity must be a MainTabView, because onCreateView reads the pay type
 * from it.
 */
package com.mirenia.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.mirenia.animation.FrameByFrameAnimation;
import com.mirenia.db.KKokjeeDB;
import com.mirenia.payat.R;
import com.mirenia.payat.payment.ProductPayCheck;
import com.mirenia.payat.product.ProductData;
import com.mirenia.util.CustomLog;
import com.mirenia.util.EditBoxKeybod;
import com.mirenia.util.JoinCheck;
import com.mirenia.util.KkokjeeUtil;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.util.PrefUtil;
import com.mirenia.view.CustomDialogTypeShortButton;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class MainPayment extends Fragment implements View.OnClickListener {

	/**
	 * Digit buttons indexed by the digit they enter: 0 goes to onClick and 1 to 9 go to
	 * onBtnClickListener.
	 */
	private final Button[] btn_num = new Button[10];

	private ImageView img_payment_cuser;
	private LinearLayout layout_keypad;
	private Button  btn_allclear, btn_del, btn_paycheck, btn_text_del;

	private EditText ipt_buyComment;

	private LinearLayout layout_comtbox;

	private EditText ipt_totalpay;

	/**
	 * Raw amount digits without separators, "0" when nothing is entered; appends stop at 9
	 * characters so Integer.parseInt cannot overflow (999,999,999 is below the int maximum).
	 */
	private String totalResult = "0";

	/**
	 * Join step read from PayAtSingleton in onCreateView; three of its values send the check
	 * button to JoinCheck instead of payment.
	 */
	private String statat = null;

	private String prop_comment_hint;

	/**
	 * Comment text captured by getValue.
	 */
	private String commant = "";

	KKokjeeDB db;

	/**
	 * Sent as the "instalment" extra; init and onResume reset it to 0, so ProductPayCheck receives
	 * "0" unless another caller changes it.
	 */
	private int cardInstalment = 0;

	/**
	 * Full-screen overlay added to the activity in onCreateView and removed in onDestroyView; it
	 * reports soft keyboard show and hide events.
	 */
	private EditBoxKeybod softKeyboardDecector;

	private Handler handler;

	private Runnable run;
	private String pay_type = null;

	private Spinner spinner;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		new PrefUtil(getActivity());
		View view = inflater.inflate(R.layout.main_payment, null);
		PayAtSingleton payAtSingleton = PayAtSingleton.getInstance();
		prop_comment_hint = payAtSingleton.getPropCommentHint();
		pay_type = ((MainTabView) getActivity()).getType();
		commant = "";
		// The step must be read before init, because the check button compares it.
		statat = payAtSingleton.getStep();
		init(view);
		handler = new Handler();
		softKeyboardDecector = new EditBoxKeybod(getActivity());
		// The overlay is attached to the activity, not to this fragment's view, so it outlives the
		// view unless onDestroyView removes it.
		getActivity().addContentView(softKeyboardDecector, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		softKeyboardDecector.setOnShownKeyboard(new EditBoxKeybod.OnShownKeyboardListener() {

			@Override
			public void onShowSoftKeyboard() {
				layout_keypad.setVisibility(View.GONE);
				img_payment_cuser.setVisibility(View.GONE);
			}
		});

		softKeyboardDecector.setOnHiddenKeyboard(new EditBoxKeybod.OnHiddenKeyboardListener() {

			@Override
			public void onHiddenSoftKeyboard() {
				// Posting the restore defers it to a later turn of the main looper instead of
				// running it inside the overlay's callback.
				run = new Runnable() {

					@Override
					public void run() {
						layout_keypad.setVisibility(View.VISIBLE);
						Editable etext = ipt_totalpay.getText();
						// Puts the cursor after the last character so the displayed amount stays
						// right-anchored.
						Selection.setSelection(etext, etext.length());
					}
				};

				handler.post(run);

			}
		});

		return view;
	}

	/**
	 * Hides both inputs' keyboards, stores the comment, and reports whether anything was entered:
	 * true when the amount is not "0" or the comment is non-empty (amount "0" with comment
	 * "coffee" gives true).
	 */
	public boolean getValue() {
		KkokjeeUtil.inputKeyHide(getActivity(), ipt_buyComment);
		KkokjeeUtil.inputKeyHide(getActivity(), ipt_totalpay);
		commant = ipt_buyComment.getText().toString();
		if (!totalResult.equals("0") || !commant.equals("")) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onDestroyView() {
		// Without this removal, each new onCreateView would add another overlay and another set of
		// keyboard listeners to the activity.
		if (softKeyboardDecector != null && softKeyboardDecector.getParent() != null) {
			((ViewGroup) softKeyboardDecector.getParent()).removeView(softKeyboardDecector);
		}
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Clears the amount each time the fragment resumes, for example after returning from
		// ProductPayCheck.
		ipt_totalpay.setText("0");
		totalResult = "0";
		cardInstalment = 0;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Starts the cursor-image animation 750 ms after onStart; any exception from it is logged
		// instead of thrown.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					FrameByFrameAnimation frame_anim = new FrameByFrameAnimation(img_payment_cuser);
					frame_anim.start();
				} catch (Exception e) {
					CustomLog.e(e.getMessage(), e);
				}
			}
		}, 750);
	}

	public void onDbComment() {
		// Texts and codes come from two separate queries and are paired by index, so both lists
		// must have the same order and length.
		ArrayList<String> arryComment = db.onCommentData();
		final ArrayList<String> arrycommentCode = db.onCommentCode();

		// The same placeholder goes to index 0 of both lists, so spinner position n still matches
		// code n.
		arryComment.add(0, "코멘트 값을 선택해주세요.");
		arrycommentCode.add(0, "코멘트 값을 선택해주세요.");

		// Size 1 means the database returned no comments, so the free-text field replaces the
		// spinner.
		if (arryComment.size() == 1) {
			ipt_buyComment.setVisibility(View.VISIBLE);
			spinner.setVisibility(View.GONE);

		} else {
			ipt_buyComment.setVisibility(View.GONE);
			spinner.setVisibility(View.VISIBLE);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, arryComment);

		spinner.setAdapter(adapter);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long rowId) {

				if (position == 0) {
					ipt_buyComment.setText("");
				} else {
					// Writes the code list entry, not the displayed text: position 2 puts the
					// second database code into the field.
					ipt_buyComment.setText(arrycommentCode.get(position));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Limit the spinner's drop-down height via its private popup field
		try {
			int spinnerHeight = 300;
			WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int height = size.y;
			if (height > 0) {
				// Drop-down height is screen height divided by 2.5, for example 1920 / 2.5 = 768
				// px; 300 is used only if the height reads as 0.
				spinnerHeight = (int) (height / 2.5);
			}
			// Reflection on the private mPopup field; if it is missing or not a ListPopupWindow,
			// the exception is swallowed and the spinner keeps its default height.
			Field popup = Spinner.class.getDeclaredField("mPopup");
			popup.setAccessible(true);
			ListPopupWindow window = (ListPopupWindow) popup.get(spinner);
			window.setHeight(spinnerHeight);
		} catch (Exception e) {

		}
	}

	private void init(View view) {
		// The database must exist before onDbComment, and the spinner and comment field must be
		// bound before it.
		db = new KKokjeeDB(getActivity());
		spinner = (Spinner) view.findViewById(R.id.spinner_comment);
		img_payment_cuser = (ImageView) view.findViewById(R.id.img_payment_cuser);

		img_payment_cuser.setBackgroundResource(R.anim.textcuser);
		btn_text_del = (Button) view.findViewById(R.id.btn_text_del);
		layout_comtbox = (LinearLayout) view.findViewById(R.id.paymentTop);
		ipt_buyComment = (EditText) view.findViewById(R.id.iptitme);

		onDbComment();
		if (!(prop_comment_hint == null || prop_comment_hint.equals(""))) {
			ipt_buyComment.setHint(prop_comment_hint);
		}

		for (int i = 0; i < btn_num.length; i++) {
			String mButtonID = "button" + i;
			// Buttons are found by resource name "button0" to "button9", so the layout must define
			// exactly those ids.
			int resID = getResources().getIdentifier(getActivity().getPackageName() + ":id/" + mButtonID, null, null);
			btn_num[i] = (Button) view.findViewById(resID);
			if (i == 0) {
				btn_num[i].setOnClickListener(this);
			} else {
				// Digits 1 to 9 are read from the view tag, so each of these buttons needs its
				// digit as its tag.
				btn_num[i].setOnClickListener(onBtnClickListener);
			}

		}

		btn_text_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ipt_buyComment.setText("");
			}
		});
		btn_allclear = (Button) view.findViewById(R.id.button00);
		btn_paycheck = (Button) view.findViewById(R.id.buttoncheck);
		btn_del = (Button) view.findViewById(R.id.payment_del);
		ipt_totalpay = (EditText) view.findViewById(R.id.payment_pay);
		layout_keypad = (LinearLayout) view.findViewById(R.id.keyLayout);

		ipt_buyComment.setOnClickListener(this);
		ipt_totalpay.setText("0");
		totalResult = "0";
		cardInstalment = 0;
		ipt_buyComment.setFocusableInTouchMode(true);
		// TYPE_NULL keeps the system keyboard off this field, so the amount changes only through
		// the keypad.
		ipt_totalpay.setInputType(InputType.TYPE_NULL);
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(ipt_totalpay.getWindowToken(), 0);

		ipt_buyComment.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Returning false lets the EditText still handle the touch, keeping focus and
				// cursor placement.
				layout_keypad.setVisibility(View.GONE);
				KkokjeeUtil.inputKeyShow(getActivity(), ipt_buyComment);
				return false;
			}
		});
		ipt_buyComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Both Done and Enter hide the keyboard, keypad and cursor; handled stays false,
				// so the editor's default action still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					KkokjeeUtil.inputKeyHide(getActivity(), ipt_buyComment);
					layout_keypad.setVisibility(View.GONE);
					img_payment_cuser.setVisibility(View.GONE);

					handled = false;
				} else if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					KkokjeeUtil.inputKeyHide(getActivity(), ipt_buyComment);
					layout_keypad.setVisibility(View.GONE);
					img_payment_cuser.setVisibility(View.GONE);

					handled = false;
				}
				return handled;
			}
		});
		ipt_totalpay.setOnClickListener(onInputBoxClickListener);
		layout_comtbox.setOnClickListener(onInputBoxClickListener);
		btn_allclear.setOnClickListener(this);
		btn_del.setOnClickListener(this);
		btn_paycheck.setOnClickListener(this);
	}

	private final View.OnClickListener onBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			CustomLog.d("number", view.getTag().toString());
			numberBtnClick(view.getTag().toString());
		}
	};

	/**
	 * Shared by the amount field and the top comment box: it restores keypad mode by hiding the
	 * keyboard, re-applying TYPE_NULL and showing the cursor image.
	 */
	private final View.OnClickListener onInputBoxClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			KkokjeeUtil.inputKeyHide(getActivity(), ipt_totalpay);
			ipt_totalpay.setInputType(InputType.TYPE_NULL);
			img_payment_cuser.setVisibility(View.VISIBLE);
			Editable etext = ipt_totalpay.getText();
			Selection.setSelection(etext, etext.length());
		}
	};

	private void numberBtnClick(String val) {


		// A lone "0" is replaced rather than extended, so "0" then 5 gives "5", not "05".
		if (totalResult.equals("0") && totalResult.length() == 1) {
			totalResult = "";
		}
		// With the 9-digit cap, "1234" plus 5 gives "12345", shown as "12,345".
		if (totalResult.length() < 9) {
			totalResult += val;
			DecimalFormat dc = new DecimalFormat("#,###");
			ipt_totalpay.setText(dc.format(Integer.parseInt(totalResult)));
			Editable etext = ipt_totalpay.getText();
			Selection.setSelection(etext, etext.length());
		}

	}

	@Override
	public void onClick(View v) {
		if (v == ipt_buyComment) {

			layout_keypad.setVisibility(View.GONE);
			img_payment_cuser.setVisibility(View.GONE);
		} else if (v == btn_num[0]) {

			// Zero on an empty amount leaves "0" and only moves the cursor; otherwise "12" becomes
			// "120".
			if (totalResult.equals("0")) {
				if (totalResult.length() == 1) {
					totalResult = "0";
					Editable etext = ipt_totalpay.getText();
					Selection.setSelection(etext, etext.length());
				} else {
					if (totalResult.length() < 9) {
						totalResult += "0";
						DecimalFormat dc = new DecimalFormat("#,###");
						ipt_totalpay.setText(dc.format(Integer.parseInt(totalResult)));
						Editable etext = ipt_totalpay.getText();
						Selection.setSelection(etext, etext.length());
					}
				}
			} else {
				if (totalResult.length() < 9) {
					totalResult += "0";
					DecimalFormat dc = new DecimalFormat("#,###");
					ipt_totalpay.setText(dc.format(Integer.parseInt(totalResult)));
					Editable etext = ipt_totalpay.getText();
					Selection.setSelection(etext, etext.length());
				}
			}

		} else if (v == btn_allclear) {
			totalResult = "0";
			DecimalFormat dc = new DecimalFormat("#,###");
			ipt_totalpay.setText(dc.format(Integer.parseInt(totalResult)));
			Editable etext = ipt_totalpay.getText();
			Selection.setSelection(etext, etext.length());


		} else if (v == btn_del) {
			// Backspace drops the last digit ("123" to "12"); a single digit such as "5" becomes
			// "0", never an empty string.
			if (totalResult.length() - 1 < 1) {
				totalResult = "0";

			} else {
				totalResult = totalResult.substring(0, totalResult.length() - 1);
			}

			DecimalFormat dc = new DecimalFormat("#,###");
			ipt_totalpay.setText(dc.format(Integer.parseInt(totalResult)));
			Editable etext = ipt_totalpay.getText();
			Selection.setSelection(etext, etext.length());
		} else if (v == btn_paycheck) {

			// A zero amount stops here with the "enter a price" dialog before any step or type
			// check.
			if (Integer.parseInt(totalResult) == 0) {
				onCreateDialog(7003).show();
			} else {
				// For these join steps, JoinCheck takes over and no payment starts.
				if (statat.equals("made_account") || statat.equals("put_basic_info") || statat.equals("on_progress")) JoinCheck.PayatJoinCheck(getActivity(), statat);
				else {
					// Type "1234" needs at least 200: 150 shows dialog 8002 and 250 opens
					// ProductPayCheck.
					if (Integer.parseInt(totalResult) >= 200 && pay_type.equals("1234")) {
						ArrayList<ProductData> arrycp = new ArrayList<ProductData>();
						// The list holds one entry carrying the raw amount digits and the comment
						// field's current text.
						arrycp.add(0, new ProductData(null, totalResult, null, null, "", ipt_buyComment.getText().toString()));
						Intent intent = new Intent(getActivity(), ProductPayCheck.class);
						// SINGLE_TOP reuses ProductPayCheck if it is already at the top of the
						// stack, instead of stacking another copy.
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						Bundle bundle = new Bundle();
						bundle.putSerializable("Product_Date", arrycp);
						bundle.putString("instalment", cardInstalment + "");
						bundle.putString("type", pay_type);
						intent.putExtras(bundle);
						startActivity(intent);
					} else if (pay_type.equals("1234")) {
						onCreateDialog(8002).show();
					} else if (Integer.parseInt(totalResult) >= 100 && pay_type.equals("2143")) {
						ArrayList<ProductData> arrycp = new ArrayList<ProductData>();
						arrycp.add(0, new ProductData(null, totalResult, null, null, "", ipt_buyComment.getText().toString()));
						Intent intent = new Intent(getActivity(), ProductPayCheck.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						Bundle bundle = new Bundle();
						bundle.putSerializable("Product_Date", arrycp);
						bundle.putString("instalment", cardInstalment + "");
						bundle.putString("type", pay_type);
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						// Any pay type other than the two checked above also ends here, whatever
						// the amount.
						onCreateDialog(8006).show();
					}

				}
			}

		}

	}
	
	/**
	 * Builds, but does not show, the dialog for id; unknown ids return null, so callers that chain
	 * show() must pass a listed id.
	 */
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 7001:
				CustomDialogTypeShortButton.Builder builder1 = new CustomDialogTypeShortButton.Builder(getActivity());
				builder1.setMessage("꼭지에 처음 오신것을 환영합니다.\n장치 사용법을 익히셔야\n사용이 가능합니다")
						.setNegativeButton("확인", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								CustomLog.d("빼온값",statat);
								dialog.dismiss();
							}
						});
				dialog = builder1.create();
				break;
			case 7002:
				CustomDialogTypeShortButton.Builder builder2 = new CustomDialogTypeShortButton.Builder(getActivity());
				builder2.setMessage("로그인페이지로 가시겠습니까?").setNegativeButton("아니요", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				}).setPositiveButton("예", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// "Yes" opens MainMenu and finishes the host activity.
						Intent i = new Intent(getActivity(), MainMenu.class);
						startActivity(i);
						getActivity().finish();
						dialog.dismiss();

					}
				});
				dialog = builder2.create();
				break;
			case 7003:
				CustomDialogTypeShortButton.Builder builder3 = new CustomDialogTypeShortButton.Builder(getActivity());
				builder3.setMessage("가격을 입력해주세요.").setNegativeButton("예", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				dialog = builder3.create();
				break;
			case 8002:

				CustomDialogTypeShortButton.Builder builder6 = new CustomDialogTypeShortButton.Builder(getActivity());
				builder6.setMessage("200원 미만은 현금결제가 불가능합니다.").setNegativeButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				dialog = builder6.create();
				break;
			case 8006:


				CustomDialogTypeShortButton.Builder builder8 = new CustomDialogTypeShortButton.Builder(getActivity());
				builder8.setMessage("100원 미만은 카드결제가 불가능합니다.").setNegativeButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				dialog = builder8.create();
				break;

			default:
				break;
		}

		// Returns null when no case matched.
		return dialog;
	}

}
