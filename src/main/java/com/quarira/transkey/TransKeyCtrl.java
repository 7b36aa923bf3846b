/*
 * Drives an on-screen secure keypad: it reads its settings from an Intent, builds a KeypadView
 * inside a container and receives key presses back through onKey. Each accepted key becomes a
 * 16-byte block (keypad type + 1, key code + 1). That block is encrypted by TransKeyCipher and
 * appended to cipherData, while a random dummy character and an image or bullet view are added to
 * the display row. TransKeyViewData holds the shared state, and cipherData, realDataLength and
 * dummyValues are kept in step by handleCharacter, handleBackspace and ClearAllData. One of the
 * init overloads must run before showKeypad or any key event, because initSet creates the view
 * data and the cipher. Done, cancel or finishTransKey hide the keypad and pass an Intent carrying
 * the hex cipher data, the key and HMAC-prefixed strings to the ITransKeyActionListener.
 */
package com.quarira.transkey;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Serves as the click listener for the clear-all button and as the IKeypadActionListener that each
 * KeypadView it creates calls back into.
 */
public class TransKeyCtrl implements View.OnClickListener, IKeypadActionListener {
/** 입력필드 이미지 리소스 이름 */
	static String KEY_PRE_STRING_INPUT_PASSWORD = "transkey_input_password";
	/**
	 * Drawable name prefixes that DisplayImage completes with a number: index 0 for lowercase
	 * letters, 1 for uppercase, 2 for digits and for symbols at key index 10 to 20, and 3 for the
	 * remaining symbols.
	 */
	static String[] KEY_PRE_STRING_INPUT = { "transkey_input_eng_",  "transkey_input_cap_", "transkey_input_key_", "transkey_input_sym_", "transkey_input_key_" };
	private static final String LOG_TAG = "TransKeyCtrl";
	/**
	 * A single bullet glyph, shown once per character when inputType is 1 and the row is built
	 * from text views.
	 */
	private final String passwordChar = "\u2022";
	
	/**
	 * Created only when mTK_PlayResButtonSound is true; soundid stays 0 when no sound was loaded,
	 * and playBtnEffectOnlyResSound treats 0 as "play nothing".
	 */
	private SoundPool sound_pool; 
	private int soundid;
/** 모델 */
	private TransKeyCipher m_transkeyCipher;
	/**
	 * Null until initSet runs, so every method that reads it depends on an init call having
	 * happened first.
	 */
	private TransKeyViewData m_transKeyViewData = null;

/** 컨트롤 */
	private FrameLayout m_keypadContainer;
	private EditText m_imageeditText;
	private LinearLayout m_imageKeyContainer;
	private HorizontalScrollView m_keyscrollView;
	
/** 뷰 */
	private KeypadView m_curKeyPad;
	
	/**  콜백 */
	ITransKeyActionListener listener;
	/**
	 * Main-thread handler used to post threadTask 2000 ms after a character is typed; callers
	 * remove pending callbacks before posting, so only the newest character's timer is live.
	 */
	private Handler handler = new Handler();
	private Runnable threadTask = new Runnable() {
		@Override
		public void run() {
			ReplaceLastCharToAsterisk();
		}
	};
	
	private Context m_context;
	Resources m_resources;

/** 상태바 높이 */
	int m_iStatusBarHeight = 0;
	/**
	 * Guards getStatusBarHeight so the height is measured once per controller, on the first popup.
	 */
	boolean m_isGetStatusBar = false;
	
	/**
	 * Bottom padding for the third keypad row in pixels, already multiplied by m_iScale in initSet
	 * and passed to each full keypad built by showKeypadEx.
	 */
	int m_line3Padding = 0;
	
	/**
	 * Popup backgrounds reloaded by getPopupRes on every keypad switch and chosen by TouchZoomDown
	 * from the keypad type and the touched column.
	 */
	private Drawable m_dNumberPopup;
	private Drawable m_dLeftQuertyPopup;
	private Drawable m_dMidQuertyPopup;
	private Drawable m_dRightQuertyPopup;
	
	/**
	 * The activity window, read by getStatusBarHeight to find the visible frame.
	 */
	Window m_kWindow = null;

/** 화면 배율 */
	private float m_iScale;
	
	/**
	 * One Toast reused for the max-length message so repeated presses update its text instead of
	 * stacking new toasts.
	 */
	Toast m_toast = null;
	
/** TouchZoom */
	RelativeLayout m_containerZoom = null;
	
/** ClearAll */
	ImageButton m_btnClearAll = null;
	
/**  METHODS **/
	public TransKeyCtrl(Context context) throws Exception {
		// The context is cast to Activity here and in the id-based init, so passing a non-Activity
		// context fails with a ClassCastException.
		this.m_context = context;
		m_resources = m_context.getResources();
		m_kWindow = ((Activity)m_context).getWindow();
		m_iScale = context.getResources().getDisplayMetrics().scaledDensity;
	}

	/*
	 * ID를 기반으로 한 컨트롤 Setter
	 */
	public void init(Intent intent, int vKeypadContainer, int vImageEditText, int viewScroll, int vLinearLayout, int btnClearAll, int containerZoom) {
		// Looks each control up by id in the activity's current layout; the casts require the ids
		// to name views of exactly these widget types.
		this.m_keypadContainer = (FrameLayout) ((Activity) m_context).findViewById(vKeypadContainer);
		this.m_imageeditText = (EditText) ((Activity) m_context).findViewById(vImageEditText);
		this.m_imageKeyContainer = (LinearLayout) ((Activity) m_context).findViewById(vLinearLayout);
		this.m_keyscrollView = (HorizontalScrollView) ((Activity) m_context).findViewById(viewScroll);
		this.m_containerZoom = (RelativeLayout ) ((Activity) m_context).findViewById(containerZoom);
		this.m_btnClearAll = (ImageButton)((Activity) m_context).findViewById(btnClearAll);
		
		// Both init overloads end in initSet, so the two differ only in how the controls are
		// supplied.
		initSet(intent);
	}
	
	/*
	 * FrameLayout등 레이아웃 타입을 기반으로 한 컨트롤 Setter
	 */
	public void init(Intent intent, FrameLayout keypadFrameLayout, EditText imageEditText, HorizontalScrollView viewScroll, LinearLayout viewimageKeyContainer, ImageButton btnClearAll, RelativeLayout containerZoom) {
		// Same as the id-based init, but takes the views directly; btnClearAll and containerZoom
		// may be null for the button, though TouchZoomUp and TouchZoomDown use the zoom container
		// without a null check.
		this.m_keypadContainer = keypadFrameLayout;
		this.m_imageeditText = imageEditText;
		this.m_imageKeyContainer = viewimageKeyContainer;
		this.m_keyscrollView = viewScroll;
		this.m_containerZoom = containerZoom;
		this.m_btnClearAll = btnClearAll;
		
		initSet(intent);
	}
	
	/**
	 * Normalises every Intent extra into TransKeyViewData, sets up the cipher and key, clears old
	 * input, hides the keypad and reloads the optional key sound.
	 */
	private void initSet(Intent intent) {
		if(m_btnClearAll != null) m_btnClearAll.setOnClickListener(this);
		
		m_transKeyViewData = new TransKeyViewData();
		
		// 인텐트에 따른 인자값 셋팅
		int cryptType = intent.getIntExtra("mTK_cryptType", 0);
		// Type 0 generates a fresh key below and type 1 takes the caller's mTK_secureKey; any
		// other value falls back to 0.
		if (cryptType != 0 && cryptType != 1) {
			cryptType = 0; // RandomKey
		}
		
		// With no algorithm extra the cipher is built for SEED.
		String cryptAlgorithm = intent.getStringExtra("mTK_cryptAlgorithm");
		if (cryptAlgorithm == null) {
			cryptAlgorithm = "SEED";
		}
		
		// 모델에 암복호종류 인자 셋팅
		m_transkeyCipher = new TransKeyCipher(cryptAlgorithm);

		// 보안키처리
		if (cryptType == 0) {
			m_transkeyCipher.generateSecureKey();
		}
		else {
			// If the extra is absent this passes null; showKeypad later regenerates a key when
			// getSecureKey reports none.
			byte[] keyAssign = intent.getByteArrayExtra("mTK_secureKey");
			m_transkeyCipher.setSecureKey(keyAssign);
		}

		// 키패드모드
		int ckKeypadType = intent.getIntExtra("mTK_keypadType", 5);

		// 입력모드
		int inputType = intent.getIntExtra("mTK_inputType", 0);

		// 최대길이
		int maxLength = intent.getIntExtra("mTK_maxLength", 16);

		// 최소길이
		int minLength = intent.getIntExtra("mTK_minLength", 0);
			
		String label = intent.getStringExtra("mTK_label");
		
		boolean bDisableSymbol = intent.getBooleanExtra("mTK_disableSymbol", false);
		String bDisableSymbolMessage = intent.getStringExtra("mTK_disableSymbolMessage");
		
		boolean bDisableSpace = intent.getBooleanExtra("mTK_disableSpace", false);
		
		boolean bSequential = intent.getBooleanExtra("mTK_sequencialkey", false);
		
		boolean showCursor = intent.getBooleanExtra("mTK_showCursor", false);
		
		// 최대길이
		if (maxLength <= 0) {
			// A zero or negative maximum falls back to 16 characters.
			maxLength = 16;
		}

		// 최소 길이
		if (minLength < 0) {
			minLength = 0;
		}

		if (inputType != 0 && inputType != 1 && inputType != 2 && inputType != 3) {
			inputType = 0;
		}

		// A missing label gets a fixed default text.
		if (label == null)
			label = "보안입력";

		// 고유ID설정
		int useUniqueId = intent.getIntExtra("mTK_uniqueId", 0);
		// Only the value 1 turns on the unique-id fields in setIntentData; every other value is
		// treated as off.
		if (useUniqueId != 1) {
			useUniqueId = 0;
		}

		// 힌트 설정
		String strSetHint = intent.getStringExtra("mTK_setHint");
		int hintTextSize = intent.getIntExtra("mTK_setHintTextSize", 0);
		// 최대길이 도달시 메시지
		String strMaxLengthMessage = intent.getStringExtra("mTK_maxLengthMessage");
		// 최소길이 미달시 메시지
		String strMinLengthMessage = intent.getStringExtra("mTK_minLengthMessage");

		if (strSetHint == null) {
			strSetHint = "보안입력필드입니다.";
		}
		
		// 3행 자판 하단 여백 설정
		int line3Padding = (int)(intent.getIntExtra("mTK_SetKeypadMargin", 0) * m_iScale);
		
		// 문자열입력 필드 이미지 축소
		int iEditCharReduceRate = intent.getIntExtra("mTK_SetEditCharReduceRate", 0);
		// Used as a percentage by which typed-character images shrink, so values outside 0 to 100
		// are reset to 0 (no shrinking).
		if(iEditCharReduceRate < 0 || iEditCharReduceRate > 100) iEditCharReduceRate = 0;
		
		boolean bResBtnSound = intent.getBooleanExtra("mTK_PlayResButtonSound", false);
		
		m_transKeyViewData.ckKeypadType = ckKeypadType;
		m_transKeyViewData.inputType = inputType;
		m_transKeyViewData.label = label;
		m_transKeyViewData.curKeypadIndex = ckKeypadType;
		m_transKeyViewData.maxLength = maxLength;
		m_transKeyViewData.minLength = minLength;
		m_transKeyViewData.useUniqueId = useUniqueId;
		m_transKeyViewData.bDisableSymbol = bDisableSymbol;
		m_transKeyViewData.bDisableSpace = bDisableSpace;
		m_transKeyViewData.bSequential = bSequential;
		m_transKeyViewData.strHint = strSetHint;
		m_transKeyViewData.hintSize = hintTextSize;
		m_transKeyViewData.strMaxLengthMessage = strMaxLengthMessage;
		m_transKeyViewData.strMinLengthMessage = strMinLengthMessage;
		m_transKeyViewData.line3Padding = line3Padding;
		m_transKeyViewData.editCharReduceRate = iEditCharReduceRate;
		m_transKeyViewData.showCursor = showCursor;
		m_transKeyViewData.bDisableSymbolMessage = bDisableSymbolMessage;
		m_transKeyViewData.bResBtnSound = bResBtnSound;
		
		// Kept separately because showKeypadEx passes m_line3Padding, not the view data copy, into
		// each keypad.
		m_line3Padding = line3Padding;

		// 데이터 클리어
		ClearAllData();

		// 입력창 화면 표현
		if (m_transKeyViewData.hintSize > 0) {
			m_imageeditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, m_transKeyViewData.hintSize);
		}
		
		// The edit text only carries the hint; typed characters live as views in
		// m_imageKeyContainer, so any text already in it is deleted.
		Editable editText = m_imageeditText.getText();
		int selectLength = editText.length();
		if (selectLength > 0) {
			editText.delete(0, selectLength);
		}

		// Chooses between rebuilding the row as decrypted images (types 0, 2, 3) or as bullets
		// (type 1).
		if (m_transKeyViewData.dummyValues.length() > 0) {
			if (m_transKeyViewData.inputType == 0 || m_transKeyViewData.inputType == 2 || m_transKeyViewData.inputType == 3) {
				// 이미지로 출력
				DisplayImage();
			}
			else {
				// 텍스트로 출력
				displayText();
			}
		}
		
		// Starts hidden; showKeypad makes the container and keypad visible.
		if (m_curKeyPad != null) {
			m_curKeyPad.setVisibility(View.INVISIBLE);
		}
		if (m_keypadContainer != null) {
			m_keypadContainer.setVisibility(View.INVISIBLE);
		}
		
		// Releases a pool left from an earlier init before deciding whether to load a new one, so
		// a repeated init holds at most one pool.
		if(sound_pool != null) {
			sound_pool.release();
			sound_pool = null;
			soundid = 0;
		}
		if(m_transKeyViewData.bResBtnSound) {
			loadSound(m_context);
		}
	}
	
	/*
	 * TRANSKEY KEYPAD
	 */
	public void setSecureKey(byte[] secureKey) {
		m_transkeyCipher.setSecureKey(secureKey);
	}

	public byte[] getSecureKey() {
		return m_transkeyCipher.getSecureKey();
	}

	/**
	 * Replaces the hint and max-length message; FetchComplete re-applies the hint right away when
	 * nothing has been typed.
	 */
	public void setOption(String strSetHint, String strMaxLengthMessage) {
		m_transKeyViewData.strHint = strSetHint;
		m_transKeyViewData.strMaxLengthMessage = strMaxLengthMessage;
		FetchComplete();
	}

	public void setTransKeyListener(ITransKeyActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Order matters: a key is ensured first, the row and data are wiped before the keypad is
	 * built, and the cursor is added only after the row is empty.
	 */
	public void showKeypad(int keypadIndex) {
		byte[] sk = m_transkeyCipher.getSecureKey();
		if (sk == null || sk.length == 0) {
			m_transkeyCipher.generateSecureKey();
		}

		if (m_keypadContainer != null) {
			m_keypadContainer.setVisibility(View.VISIBLE);
		}
		if (m_curKeyPad != null) {
			 m_curKeyPad.setVisibility(View.VISIBLE);
		}

		/*
		 * 데이터 초기화
		 */
		ClearAllData();

		showKeypadEx(keypadIndex);

		if(m_transKeyViewData.showCursor) {
			this.addCursorView(m_imageKeyContainer, m_context);
		}
		
		FetchComplete();
	}

	/**
	 * Types 5 to 9 are built with the padding, symbol and sound options; type 4 uses the shorter
	 * constructor. For any other index no view is built, so the previous keypad is shown again and
	 * kept.
	 */
	private void showKeypadEx(int keypadIndex) {
		/*
		 * 팝업리소스 얻어놓기
		 */
		getPopupRes();

		/*
		 *  이전 키패드 invisible 처리
		 */
		KeypadView prevKeyPad = m_curKeyPad;
		if(m_curKeyPad != null) { 
			m_curKeyPad.setVisibility(View.INVISIBLE);
		}

		if (keypadIndex == 5) { 
			m_curKeyPad = new KeypadView(m_context, 5, 5, m_transKeyViewData.realDataLength, m_transKeyViewData.bSequential, m_line3Padding,m_transKeyViewData.bDisableSymbol, m_transKeyViewData.bResBtnSound);
			m_curKeyPad.setKeypadActionListener(this);
			// Only keypad type 5 publishes its transStringTable into slot 0 of the view data.
			m_transKeyViewData.transStringTable[0] = m_curKeyPad.transStringTable;
			m_keypadContainer.addView(m_curKeyPad);
		}
		else if (keypadIndex == 6) {
			m_curKeyPad = new KeypadView(m_context, 6, 5, m_transKeyViewData.realDataLength, m_transKeyViewData.bSequential, m_line3Padding,m_transKeyViewData.bDisableSymbol, m_transKeyViewData.bResBtnSound);
			m_curKeyPad.setKeypadActionListener(this);
			m_keypadContainer.addView(m_curKeyPad);
		}
		else if (keypadIndex == 7) {
			m_curKeyPad = new KeypadView(m_context, 7, 5, m_transKeyViewData.realDataLength, m_transKeyViewData.bSequential, m_line3Padding,m_transKeyViewData.bDisableSymbol, m_transKeyViewData.bResBtnSound);
			m_curKeyPad.setKeypadActionListener(this);
			m_keypadContainer.addView(m_curKeyPad);
		}
		else if (keypadIndex == 8) {
			 m_curKeyPad = new KeypadView(m_context, 8, 5, m_transKeyViewData.realDataLength, m_transKeyViewData.bSequential, m_line3Padding,m_transKeyViewData.bDisableSymbol, m_transKeyViewData.bResBtnSound);
			 m_curKeyPad.setKeypadActionListener(this);
			 m_keypadContainer.addView(m_curKeyPad);
		}
		else if (keypadIndex == 9) {
			/*
			 * 특문 키패드(9) 생성
			 */
			m_curKeyPad = new KeypadView(m_context, 9,5, m_transKeyViewData.realDataLength, m_transKeyViewData.bSequential, m_line3Padding,m_transKeyViewData.bDisableSymbol, m_transKeyViewData.bResBtnSound);
			m_curKeyPad.setKeypadActionListener(this);
			m_keypadContainer.addView(m_curKeyPad);
		}
		else if (keypadIndex == 4) {
			/*
			 * 숫자 키패드 생성
			 */
			m_curKeyPad = new KeypadView(m_context,4,2, m_transKeyViewData.realDataLength,m_transKeyViewData.bSequential);
			m_curKeyPad.setKeypadActionListener(this);
			// Clearing the container removes the previous keypad, which is why this branch returns
			// before the removeView and curKeypadIndex update below.
			m_keypadContainer.removeAllViews();
			m_keypadContainer.addView(m_curKeyPad);
			return;
		}

		m_curKeyPad.setVisibility(View.VISIBLE);

		/*
		* 현재 키패드값 저장(4키패드가 아닌 경우만 해당됨)
		*/
		m_transKeyViewData.curKeypadIndex = m_curKeyPad.keyPadType;
		// The previous keypad is removed only after the new one is added and shown, so the
		// container is never left empty during a switch.
		if (prevKeyPad != null && prevKeyPad != m_curKeyPad) m_keypadContainer.removeView(prevKeyPad);
	}

	/**
	 * Closes the keypad from outside: true reports through listener.done and false through
	 * listener.cancel, both carrying the current encrypted input.
	 */
	public void finishTransKey(boolean secureMode) {
		if(m_transKeyViewData.showCursor) removeCursorView(m_imageKeyContainer);

		FetchComplete();
		/*
		 * secureMode가 true면 완료 처리, false면 취소 처리하여
		 * 인텐트에 결과값을 담아 리스너에 전달
		 */
		if (secureMode) {
			handleClose(null);
		}
		else {
			handleCancel(null);
		}
	}

	/**
	 * Removes the cursor and its placeholder view while input is paused; resumeCursor adds them
	 * back.
	 */
	public void pauseCursor() {
		if(m_transKeyViewData.showCursor) removeCursorView(m_imageKeyContainer);
	}

	public void resumeCursor() {
		if(m_transKeyViewData.showCursor) this.addCursorView(m_imageKeyContainer, m_context);
	}

	@Override
	public void onKey(Key transKey) {
		int primaryCode = transKey.keyCode;

		if (primaryCode == -8) {
			// 삭제
			handleBackspace();
		}
		else if (primaryCode == -6) {
			// 쉬프트
			handleShift();
		}
		else if (primaryCode == -5) {
			// 완료
			if(m_transKeyViewData.minLength > 0 && m_transKeyViewData.realDataLength < m_transKeyViewData.minLength) {
				// 최소길이 알람
				showMinMessageDialog();
			}
			else {
				if(m_transKeyViewData.showCursor) removeCursorView(m_imageKeyContainer);
				handleClose(null);
			}
			playBtnEffectOnlyResSound(transKey);
			return;
		}
		else if (primaryCode == -10) {
			// 취소
			if(m_transKeyViewData.showCursor) removeCursorView(m_imageKeyContainer);
			handleCancel(null);
			return;
		}
		else if (primaryCode == -1) {
			// 키패드 전환
			if (!m_transKeyViewData.bSequential) {
				// Without sequential mode the same keypad type is rebuilt; in sequential mode
				// types 5/6 move to 7 and 7/8 move to 5, while other types do nothing.
				showKeypadEx(m_curKeyPad.keyPadType);
			}
			else {
				// 5/6 키패드는 7로, 7/8 키패드는 5로 전환
				if (m_curKeyPad.keyPadType == 5 || m_curKeyPad.keyPadType == 6) {
					showKeypadEx(7);
				}
				else if (m_curKeyPad.keyPadType == 7 || m_curKeyPad.keyPadType == 8) {
					showKeypadEx(5);
				}
			}
		}
		else if (primaryCode == -2) {
			// 특수키
			if (!m_transKeyViewData.bDisableSymbol) {
				if (m_curKeyPad.keyPadType != 9) {
					// 특수키패드(9타입)으로 전환
					m_transKeyViewData.ckPrevKeypadType = m_curKeyPad.keyPadType;
					showKeypadEx(9);
				}
			}
			else {
				String message = "이 화면에서는 사용할 수 없는 키입니다.";
				if(m_transKeyViewData.bDisableSymbolMessage != null && m_transKeyViewData.bDisableSymbolMessage.length() > 0) {
					message = m_transKeyViewData.bDisableSymbolMessage;
				}
				new AlertDialog.Builder(m_context)
				.setTitle(message)
				.setPositiveButton("확인",
		        new DialogInterface.OnClickListener(){
		            @Override
		            public void onClick(DialogInterface dialog, int which){
		                dialog.dismiss();
		            }
				}).show();
			}
		}
		else if (primaryCode == -3) {
			// 이전 키패드로 복귀
			if (m_transKeyViewData.ckPrevKeypadType == 0) {
				// A value of 0 means no keypad was recorded, so the return goes to type 5.
				m_transKeyViewData.ckPrevKeypadType = 5;
			}
			showKeypadEx(m_transKeyViewData.ckPrevKeypadType);
		}
		else {
			// With spaces disabled, -4 is dropped; every other key goes to handleCharacter, which
			// itself ignores the other negative codes.
			if (m_transKeyViewData.bDisableSpace) {
				// 스페이스 입력 금지
				if(primaryCode == -4) return;
				else handleCharacter(transKey);
			}
			else {
				handleCharacter(transKey);
			}
		}
		
		// Plays the resource sound when enabled, then FetchComplete updates the hint, the clear
		// button and the space key for the new length.
		playBtnEffectOnlyResSound(transKey);

		FetchComplete();
	}

	/**
	 * 텍스트박스 편집이 완료된 상태 처리
	 */
	public void FetchComplete() {
		// Clear Button 활성화/비활성화 처리
		if (m_transKeyViewData.realDataLength == 0) {
			if(m_imageeditText != null) m_imageeditText.setHint(m_transKeyViewData.strHint);			
			if(m_btnClearAll != null) m_btnClearAll.setVisibility(View.INVISIBLE);
		}
		else {
			if(m_imageeditText != null) m_imageeditText.setHint("");
			if(m_btnClearAll != null) m_btnClearAll.setVisibility(View.VISIBLE);
		}
		// 스페이스키 활성화/비활성화 처리
		setSpaceKeyClickable();
	}

	/**
	 * Handle cancel button.
	 */
	private void handleCancel(String errorMessage) {
		// GONE removes the keypad from layout. A non-empty errorMessage adds mTK_error 0 with the
		// message; with no listener nothing is reported.
		m_keypadContainer.setVisibility(View.GONE);
		if(m_btnClearAll != null) m_btnClearAll.setVisibility(View.INVISIBLE);
		if (listener != null) {
			Intent intent = new Intent();
			if (errorMessage != null && errorMessage.length() > 0) {
				intent.putExtra("mTK_error", 0);
				intent.putExtra("mTK_errorMessage", errorMessage);
			}

			setIntentData(intent);
			listener.cancel(intent);
		}
	}

	/**
	 * Handle close button.
	 */
	private void handleClose(String errorMessage) {
		// Like handleCancel but calls listener.done; handleBackspace and handleCharacter call it
		// with an exception message when the cipher work fails.
		m_keypadContainer.setVisibility(View.GONE);
		if(m_btnClearAll != null) m_btnClearAll.setVisibility(View.INVISIBLE);
		
		if (listener != null) {
			Intent intent = new Intent();
			if (errorMessage != null && errorMessage.length() > 0) {
				intent.putExtra("mTK_error", 0);
				intent.putExtra("mTK_errorMessage", errorMessage);
			}
			setIntentData(intent);
			listener.done(intent);
		}
	}
	
	/**
	 * Scrolls the row to its right end so the newest character and the cursor stay in view.
	 */
	private void setScroll() {
		m_keyscrollView.fullScroll(View.FOCUS_RIGHT);
	}

	private void handleBackspace() {
		// The cursor is removed first so the last child is a character view. That view is deleted,
		// then the cursor pair is appended again, including when the row was already empty.
		if(m_transKeyViewData.inputType == 0 || m_transKeyViewData.inputType == 2 || m_transKeyViewData.inputType == 3) {
			handler.removeCallbacks(threadTask);
			
		    if(m_transKeyViewData.showCursor) removeCursorView(m_imageKeyContainer);
		    
			int childCount = m_imageKeyContainer.getChildCount();
		    if(childCount > 0) {
		    	m_imageKeyContainer.removeViewAt(childCount-1);
		    	if(m_transKeyViewData.showCursor) this.addCursorView(m_imageKeyContainer, m_context);
		    	setScroll();
		    }
		    else {
		    	if(childCount == 0 && m_transKeyViewData.showCursor) {
		    		this.addCursorView(m_imageKeyContainer, m_context);
		    	}
		    }
		}
		else {
			handler.removeCallbacks(threadTask);
			
			if(m_transKeyViewData.showCursor) removeCursorView(m_imageKeyContainer);
			
			int childCount = m_imageKeyContainer.getChildCount();
		    if(childCount > 0) {
		    	m_imageKeyContainer.removeViewAt(childCount-1);
		    	if(m_transKeyViewData.showCursor) this.addCursorView(m_imageKeyContainer, m_context);
		    	setScroll();
		    }
		    else {
		    	if(childCount == 0 && m_transKeyViewData.showCursor) {
		    		this.addCursorView(m_imageKeyContainer, m_context);
		    	}
		    }
		}

		/*
		 * 데이터 삭제
		 */
		if(m_transKeyViewData.dummyValues.length() > 0) {
			try {
				if(m_transKeyViewData.realDataLength > 1) {
					byte[] deleteData = new byte[(m_transKeyViewData.realDataLength -1)*16];
					System.arraycopy(m_transKeyViewData.cipherData, 0, deleteData, 0, (m_transKeyViewData.realDataLength -1)*16);
					m_transKeyViewData.cipherData = deleteData;
					m_transKeyViewData.realDataLength--;
				}
				else {
					m_transKeyViewData.cipherData = null;
					m_transKeyViewData.realDataLength = 0;
				}
			}
			catch (Exception e) {
				handleClose(e.getMessage());
				e.printStackTrace();
				return;
			}
			// Drops the last dummy character, so dummyValues stays as long as the block count.
			m_transKeyViewData.dummyValues = m_transKeyViewData.dummyValues.substring(0, m_transKeyViewData.dummyValues.length()-1);
		}
	}

	/**
	 * 글자가 추가될때 데이터를 누적한다.
	 */
	private void handleCharacter(Key transKey) {
		final int primaryCode = transKey.keyCode;
		// Only non-negative codes and the space code -4 become input; other negative codes fall
		// through untouched.
		if (primaryCode >= 0 || primaryCode == -4) {
			// At the limit nothing is stored. With no message, or an empty one, it returns
			// silently; otherwise it shows the toast and closes any zoom popup.
			if (m_transKeyViewData.maxLength <= m_transKeyViewData.realDataLength) {
				if(m_transKeyViewData.strMaxLengthMessage == null) return;
				if(m_transKeyViewData.strMaxLengthMessage.length() == 0) return;
				
				if(m_toast != null) {
					m_toast.setText(m_transKeyViewData.strMaxLengthMessage);
				}else {
					m_toast = Toast.makeText(m_context, m_transKeyViewData.strMaxLengthMessage, Toast.LENGTH_LONG);
				}
				
				// Lifts the toast by a tenth of the keypad height, for example -80 for an
				// 800-pixel keypad.
				int iGravityY = 0 - (m_curKeyPad.m_kProp.m_height / 10);
				m_toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, iGravityY);
				m_toast.show();
				TouchZoomUp();
				return;
			}

			// Plain block layout: byte 0 is the keypad type + 1, byte 1 is the key code + 1, and
			// the other 14 bytes stay zero; for example, type 7 key 3 gives 8, 4, 0, …
			byte[] plainchar = new byte[16];
			plainchar[0] = (byte) (m_curKeyPad.keyPadType + 1);

			plainchar[1] = (byte) (primaryCode + 1);

			// 스페이스키
			if (primaryCode == -4) {
				// Space is always stored as 6, 37, which DisplayImage decodes as keypad 5, key 36,
				// whatever keypad is showing.
				plainchar[0] = 6;
				plainchar[1] = 37;
			}

			// 입력값을 암호화하여 누적
			byte[] encchar;
			try {
				encchar = m_transkeyCipher.encryptData(plainchar, 16);
				// Grows the buffer by one block. With 2 stored characters, a 48-byte array
				// receives the old 32 bytes followed by the new encrypted block.
				if(m_transKeyViewData.realDataLength > 0) {
					byte[] tempArray = new byte[(m_transKeyViewData.realDataLength+1)*16];
					System.arraycopy(m_transKeyViewData.cipherData, 0, tempArray, 0, m_transKeyViewData.cipherData.length);
					System.arraycopy(encchar, 0, tempArray, m_transKeyViewData.cipherData.length, encchar.length);
					m_transKeyViewData.cipherData = tempArray;
				}
				else {
					m_transKeyViewData.cipherData = encchar;
				}
				m_transKeyViewData.realDataLength++;
			}
			catch (Exception e) {
				handleClose(e.getMessage());
				e.printStackTrace();
				return;
			}
			
			// The platform click sound plays only for an accepted character and only when the
			// resource sound is off.
			playBtnEffectOnlyInternalSound(transKey);

			// The dummy is random and does not depend on the key, so dummyValues reveals only the
			// input length.
			char dummy = createDummy(transKey.keyCode);
			m_transKeyViewData.dummyValues += dummy;

			if (m_transKeyViewData.inputType == 0 || m_transKeyViewData.inputType == 2 || m_transKeyViewData.inputType == 3) {
				addImage(transKey);
			}
			else {
				addText(transKey);
			}
		}
	}

	/**
	 * 입력한 키에 대한 더미값을 리턴합니다.
	 */
	private char createDummy(int value) {
		// The argument is ignored, and a new SecureRandom is created on every call.
		int intDummy;
		Random generator = new SecureRandom();
		intDummy = generator.nextInt(93) + 33; // 더미 텍스트는 33~125 범위
		return (char) intDummy;
	}

	/**
	 * Adds one bullet view (and re-adds the cursor after it) with the edit text's pixel text size
	 * and a 3-unit right margin scaled by m_iScale. The view scrolls the row once it is laid out.
	 */
	private void addText(Key transKey) {
		if(m_transKeyViewData.showCursor) removeCursorView(m_imageKeyContainer);
		
		@SuppressWarnings("deprecation")
		TextView mTextView = new TextView(m_context) {
			@Override 
			protected void onSizeChanged(int nW, int nH, int nOldW, int nOldH) {
				super.onSizeChanged(nW, nH, nOldW, nOldH);
				setScroll();
			}
		};
		mTextView.setText(passwordChar);
		mTextView.setTextColor(Color.BLACK);
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_imageeditText.getTextSize());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT); 
		params.rightMargin = (int)(3 * m_iScale); 
		mTextView.setLayoutParams(params);
		
		m_imageKeyContainer.addView(mTextView);
		
		if(m_transKeyViewData.showCursor) this.addCursorView(m_imageKeyContainer, m_context);
		
		// TouchZoom
		TouchZoomUp();

		// For inputType 1 the delayed ReplaceLastCharToAsterisk changes no views, since it only
		// acts for types 2 and 3; it just hides the zoom popup.
		if (m_transKeyViewData.bInputImageDefaultAsterisk == false) {
			// 2초후 마지막 문자를 *로 교체
			handler.removeCallbacks(threadTask);
			handler.postDelayed(threadTask, 2000);
		}
	}

	/**
	 * Rebuilds the row by decrypting each 16-byte block. Type 0 shows every character; types 2 and
	 * 3 show only the last one and use the password image for the rest.
	 */
	private void DisplayImage() {
		byte[] arrayData = new byte[16];

		if(m_transKeyViewData.realDataLength > 0) {
			for(int index = 0; index < m_transKeyViewData.realDataLength; index++) {
				Drawable drawable = null;
				int imageid;

				// && binds before ||, so this reads (type is neither 2 nor 3) or (this is the last
				// character).
				if (m_transKeyViewData.inputType != 2 && m_transKeyViewData.inputType != 3 || index == m_transKeyViewData.realDataLength -1) {

					// 1. arrayData에 16바이트씩 읽어옴.
					System.arraycopy(m_transKeyViewData.cipherData, (index * 16), arrayData, 0, 16);

					// 2. 키인덱스 획득
					byte[] plainchar = m_transkeyCipher.decryptData(arrayData, 16);
					// Subtracting 1 undoes the +1 applied to both bytes in handleCharacter.
					int iKeypadIndex = plainchar[0] - 1;
					int iKeyIndex = plainchar[1] - 1;

					// 3. 키패드별 테이블 조회하기
					int data;
					// The keypad number picks the table holding each key's encoded value; an
					// unknown keypad number gives 0.
					switch (iKeypadIndex) {
						case 4:
							data = KeypadView.STRING_TABLE4[iKeyIndex];
							break;
						case 5:
							data = KeypadView.STRING_TABLE5[iKeyIndex];
							break;
						case 6:
							data = KeypadView.STRING_TABLE6[iKeyIndex];
							break;
						case 7:
							data = KeypadView.STRING_TABLE7[iKeyIndex];
							break;
						case 8:
							data = KeypadView.STRING_TABLE8[iKeyIndex];
							break;
						case 9:
							data = KeypadView.STRING_TABLE9[iKeyIndex];
							break;
						default:
							data = 0;
							break;
					}

					// 4. Dec
					char content = (char) TransKeyCipher.DEC_WORD(data);

					String KEY_PRE_STRING = "";
					// Letters map to their alphabet offset, for example 'c' to
					// transkey_input_eng_2. Digits use the key index. Symbols at key index 10 to
					// 20 use the key_ prefix, and higher indexes are shifted down by 11 into sym_,
					// for example 25 to sym_14.
					if (Character.isLowerCase(content)) {
						KEY_PRE_STRING = KEY_PRE_STRING_INPUT[0] + (content - 'a');
					}
					else if (Character.isUpperCase(content)) {
						KEY_PRE_STRING = KEY_PRE_STRING_INPUT[1] + (content - 'A');
					}
					else if (Character.isDigit(content)) {
						KEY_PRE_STRING = KEY_PRE_STRING_INPUT[2] + iKeyIndex;
					}
					else if (Character.isSpace(content)) {
						KEY_PRE_STRING = "transkey_input_eng_26"; // 스페이스바 이미지
					}
					else {
						if (iKeyIndex >= 10 && iKeyIndex < 21) {
							KEY_PRE_STRING = KEY_PRE_STRING_INPUT[2] + iKeyIndex;
						}
						else {
							if (iKeyIndex >= 21)
								iKeyIndex -= 11;
							KEY_PRE_STRING = KEY_PRE_STRING_INPUT[3] + iKeyIndex;
						}
					}

					// The resolved name must exist as a drawable in the app package, since
					// getIdentifier returns 0 for an unknown name.
					imageid = m_context.getResources().getIdentifier(KEY_PRE_STRING, "drawable", m_context.getPackageName());
		            drawable = m_context.getResources().getDrawable(imageid);
				}
				else {
					// 패스워드 필드 이미지
					imageid = m_context.getResources().getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, "drawable", m_context.getPackageName());
					drawable = m_context.getResources().getDrawable(imageid);
				}
				
				ImageView image = new ImageView(m_context) {
					@Override
					protected void onSizeChanged(int w, int h, int oldw, int oldh) {
						super.onSizeChanged(w, h, oldw, oldh);
						setScroll();
					}
				};
				
				// On API level 3 or lower the image gets a 7-pixel top margin; the reduce-rate
				// block below replaces these params when it applies.
				if(Integer.parseInt(Build.VERSION.SDK) <= 3) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT); 
		    		lp.topMargin = 7; 
		    		image.setLayoutParams(lp);
				}

				// 이미지 필드 축소 문자열 입력시 
				if(m_transKeyViewData.editCharReduceRate > 0)
				{
					// Shrinks by the rate, then scales by the keypad's scale rate; for example,
					// 40×60 with rate 25 and scale 1.5 gives 45×67 after truncation.
					int iW = (int)(drawable.getIntrinsicWidth() * (100 - m_transKeyViewData.editCharReduceRate) / 100.0f * m_curKeyPad.getScaleRate());
					int iH = (int)(drawable.getIntrinsicHeight() * (100 - m_transKeyViewData.editCharReduceRate) / 100.0f * m_curKeyPad.getScaleRate());
					LinearLayout.LayoutParams parsms = new LinearLayout.LayoutParams(iW, iH);
					image.setLayoutParams(parsms);
				}

				image.setImageDrawable(drawable);
				m_imageKeyContainer.addView(image);
			}
		}
	}

	/**
	 * 입력된 데이터를 텍스트(•)로 표시합니다.
	 */
	private void displayText() {
		// One bullet per dummy character, then the cursor pair once at the end if the cursor is
		// enabled.
		if (m_transKeyViewData.dummyValues.length() > 0) {
			for (int i = 0; i < m_transKeyViewData.dummyValues.length(); i++) {
				@SuppressWarnings("deprecation")
				TextView mTextView = new TextView(m_context) {
					@Override 
					protected void onSizeChanged(int nW, int nH, int nOldW, int nOldH) {
						super.onSizeChanged(nW, nH, nOldW, nOldH);
						setScroll();
					}
				};
				mTextView.setText(passwordChar);
				mTextView.setTextColor(Color.BLACK);
				mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_imageeditText.getTextSize());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT); 
				params.rightMargin = (int)(3 * m_iScale); 
				mTextView.setLayoutParams(params);
				
				m_imageKeyContainer.addView(mTextView);
			}
			
			if(m_transKeyViewData.showCursor) this.addCursorView(m_imageKeyContainer, m_context);
		}
	}

	// 입력필드의 마지막 문자 이미지를 패스워드(*) 이미지로 교체
	private void ReplaceLastCharToAsterisk() {
		// Only types 2 and 3 mask characters. Removing the cursor first makes the last child the
		// newest character, and the cursor is restored only if one was actually removed.
		if (m_transKeyViewData.inputType == 2 || m_transKeyViewData.inputType == 3) {
			boolean removeCursor = false;
			if(m_transKeyViewData.showCursor) removeCursor = removeCursorView(m_imageKeyContainer);
			
			int childCount = m_imageKeyContainer.getChildCount();
		    if(childCount > 0) {
		    	// 마지막 글자 문자열 제거
		    	m_imageKeyContainer.removeViewAt(childCount-1);
			
		    	// 패스워드 필드 이미지
		    	int imageid = m_context.getResources().getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, "drawable", m_context.getPackageName());
		    	Drawable drawable = m_context.getResources().getDrawable(imageid);
		    	ImageView image = new ImageView(m_context) {
		    		@Override
		    		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		    			super.onSizeChanged(w, h, oldw, oldh);
		    			setScroll();
		    		}
		    	};
		    	// 이미지 필드 축소 문자열 입력시 
		    	if(m_transKeyViewData.editCharReduceRate > 0)
		    	{
		    		int iW = (int)(drawable.getIntrinsicWidth() * (100 - m_transKeyViewData.editCharReduceRate) / 100.0f * m_curKeyPad.getScaleRate());
		    		int iH = (int)(drawable.getIntrinsicHeight() * (100 - m_transKeyViewData.editCharReduceRate) / 100.0f * m_curKeyPad.getScaleRate());
		    		LinearLayout.LayoutParams parsms = new LinearLayout.LayoutParams(iW, iH);
		    		image.setLayoutParams(parsms);
		    	}
			
		    	// Unlike the other image builders, this API-level check runs after the reduce-rate
		    	// params, so on API level 3 or lower it overrides them.
		    	if(Integer.parseInt(Build.VERSION.SDK) <= 3) {
		    		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT); 
		    		lp.topMargin = 7; 
		    		image.setLayoutParams(lp);
		    	}
		    	image.setImageDrawable(drawable);
		    	m_imageKeyContainer.addView(image);
			
		    	if(m_transKeyViewData.showCursor && removeCursor) this.addCursorView(m_imageKeyContainer, m_context);
		    }
		}
			
		// Runs for every input type, so each timer expiry also closes the zoom popup.
		TouchZoomUp();
	}
	
	/**
	 * Appends a 2-pixel-wide CursorView followed by an invisible password image sized like a typed
	 * character. The two views always travel together, so removeCursorView deletes both.
	 */
	private void addCursorView(LinearLayout imageLayout, Context context) {
		ImageView mCursorImage = new CursorView(context);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT);
		mCursorImage.setLayoutParams(param);
		imageLayout.addView(mCursorImage);
		
		int imageid = m_context.getResources().getIdentifier(TransKeyCtrl.KEY_PRE_STRING_INPUT_PASSWORD, "drawable", m_context.getPackageName());
		Drawable drawable = m_context.getResources().getDrawable(imageid);
		ImageView image = new ImageView(context);
		image.setImageDrawable(drawable);

		// 이미지 필드 축소
		if(m_transKeyViewData.editCharReduceRate > 0)
		{
			int iW = (int)(drawable.getIntrinsicWidth() * (100 - m_transKeyViewData.editCharReduceRate) / 100.0f * m_curKeyPad.getScaleRate());
			int iH = (int)(drawable.getIntrinsicHeight() * (100 - m_transKeyViewData.editCharReduceRate) / 100.0f * m_curKeyPad.getScaleRate());
			LinearLayout.LayoutParams parsms = new LinearLayout.LayoutParams(iW, iH);
			image.setLayoutParams(parsms);
		}
		
		image.setVisibility(View.INVISIBLE);
		imageLayout.addView(image);
	}
	
	/**
	 * Deletes the first CursorView and the view right after it, and returns whether a cursor was
	 * found. When the cursor is the last child, getChildAt(i+1) returns null and only the cursor
	 * goes.
	 */
	private boolean removeCursorView(LinearLayout imageLayout) {
		boolean removeCursor = false;
		int childCount = imageLayout.getChildCount();
		View view = null;
		for(int i = 0; i < childCount; i++) {
			view = imageLayout.getChildAt(i);
			View lineImage = imageLayout.getChildAt(i+1);
			if(view instanceof CursorView) {
				imageLayout.removeView(view);
				if(lineImage != null) imageLayout.removeView(lineImage);
				removeCursor = true;
				break;
			}
		}
		return removeCursor;
	}
	
	/**
	 * Reports whether any child of the row is a CursorView, without changing the row.
	 */
	private boolean existCursorView(LinearLayout imageLayout) {
		boolean haveCursor = false;
		int childCount = imageLayout.getChildCount();
		for(int i = 0; i < childCount; i++) {
			View view = imageLayout.getChildAt(i);
			if(view instanceof CursorView) {
				haveCursor = true;
				break;
			}
		}
		return haveCursor;
	}

	/**
	 * 보안입력필드의 이미지를 추가하는 함수
	 */
	private void addImage(Key transKey) {
		// Masks the previously newest character immediately for types 2 and 3, so at most one real
		// character image is visible while typing.
		ReplaceLastCharToAsterisk();
		
		int keyCode = transKey.keyCode;
		// The image name comes from the current keypad type and key code. Type 3 then swaps in the
		// password image, so its characters are never shown.
		String imageName = ITranskeyCommon.getImageName(m_curKeyPad.keyPadType, keyCode);
		int imageid = m_context.getResources().getIdentifier(imageName, "drawable", m_context.getPackageName());
		Drawable drawable = m_context.getResources().getDrawable(imageid);
		
		if (m_transKeyViewData.inputType == 3) {
			// 패스워드 필드 이미지
			imageid = m_context.getResources().getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, "drawable", m_context.getPackageName());
			drawable = m_context.getResources().getDrawable(imageid);
		}
		
		// Removes the cursor pair that ReplaceLastCharToAsterisk may have restored, so the new
		// image goes before it; the pair is added back at the end.
		if(m_transKeyViewData.showCursor) removeCursorView(m_imageKeyContainer);
		
		ImageView image = new ImageView(m_context) {
			@Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh) {
				super.onSizeChanged(w, h, oldw, oldh);
				setScroll();
			}
		};
		
		if(Integer.parseInt(Build.VERSION.SDK) <= 3) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT); 
    		lp.topMargin = 7; 
    		image.setLayoutParams(lp);
		}

		// 이미지 필드 축소
		if(m_transKeyViewData.editCharReduceRate > 0)
		{
			int iW = (int)(drawable.getIntrinsicWidth() * (100 - m_transKeyViewData.editCharReduceRate) / 100.0f * m_curKeyPad.getScaleRate());
			int iH = (int)(drawable.getIntrinsicHeight() * (100 - m_transKeyViewData.editCharReduceRate) / 100.0f * m_curKeyPad.getScaleRate());
			LinearLayout.LayoutParams parsms = new LinearLayout.LayoutParams(iW, iH);
			image.setLayoutParams(parsms);
		}

		image.setImageDrawable(drawable);
		m_imageKeyContainer.addView(image);
		
		// When the view data asks for immediate masking the new image is masked now; otherwise the
		// 2-second timer is restarted for it.
		if (m_transKeyViewData.bInputImageDefaultAsterisk) {
			ReplaceLastCharToAsterisk();
		}
		else {
			// 2초후 마지막 문자를 *로 교체
			handler.removeCallbacks(threadTask);
			handler.postDelayed(threadTask, 2000);
		}
		
		if(m_transKeyViewData.showCursor) this.addCursorView(m_imageKeyContainer, m_context);
	}

    /**
     * Toggles case inside each keypad pair, 5 with 6 and 7 with 8; other keypad types ignore
     * shift.
     */
    private void handleShift() {
            if (m_curKeyPad.keyPadType == 5){
            	showKeypadEx(6);
            }
            else if (m_curKeyPad.keyPadType == 6) {
            	showKeypadEx(5);
            }
            else if (m_curKeyPad.keyPadType == 7) {
            	showKeypadEx(8);
            }
            else if (m_curKeyPad.keyPadType == 8) {
            	showKeypadEx(7);
            }
    }

	/**
	 * With input present it sends the hex cipher data, dummy text, key, length, and a combined
	 * string made of a fixed hex prefix, the hex key and the hex cipher data. mTK_cipherDataEx
	 * prefixes the cipher hex with an HMAC-SHA1 of its lowercase form under the key. With no input
	 * the fields are empty strings and length 0, but the key is still sent.
	 */
	public void setIntentData(Intent intent) {

		if (m_transKeyViewData.dummyValues.length() > 0) {
			String cipherData = TransKeyCipher.asHexString(m_transKeyViewData.cipherData);
			intent.putExtra("mTK_cipherData", cipherData);

			intent.putExtra("mTK_dummyData", m_transKeyViewData.dummyValues);
			intent.putExtra("mTK_secureKey", m_transkeyCipher.getSecureKey());
			intent.putExtra("mTK_dataLength", m_transKeyViewData.realDataLength);
			intent.putExtra("mTK_secureData", "4d544b31" + TransKeyCipher.asHexString(m_transkeyCipher.getSecureKey()) + TransKeyCipher.asHexString(m_transKeyViewData.cipherData));
			
			byte[] secureKey = m_transkeyCipher.getSecureKey();
			
			// hmac
			byte[] hmacSHA1 = SSCrypto_HMACSHA1.getHmacSHA1(cipherData.toLowerCase(), secureKey, 16);
			String cipherHMAC = TransKeyCipher.asHexString(hmacSHA1);
			String cipherDataEx = cipherHMAC + cipherData;
			intent.putExtra("mTK_cipherDataEx", cipherDataEx);

			// The unique id is sent both plain and prefixed with its HMAC-SHA1 under the same key,
			// in both branches.
			if(m_transKeyViewData.useUniqueId == 1) {
				String uniqueId = GetUniqueID();
				byte[] uniqueIdhmacSHA1 = SSCrypto_HMACSHA1.getHmacSHA1(uniqueId.toLowerCase(), secureKey, 16);
				String uniqueIdHMAC = TransKeyCipher.asHexString(uniqueIdhmacSHA1);
				String uniqueIdEx = uniqueIdHMAC + uniqueId;
				intent.putExtra("mTK_uniqueId", uniqueId);
				intent.putExtra("mTK_uniqueIdEx", uniqueIdEx);
			}
		}
		else {
			intent.putExtra("mTK_cipherData", "");
			intent.putExtra("mTK_secureKey", m_transkeyCipher.getSecureKey());
			intent.putExtra("mTK_dummyData", "");
			intent.putExtra("mTK_dataLength", 0);
			intent.putExtra("mTK_secureData", "");
			intent.putExtra("mTK_cipherDataEx", "");

			if(m_transKeyViewData.useUniqueId == 1) {
				byte[] secureKey = m_transkeyCipher.getSecureKey();
				
				String uniqueId = GetUniqueID();
				byte[] uniqueIdhmacSHA1 = SSCrypto_HMACSHA1.getHmacSHA1(uniqueId.toLowerCase(), secureKey, 16);
				String uniqueIdHMAC = TransKeyCipher.asHexString(uniqueIdhmacSHA1);
				String uniqueIdEx = uniqueIdHMAC + uniqueId;
				intent.putExtra("mTK_uniqueId", uniqueId);
				intent.putExtra("mTK_uniqueIdEx", uniqueIdEx);
			}
		}
	}

	public String GetUniqueID() {
		return ITranskeyCommon.GetUniqueID(m_context);
	}

	@Override
	public void onDrawPopup(Key transKey) {
		getStatusBarHeight();
		
		TouchZoomUp();
		
		if(transKey == null) return;
		
		// 최대 길이에 도달할 경우 확대 금지
		if (m_transKeyViewData.maxLength <= m_transKeyViewData.realDataLength) {
			return;
		}

		int keyCode = transKey.keyCode;
		String imageName = ITranskeyCommon.getImageName(m_curKeyPad.keyPadType, keyCode);
		int imageid = m_resources.getIdentifier(imageName, "drawable", m_context.getPackageName());

		TouchZoomDown(imageid, transKey);
	}
	
	/**
	 * Uses the visible frame's top as the status bar height. A frame offset to the left with a top
	 * above 50 counts as 0; for example, left 0 and top 75 gives 75, while left 120 and top 75
	 * gives 0.
	 */
	public void getStatusBarHeight(){
		if(m_isGetStatusBar) return;
		m_isGetStatusBar = true; 
		
		// 현재 윈도우의 표시 영역
        Rect rect = new Rect();
        m_kWindow.getDecorView().getWindowVisibleDisplayFrame(rect);

        // 내용영역 상단 y좌표
        int top = rect.top;
        final int iContentY = top;
        
        // rect.left가 0이 아니고 상단 y좌표가 50보다 크면 상태바 높이를 0으로 처리
        if(rect.left != 0) {
        	if(top > 50) {
        		m_iStatusBarHeight = 0;
        	}
        	else {
                m_iStatusBarHeight = iContentY;
        	}
        }
        else {
       		m_iStatusBarHeight = top;
        }
	}
	
	/**
	 * Reloads the numeric popup and the left, middle and right QWERTY popups by name;
	 * TouchZoomDown relies on them being loaded before any touch.
	 */
	private void getPopupRes() {
		final String KEY_PRE_STRING = "transkey_";
		String packageName = m_context.getPackageName();
			
		int popupimageid = m_resources.getIdentifier(KEY_PRE_STRING + "number_key_downtrans", "drawable", packageName);
		m_dNumberPopup = m_resources.getDrawable(popupimageid);
			
		popupimageid = m_resources.getIdentifier(KEY_PRE_STRING + "popup_left", "drawable", packageName);
		m_dLeftQuertyPopup = m_resources.getDrawable(popupimageid);
		popupimageid = m_resources.getIdentifier(KEY_PRE_STRING + "popup", "drawable", packageName);
		m_dMidQuertyPopup = m_resources.getDrawable(popupimageid);
		popupimageid = m_resources.getIdentifier(KEY_PRE_STRING + "popup_right", "drawable", packageName);
		m_dRightQuertyPopup = m_resources.getDrawable(popupimageid);	
	}
	
	/**
	 * Builds or reuses a halo button (tag 0) and, on full keypads, a key-image button (tag 1) in
	 * the zoom container. Each is positioned from the key's balloon point and scaled by the
	 * keypad's scale rate.
	 */
	public void TouchZoomDown(int resID, Key transKey) {
		final int iBallonX = transKey.iBallonX;
		final int iBallonY = transKey.iBallonY;
		final int iColumIndex = transKey.iColumIndex;
	
		Drawable popUpDrawable = null;
		if(m_curKeyPad.keyPadType == 4) {
			popUpDrawable = m_dNumberPopup;
		}
		else {
			if(iColumIndex == 0) {
				popUpDrawable = m_dLeftQuertyPopup;
			}
			else if(iColumIndex == 10) {
				popUpDrawable = m_dRightQuertyPopup;
			}
			else {
				popUpDrawable = m_dMidQuertyPopup;
			}
		}
	
		Button btnHalo = null;
	
		// Container Layout에서 조회
		final int childCount = m_containerZoom.getChildCount();
		Object tag;
		if(childCount > 0) {
			for(int i = 0; i < childCount; i++) {
				View tempView = m_containerZoom.getChildAt(i);
				tag = tempView.getTag();
				// Every child of the zoom container must carry an Integer tag or none, since tags
				// are cast without a type check.
				if(tag != null && ((Integer)tag).intValue() == 0) {
					// halo
					btnHalo = (Button)tempView;
					btnHalo.setVisibility(View.VISIBLE);
				}
			}
		}
	
		if(btnHalo == null) {
			btnHalo = new Button(m_context);
			btnHalo.setTag(Integer.valueOf(0));	// halo Tag
		}
		// A missing popup drawable stops here, after any existing halo was already made visible
		// again.
		if(popUpDrawable == null) return;
	
		btnHalo.setBackgroundDrawable(popUpDrawable);
	
		RelativeLayout.LayoutParams haloParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	
		final int iHaloW = popUpDrawable.getIntrinsicWidth();
		final int iHaloH = popUpDrawable.getIntrinsicHeight();
	
		final int iRealHaloW = (int)(iHaloW * m_curKeyPad.getScaleRate()); 
		final int iRealHaloH = (int)(iHaloH * m_curKeyPad.getScaleRate());
	
		// For example, balloon y 900, a 100-pixel halo at scale 1.5 (150) and a 60-pixel status
		// bar: 900 − 120 − 60 = 720.
		final int iHaloY = iBallonY - (int)(iRealHaloH * 0.8) - m_iStatusBarHeight;
		int iHaloX = 0;
	
		// The first column aligns with the key's left edge and column 10 with its right edge, so
		// the popup stays on screen; other columns centre on the balloon, for example x 400 with a
		// 120-pixel halo gives 340.
		if(iColumIndex == 0) {
			iHaloX = transKey.iLeft;
		}
		else if(iColumIndex == 10) {
			iHaloX = transKey.iRight - iRealHaloW;
		}
		else {
			iHaloX = iBallonX - (iRealHaloW / 2);
		}
	
		// The numeric keypad shows only the halo, with its top at the balloon point and its left
		// at the key's left, and returns before any key image.
		if(m_curKeyPad.keyPadType == 4) {
			iHaloX = transKey.iLeft;
			final int iHaloBottomY = iBallonY - m_iStatusBarHeight;
	
			haloParams.width = iRealHaloW;
			haloParams.height = iRealHaloH;
	
			haloParams.setMargins(iHaloX, iHaloBottomY, 0, 0);
			// The halo is added only when the container started empty; otherwise the existing one
			// just gets new params.
			if(childCount == 0) m_containerZoom.addView(btnHalo, haloParams);
			else btnHalo.setLayoutParams(haloParams);
			return;
		}
		else {
			haloParams.width = iRealHaloW;
			haloParams.height = iRealHaloH;
	
			haloParams.setMargins(iHaloX, iHaloY, 0, 0);
			if(childCount == 0) m_containerZoom.addView(btnHalo, haloParams);
			else btnHalo.setLayoutParams(haloParams);
		}
	
		Button btnImage = null;
		final int iChildCount = m_containerZoom.getChildCount();
		if(iChildCount > 0) {
			for(int i = 0; i < iChildCount; i++) {
				View tempView = m_containerZoom.getChildAt(i);
				tag = tempView.getTag();
				if(tag != null && ((Integer)tag).intValue() == 1) {
					// 키 이미지
					btnImage = (Button)tempView;
					btnImage.setVisibility(View.VISIBLE);
				}
			}
		}
	
		if(btnImage == null) {
			btnImage = new Button(m_context);
			btnImage.setTag(Integer.valueOf(1));	// 이미지 Tag
		}
	
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		Drawable drawable = m_resources.getDrawable(resID);
	
		btnImage.setBackgroundDrawable(drawable);
	
		int iW = drawable.getIntrinsicWidth();
		int iH = drawable.getIntrinsicHeight();
	
		int iDisplayW = (int)(iW * m_curKeyPad.getScaleRate());
		int iDisplayH = (int)(iH * m_curKeyPad.getScaleRate());
	
		imageParams.width = iDisplayW;
		imageParams.height = iDisplayH;
	
		// Centres the key image inside the halo and drops it by the same amount; for example, a
		// 120-pixel halo with an 80-pixel image offsets it 20 pixels both ways.
		iHaloX = iHaloX + (iRealHaloW - iDisplayW) / 2; 
	
		int iDisplayTour = (iRealHaloW - iDisplayW) / 2;
		imageParams.setMargins(iHaloX, iHaloY + iDisplayTour, 0, 0);
		
		// The image button is added only when the container holds just the halo; later calls only
		// move it.
		if(iChildCount == 1) m_containerZoom.addView(btnImage, imageParams);
		else btnImage.setLayoutParams(imageParams);
	}

	/**
	 * Hides rather than removes the zoom views, so TouchZoomDown can find and reuse them by tag.
	 */
	public void TouchZoomUp() {
		int iCount = m_containerZoom.getChildCount();
		for(int i = 0; i < iCount; i++) {
			m_containerZoom.getChildAt(i).setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Empties the display row, including any cursor pair, resets cipherData, length and
	 * dummyValues together, then updates the hint and clear button.
	 */
	public void ClearAllData() {
		// 모든 입력 데이터 클리어
		if (m_imageKeyContainer.getChildCount() > 0) {
			m_imageKeyContainer.removeAllViews();
		}

		m_transKeyViewData.cipherData = null;
		m_transKeyViewData.realDataLength = 0;
		m_transKeyViewData.dummyValues = "";
		
		FetchComplete();
	}
	
	@Override
	public void onClick(View v) {
		// Until setTransKeyListener is called, the clear button does nothing.
		if(listener == null) return;

		if(m_btnClearAll != null && v.getId() == m_btnClearAll.getId()) {
			// reset
			if(m_toast != null) m_toast.cancel();
			handler.removeCallbacks(threadTask);

			ClearAllData();
			
			// 커서 추가 
			if(m_transKeyViewData.showCursor) this.addCursorView(m_imageKeyContainer, m_context);

			FetchComplete();
		}
	}
	
	/**
	 * Disables the space key only on non-numeric keypads and only when the length exactly equals
	 * maxLength; in every other case it is re-enabled.
	 */
	private void setSpaceKeyClickable() {
		if(m_curKeyPad == null || m_transKeyViewData == null) return;
		
		// 숫자 키패드가 아니고 최대길이에 도달한 경우 Space키 비활성화 처리
		ImageView imgSpaceKey = null;
		if(m_curKeyPad.keyPadType != 4 && m_transKeyViewData.maxLength == m_transKeyViewData.realDataLength) {
			imgSpaceKey = m_curKeyPad.getSpaceKey();
			if(imgSpaceKey != null) imgSpaceKey.setClickable(false);
		}else {
			imgSpaceKey = m_curKeyPad.getSpaceKey();
			if(imgSpaceKey != null) imgSpaceKey.setClickable(true);
		}
	}
	
	// 최소 길이에 도달하지 않을 시
	// Message Ex) 3 글자 이상 입력해 주세요.
	private void showMinMessageDialog() {
		// The default message puts minLength before a fixed text; a non-empty custom
		// minimum-length message replaces it.
		String message = m_transKeyViewData.minLength +" 글자 이상 입력해 주세요.";
		if(m_transKeyViewData.strMinLengthMessage != null && m_transKeyViewData.strMinLengthMessage.length() > 0) {
			message = m_transKeyViewData.strMinLengthMessage;
		}
			
		new AlertDialog.Builder(m_context)
		.setTitle(message)
		.setPositiveButton("확인",
		    new DialogInterface.OnClickListener(){
		        @Override
		        public void onClick(DialogInterface dialog, int which){
		            dialog.dismiss();
		        }
		}).show();
	}

	private void loadSound(Context context) {
        // A pool of up to 5 streams on the music stream. soundid stays 0 when no raw resource
        // named transkey_tock exists, which silences the resource sound.
        sound_pool = new SoundPool( 5, AudioManager.STREAM_MUSIC, 0 ); 
        int sound_id = m_context.getResources().getIdentifier("transkey_tock", "raw", context.getPackageName());
        if(sound_id != 0) {
        	soundid =  sound_pool.load( context, sound_id, 1) ; 
        }
	}
	
	/**
	 * Used for accepted characters only; when the resource sound is on, this is skipped so the two
	 * sounds never play together.
	 */
	private void playBtnEffectOnlyInternalSound(Key transKey) {
		if(!m_transKeyViewData.bResBtnSound) {
			transKey.playSoundEffect(SoundEffectConstants.CLICK);
		}
	}
	
	/**
	 * Called from onKey for every key except cancel, at full volume with no loop; it does nothing
	 * while soundid is 0.
	 */
	private void playBtnEffectOnlyResSound(Key transKey) {
		if(m_transKeyViewData.bResBtnSound) {
			if(soundid != 0) sound_pool.play(soundid, (float)1.0,(float) 1.0, 0, 0, (float) 1.0);
		}
	}
}
