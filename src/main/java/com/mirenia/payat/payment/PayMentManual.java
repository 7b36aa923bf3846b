/*
 * Shows a full-screen card entry dialog. The four card number groups are typed on TransKeyCtrl
 * secure keypads, and the expiry year and month on ordinary text fields. create() inflates the
 * layout, sets up one keypad controller per group, and wires the touch and button handlers. Each
 * keypad's done callback decrypts the typed digits into the matching cardnumber slot. The OK
 * button joins the four slots and passes them, with the year and month text, to the
 * onPayMentManualOk delegate, which must be set before OK is pressed.
 */
package com.mirenia.payat.payment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quarira.transkey.ITransKeyActionListener;
import com.quarira.transkey.TransKeyActivity;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.TransKeyCtrl;
import com.mirenia.payat.R;
import com.mirenia.util.CustomLog;
import com.mirenia.util.KkokjeeUtil;

/**
 * 입력 커스텀 다이얼로그
 * 
 *
 */
public class PayMentManual extends Dialog {

	public PayMentManual(Context context, int theme) {
		super(context, theme);
	}

	public PayMentManual(Context context) {
		super(context);
	}

	/**
	 * Receives the joined card number and the raw year and month text when OK is pressed.
	 */
	public interface onPayMentManualOk {
		public void onButtonClickOk(String cardnumber, String year,
				String month);
	}

	public static class Builder {
		private final Context context;
		private View contentView;

		private onPayMentManualOk onPayMentManualDelegate;
		/**
		 * One container per card number group, indexed 0 to 3 like ipt_Cardnumber, cardnumber and
		 * m_tkMngr. The same index ties a field to its keypad and to its decrypted digits.
		 */
		private RelativeLayout[] relativeLayout = {null, null, null, null};

		private EditText ipt_month;
		private EditText ipt_year;
		private EditText[] ipt_Cardnumber = new EditText[4];
		private String year = "";
		private String month = "";
		/**
		 * Decrypted digits per group. A slot stays empty until its keypad finishes with data, and
		 * a cancel resets it to empty.
		 */
		String[] cardnumber = {"", "", "", ""};
		FrameLayout keyboard;
		/**
		 * Index of the card group touched last. The close, no and OK buttons use it to finish that
		 * group's keypad.
		 */
		private int selectTag = 0;

		/**
		 * initTransKeyPad creates these controllers lazily and keeps them, so a second create() on
		 * the same Builder reuses them.
		 */
		TransKeyCtrl[] m_tkMngr = new TransKeyCtrl[4];

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public void setOnPayatDelegate(onPayMentManualOk positiveButtonClickListener) {
			this.onPayMentManualDelegate = positiveButtonClickListener;
		}

		public PayMentManual create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final PayMentManual dialog = new PayMentManual(context,
					android.R.style.Theme_Translucent_NoTitleBar);

			View layout = inflater.inflate(R.layout.paymanual, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			// 키보드
			keyboard = (FrameLayout) layout.findViewById(R.id.keypadContainer);

			ipt_month = (EditText) layout.findViewById(R.id.monthinput);
			ipt_year = (EditText) layout.findViewById(R.id.yearinput);

			relativeLayout[0] = (RelativeLayout) layout
					.findViewById(R.id.cardnumberinput);
			relativeLayout[1] = (RelativeLayout) layout
					.findViewById(R.id.cardnumberinput2);
			relativeLayout[2] = (RelativeLayout) layout
					.findViewById(R.id.cardnumberinput3);
			relativeLayout[3] = (RelativeLayout) layout
					.findViewById(R.id.cardnumberinput4);

			ipt_Cardnumber[0] = (EditText) relativeLayout[0]
					.findViewById(R.id.editText);
			// Each tag is the group index, which the touch listener reads back to pick the keypad
			// controller.
			ipt_Cardnumber[0].setTag(0);
			ipt_Cardnumber[1] = (EditText) relativeLayout[1]
					.findViewById(R.id.editText);
			ipt_Cardnumber[1].setTag(1);

			ipt_Cardnumber[2] = (EditText) relativeLayout[2]
					.findViewById(R.id.editText);
			ipt_Cardnumber[3] = (EditText) relativeLayout[3]
					.findViewById(R.id.editText);

			ipt_Cardnumber[2].setTag(2);

			ipt_Cardnumber[3].setTag(3);
			for (int i = 0; i < 4; i++) {
				// Every group gets the same setup: keypad type 4, input type 0, at most 4
				// characters and margin 2. All groups share one keypad container and one balloon
				// view.
				initTransKeyPad(i, 4, 0,
						"최대입력 4", "번호입력", // 입력 데이터 가이드
						4, "최대 글자 4자를 입력하셨습니다.", 2, keyboard,
						(EditText) relativeLayout[i].findViewById(R.id.editText),
						(HorizontalScrollView) relativeLayout[i]
								.findViewById(R.id.keyscroll),
						(LinearLayout) relativeLayout[i]
								.findViewById(R.id.keylayout),
						(ImageButton) relativeLayout[i]
								.findViewById(R.id.clearall),
						(RelativeLayout) layout.findViewById(R.id.keypadBallon));
				// Each group's clear-all view is hidden.
				relativeLayout[i].findViewById(R.id.clearallView).setVisibility(View.GONE);

			}

			final PayMentManual dialog2 = dialog;

			// Touching a date field closes all four secure keypads. Returning false lets the field
			// still take the touch as usual.
			ipt_month.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					for (int i = 0; i < 4; i++) {
						m_tkMngr[i].finishTransKey(true);
					}
					return false;
				}
			});

			ipt_year.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					for (int i = 0; i < 4; i++) {
						m_tkMngr[i].finishTransKey(true);
					}
					return false;
				}
			});

			for (int i = 0; i < 4; i++) {

				ipt_Cardnumber[i].setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {

						// Hides the system keyboard from both date fields before a secure keypad
						// opens.
						KkokjeeUtil.inputKeyHide(context, ipt_month);
						KkokjeeUtil.inputKeyHide(context, ipt_year);

						// Every group's keypad is finished first, so no other group's keypad stays
						// open beside the touched one.
						for (int i = 0; i < 4; i++)
							m_tkMngr[i].finishTransKey(true);

						// Example: touching the third group reads tag 2 and stores it in
						// selectTag. It then re-applies controller 2's own secure key and shows
						// its keypad.
						selectTag = (Integer) v.getTag();
						m_tkMngr[(Integer) v.getTag()]
								.setSecureKey(m_tkMngr[(Integer) v.getTag()]
										.getSecureKey());
						m_tkMngr[(Integer) v.getTag()]
								.showKeypad(4);
						return false;
					}
				});
			}
			((Button) layout.findViewById(R.id.btn_close))
					.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Finishes the selected keypad with false rather than the true that OK
							// uses, then dismisses without calling the delegate.
							m_tkMngr[selectTag].finishTransKey(false);
							dialog2.dismiss();
						}
					});
			
			((Button) layout.findViewById(R.id.btn_no))
			.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					m_tkMngr[selectTag].finishTransKey(false);
					dialog2.dismiss();
				}
			});

			((Button) layout.findViewById(R.id.btn_ok))
					.setOnClickListener(new android.view.View.OnClickListener() {

						// 최종 완료
						@Override
						public void onClick(View arg0) {

							year = ipt_year.getText().toString();
							month = ipt_month.getText().toString();

							m_tkMngr[selectTag].finishTransKey(true);

							// Example: slots "1234", "5678", "9012" and "3456" join to
							// "1234567890123456". A group that never finished adds nothing, so the
							// string can be shorter than sixteen digits.
							String cardString = cardnumber[0] + cardnumber[1]
									+ cardnumber[2] + cardnumber[3];

							onPayMentManualDelegate.onButtonClickOk(
									cardString, year, month);
							dialog2.dismiss();
						}
					});

			if (contentView != null) {
				((LinearLayout) layout.findViewById(R.id.content))
						.removeAllViews();
				((LinearLayout) layout.findViewById(R.id.content))
						.addView(
								contentView,
								new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
										ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			dialog.setContentView(layout);
			// Stretches the window to fill both directions once the content is set, on top of the
			// translucent no-title theme.
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return dialog;
		}


		// 키패드 실행 View 보여지는 Controller
		public void initTransKeyPad(int i, int nType, int nInputType, String sLabel,
				String sSetHint, int disablecount, String setErrorCount,
				int nMargin,

				// 키패드 기본 전체 레이아웃
				FrameLayout keypadContainer,

				// 키패드 에디트 폼
				EditText editCardnumber,

				// 키패드 내부 스크롤바
				HorizontalScrollView keyscroll,

				// 키패드 내부 실제 컨탠츠 레이아웃
				LinearLayout keylayout,

				// 키패드 클리어버튼
				ImageButton button,

				// 키패드 백 레이아웃
				RelativeLayout keypadback) {

			// Any exception during setup is only printed and not rethrown.
			try {
				if (m_tkMngr[i] == null)
					m_tkMngr[i] = new TransKeyCtrl(context);
				// The final argument 20 goes into mTK_SetEditCharReduceRate.
				Intent intent = getIntentParam(nType, // 키패드 타입
						nInputType, // 입력 타입
						sLabel, // 키패드 title text
						sSetHint, // 힌트 text
						disablecount, // 최대 글자수
						setErrorCount, // 최대 글자수 초과시 경고창 메시지
						nMargin, // 키패드 마진 값
						20);
				m_tkMngr[i].init(intent, keypadContainer, editCardnumber,
						keyscroll, keylayout, button, keypadback);

				// The listener captures i, so each keypad's results land in its own cardnumber
				// slot.
				m_tkMngr[i]
						.setTransKeyListener(new ITransKeyActionListener() {

							@Override
							public void done(Intent result) {

								String cipherData;
								String dummyData;
								byte[] secureKey;
								int dataLength;
								String plainData = "";

								// A null result or a zero length leaves the slot unchanged.
								if (result == null)
									return;

								cipherData = result
										.getStringExtra("mTK_cipherData");
								dummyData = result
										.getStringExtra("mTK_dummyData");
								secureKey = result
										.getByteArrayExtra("mTK_secureKey");
								dataLength = result.getIntExtra(
										"mTK_dataLength", 0);

								if (dataLength == 0)
									return;

								CustomLog.e("tag", "cipherData = >" + cipherData
										+ "\n secureKey => " + secureKey
										+ "\n dummyData= > " + dummyData);
								TransKeyCipher cipher;
								try {
									// The keypad returns ciphertext plus the key it used. These
									// are decrypted with the SEED cipher into a buffer of exactly
									// dataLength bytes. A failed or throwing decryption leaves
									// plainData empty, so the slot becomes empty.
									cipher = new TransKeyCipher("SEED");
									cipher.setSecureKey(secureKey);

									byte[] plainData2 = new byte[dataLength];

									if (cipher.getDecryptCipherData(cipherData,
											plainData2))
										plainData = new String(plainData2);
								} catch (Exception e) {
									e.printStackTrace();
								}
								setData(i, plainData, cipherData, dummyData);
							}

							@Override
							public void cancel(Intent result) {

								// Cancel clears the keypad's own input as well as the slot.
								m_tkMngr[i].ClearAllData();
								setData(i, "", "", "");
							}
						});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		private void setData(int i, String plainData, String cipherData,
				String dummyData) {
			// Every finish, whether done or cancel, hides the shared keypad container.
			keyboard.setVisibility(View.GONE);
			CustomLog.e(
					"caradadsa",
					"card number = > " + cardnumber + "year => " + year
							+ "month => " + month
							+ "cipherText =>" + cipherData);

			if (plainData != null) {
				cardnumber[i] = plainData;
			} else {
				System.gc();
			}

		}

		/**
		 * Packs the keypad options into an Intent aimed at TransKeyActivity. initTransKeyPad
		 * passes it to TransKeyCtrl.init.
		 */
		public Intent getIntentParam(int nType, // 키패드 타입
				int nInputType, // 입력 타입
				String sLabel, // 라벨
				String sSetHint,// 힌트
				int disableCount,// 최대 글자수
				String setErrorCount, // 초박입력시 메시지
				int nMargin, // 키패드 여백
				int nrate)
		{
			Intent intent = new Intent(this.context.getApplicationContext(),
					TransKeyActivity.class);
			intent.putExtra("mTK_keypadType", nType);
			intent.putExtra("mTK_inputType", nInputType);
			intent.putExtra("mTK_label", sLabel);
			intent.putExtra("mTK_disableSpace", false);
			intent.putExtra("mTK_maxLength", disableCount);
			intent.putExtra("mTK_maxLengthMessage", setErrorCount);
			intent.putExtra("mTK_cryptType", 0);
			intent.putExtra("mTK_setHint", sSetHint);
			intent.putExtra("mTK_setHintTextSize", 0);
			intent.putExtra("mTK_showCursor", true);
			intent.putExtra("mTK_SetEditCharReduceRate", nrate);

			intent.putExtra("mTK_disableSymbol", false);
			intent.putExtra("mTK_disableSymbolMessage", "심볼키는 사용할 수 없습니다.");

			intent.putExtra("mTK_SetKeypadMargin", nMargin);

			return intent;
		}

	}
}
