/*
 * Shows a secure keypad inside an Android dialog and records each typed key as an encrypted
 * 16-byte block instead of plain text. The caller first passes options through init(Intent), which
 * builds the cipher and the shared TransKeyViewData. It then calls showKeypad, whose show() runs
 * onCreate and onStart to inflate the layout and build a KeypadViewDialog. Each key arrives at
 * onKey, which switches keypads or edits the encrypted buffer in handleCharacter and
 * handleBackspace, and mirrors the input as masked images or bullet text with an optional cursor
 * and a two-second masking timer. Done, cancel, back and finishTransKey dismiss the dialog and
 * pass an Intent filled by setIntentData to the listener's done or cancel.
 */
package com.quarira.transkey;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Receives keypad key events through onKey, which it registers for on every keypad it creates, and
 * clear-all button clicks through onClick; all input state lives in m_transKeyViewData, so init
 * must run before any of these paths.
 */
public class TransKeyDialog extends Dialog implements View.OnClickListener, IKeypadActionListener {
	ITransKeyActionListener listener;
	/**
	 * Drawable name prefixes for echoed characters; displayImage uses index 0 for lowercase
	 * letters, 1 for uppercase, 2 for digits and key-numbered characters, and 3 for symbols, each
	 * followed by a number.
	 */
	static String KEY_PRE_STRING_INPUT[] =
	{
		"transkey_input_eng_",
		"transkey_input_cap_",
		"transkey_input_key_",
		"transkey_input_sym_",
		"transkey_input_key_"
	};
	/**
	 * Drawable name of the masked-character image, used to mask the last character, for every
	 * character in input type 3, and for the hidden placeholder beside the cursor.
	 */
	static String KEY_PRE_STRING_INPUT_PASSWORD = "transkey_input_password";
	
	private Handler handler = new Handler();
	/**
	 * Posted with a 2000 ms delay after each echoed character so it is masked later; every new
	 * character, backspace, clear, done and cancel removes the pending post first, so at most one
	 * is waiting.
	 */
	private Runnable threadTask = new Runnable() {
		public void run() {
			ReplaceLastCharToAsterisk();
		}
	};
	private static final String LOG_TAG = "TransKeyCtrl";
	private TransKeyViewData	m_transKeyViewData = null;

	private KeypadViewDialog		m_curKeyPad;
	private Context			m_context;

	private LinearLayout 				m_imageKeyContainer;
	private EditText	      			m_imageeditText;
	private HorizontalScrollView		m_keyscrollView; 	
	private final String passwordChar = "•";
	/**
	 * Upper limits for the automatic popup width in showKeypad: the numeric keypad (type 4) uses
	 * the smaller one, every other type the larger.
	 */
	private final int DEFAULT_DIALOG_QWERTY_WIDTH = 750;
	private final int DEFAULT_DIALOG_NUMBER_WIDTH = 300;
	private TransKeyCipher	m_transkeyCipher;
	private  FrameLayout 			keypadContainer;
	int		mKeyType;
	int		m_line3Padding = 0;
	/**
	 * Scaled density of the display, used to turn dp-like option values into pixels, e.g. a margin
	 * option of 10 at density 2.0 becomes 20 px.
	 */
	private float          m_iScale;
	Resources m_resources = null;
	Toast 	m_toast = null;
	
	ImageButton m_btnClearAll = null;
	/**
	 * Set just before dismissing by done, cancel, back or finishTransKey and reset by showKeypad;
	 * handleCancel only clears the entered data when it is true.
	 */
	private boolean m_callDismiss = false;
	/**
	 * Popup width chosen in showKeypad and reused by onStart and by each keypad switch.
	 */
	private int m_PopupWidth = 0;
	
	private SoundPool sound_pool;
	private int soundid;

	/**
	 * Only stores the context, its resources and the scale; the cipher and view data do not exist
	 * until init(Intent) runs.
	 */
	public TransKeyDialog(Context context) {
		super(context);
		m_context=context;
		m_resources = context.getResources();
		float density = context.getResources().getDisplayMetrics().scaledDensity;
		m_iScale = density;
	}
	
	/**
	 * Called by Dialog only when the dialog is first shown, so it depends on init having created
	 * m_transkeyCipher and m_transKeyViewData and on showKeypad having set mKeyType.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		String packageName = m_context.getPackageName();
		int layoutId = 0;

		// Keypad type 4 gets the numeric dialog layout; all other types share the main layout, and
		// both must contain the ids looked up by initSetRes.
		if(mKeyType == 4 )
			layoutId = m_resources.getIdentifier("transkey_dialog_number_main", "layout", packageName);
		else
			layoutId = m_resources.getIdentifier("transkey_dialog_main", "layout", packageName);
		setContentView(layoutId);
		
		int bgRsource = m_resources.getIdentifier("transkey_keypad_bg_not_boundary", "drawable", m_context.getPackageName());
		findViewById(m_resources.getIdentifier("mainlayout", "id", m_context.getPackageName())).setBackgroundResource(bgRsource);
		
		initSetRes();
		initSetEx();
		
		// Makes sure a key exists even if setSecureKey supplied an empty array, since
		// handleCharacter encrypts with it.
		byte[] secureKey =m_transkeyCipher.getSecureKey();
		if(secureKey == null || secureKey.length == 0)
			m_transkeyCipher.generateSecureKey();
	}

	/**
	 * Runs on every show(): it wipes earlier input, builds a fresh keypad at the stored popup
	 * width, and sizes the outer layout before restoring the label, cursor and hint.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		if(m_curKeyPad !=null) 
			m_curKeyPad.setVisibility(View.VISIBLE);
		ClearAllData();
		showKeypadEx(mKeyType, m_PopupWidth);
		// When the keypad reports its own width, the outer layout is that width plus the
		// dialog_out_margin dimension on both sides, e.g. 700 + 2 × 10 = 720 px; otherwise it
		// falls back to the popup width.
		if( (int)m_curKeyPad.getKeypadWidth() > 0 ) {
			int g = 0;
			{
				int x = m_resources.getIdentifier("dialog_out_margin", "dimen", m_context.getPackageName());
				g = (int)m_resources.getDimension(x);
			}

			findViewById(m_resources.getIdentifier("mainlayout_out", "id", m_context.getPackageName()))
					.setLayoutParams(new FrameLayout.LayoutParams((int)m_curKeyPad.getKeypadWidth() + (g + g), FrameLayout.LayoutParams.WRAP_CONTENT));
		} else {
			findViewById(m_resources.getIdentifier("mainlayout_out", "id", m_context.getPackageName()))
			.setLayoutParams(new FrameLayout.LayoutParams(m_PopupWidth, FrameLayout.LayoutParams.WRAP_CONTENT));
		}
		
		TextView labelView = (TextView) findViewById(m_resources.getIdentifier("label", "id", m_context.getPackageName()));
		labelView.setText(m_transKeyViewData.label);
		
		resumeCursor();
		FetchComplete();
		
		// An unsupported keypad leaves the field empty again after the cursor and hint were
		// restored.
		if(!m_curKeyPad.isSupported())
		{
			ClearAllData();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	/***************************************************************************
    @brief : Initialize
	 ***************************************************************************/
	public void init(Intent intent)
	{
		// Must be called before showKeypad, setSecureKey or getSecureKey, because it creates the
		// cipher and the view data they use.
		initSet(intent);
	}
	private void initSetRes() {
		m_imageKeyContainer = (LinearLayout)findViewById(m_resources.getIdentifier("keylayout", "id", m_context.getPackageName()));
		m_imageeditText    = (EditText)findViewById(m_resources.getIdentifier("entry", "id", m_context.getPackageName()));
		m_keyscrollView = (HorizontalScrollView)findViewById(m_resources.getIdentifier("keyscroll", "id", m_context.getPackageName()));
		
		int clearall_id = 	m_resources.getIdentifier("clearall", "id", m_context.getPackageName());
    	m_btnClearAll = (ImageButton) findViewById(clearall_id);
    	
    	if(clearall_id!=0){
    		m_btnClearAll.setOnClickListener(this);
    	}
    	keypadContainer = (FrameLayout) findViewById(m_resources.getIdentifier("keypadContainer", "id", m_context.getPackageName()));
	}

	/**
	 * Reads every option from the Intent extras, replaces out-of-range values with defaults, and
	 * stores the result in a new TransKeyViewData.
	 */
	private void initSet(Intent intent)
	{
		int keyType;
		m_transKeyViewData = new TransKeyViewData();
	
		int		cryptType		= intent.getIntExtra("mTK_cryptType",   0);
		// Only 0 and 1 are known crypt types; any other value is treated as 0, which generates a
		// fresh key, while 1 takes the key from the mTK_secureKey extra.
		if( cryptType != 0 && cryptType != 1) {
			cryptType = 0;
		}
		
		String charSet	= intent.getStringExtra("mTK_cryptAlgorithm");
		if(charSet == null) {
			charSet = "SEED";
		}
		m_transkeyCipher = new TransKeyCipher(charSet);
		if(cryptType == 0){
			m_transkeyCipher.generateSecureKey();
		}else{
			byte[] secureKey = intent.getByteArrayExtra("mTK_secureKey");
			m_transkeyCipher.setSecureKey(secureKey);
			
		}
		
		
		keyType = intent.getIntExtra("mTK_keypadType", 5);
		int		input_type  	= intent.getIntExtra("mTK_inputType",   0);
		int		maxLen			= intent.getIntExtra("mTK_maxLength",   16);
		int		minLen			= intent.getIntExtra("mTK_minLength",   0);
		String	label		    = intent.getStringExtra("mTK_label");
		boolean bDisableSymbol  = intent.getBooleanExtra("mTK_disableSymbol",   false);
		String	bDisableSymbolMessage   = intent.getStringExtra("mTK_disableSymbolMessage");
		boolean bDisableSpace   = intent.getBooleanExtra("mTK_disableSpace", false);
		boolean	bSequential		= intent.getBooleanExtra("mTK_sequencialkey", false);
		boolean	bShowCursor		= intent.getBooleanExtra("mTK_showCursor", false);
		
		int     useUniqueId		= intent.getIntExtra("mTK_uniqueId", 0);
		String    strHint		= intent.getStringExtra("mTK_setHint");
		int      hintSize       = intent.getIntExtra("mTK_setHintTextSize", 0);
		String    maxLengthMessage = intent.getStringExtra("mTK_maxLengthMessage");
		String    minLengthMessage = intent.getStringExtra("mTK_minLengthMessage");
		
		
		// A non-positive maximum becomes 16 and a negative minimum becomes 0, so the length checks
		// in onKey and handleCharacter always compare against sane bounds.
		if(maxLen <= 0)
			maxLen = 16;
		if(minLen < 0)
			minLen = 0;
		if( input_type != 0 
				&& input_type != 1 
				&& input_type != 2
				&& input_type != 3  )
			input_type = 0;
		if(label == null)
			label = "보안입력";
		if(useUniqueId != 1) {
			useUniqueId = 0;
		}
		if(strHint == null)
			strHint = "보안입력필드입니다.";
		
		int  line3Padding			= intent.getIntExtra("mTK_SetKeypadMargin",   0);
		// The margin extra is scaled to pixels, e.g. 10 at scaled density 1.5 becomes 15.
		line3Padding = (int)(line3Padding * m_iScale);
		int  editCharReduceRate   = intent.getIntExtra("mTK_SetEditCharReduceRate",   0);
		// The reduce rate is a percentage that shrinks echoed images; anything outside 0 to 100
		// disables shrinking.
		if(editCharReduceRate < 0 || editCharReduceRate > 100)
			editCharReduceRate = 0;
		
		boolean bResBtnSound = intent.getBooleanExtra("mTK_PlayResButtonSound", false);
		
		
		m_transKeyViewData.ckKeypadType = keyType;
		m_transKeyViewData.inputType = input_type;
		m_transKeyViewData.label = label;
		m_transKeyViewData.curKeypadIndex = keyType;
		m_transKeyViewData.maxLength = maxLen;
		m_transKeyViewData.minLength = minLen;
		m_transKeyViewData.useUniqueId = useUniqueId;
		m_transKeyViewData.bDisableSymbol = bDisableSymbol;
		m_transKeyViewData.bDisableSpace = bDisableSpace;
		m_transKeyViewData.bSequential = bSequential;
		m_transKeyViewData.strHint = strHint;
		m_transKeyViewData.hintSize = hintSize;
		m_transKeyViewData.strMaxLengthMessage = maxLengthMessage;
		m_transKeyViewData.strMinLengthMessage = minLengthMessage;
		m_transKeyViewData.line3Padding = line3Padding;
		m_transKeyViewData.editCharReduceRate = editCharReduceRate;
		m_transKeyViewData.showCursor = bShowCursor;
		
		m_transKeyViewData.bDisableSymbolMessage = bDisableSymbolMessage;
		m_transKeyViewData.bResBtnSound = bResBtnSound;
			

		m_line3Padding = line3Padding;
		
		// Runs before the layout exists; ClearAllData tolerates a null container and FetchComplete
		// skips the space key while no keypad exists.
		ClearAllData();
		if(m_transKeyViewData.hintSize > 0 && m_imageeditText != null)
		{
			m_imageeditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, m_transKeyViewData.hintSize);
		}
		// Input types 0, 2 and 3 echo characters as images and type 1 as bullet text; the same
		// split is used in handleCharacter.
		if( m_transKeyViewData.dummyValues.length() > 0 )
		{
			if(m_transKeyViewData.inputType == 2
					|| m_transKeyViewData.inputType == 0
					|| m_transKeyViewData.inputType == 3)
				displayImage();
			else
				displayText();
		}
		if(m_curKeyPad !=null) 
			m_curKeyPad.setVisibility(View.INVISIBLE);
		
		if(m_transKeyViewData.bResBtnSound)
			loadSound(m_context);
	}

	/**
	 * Repeats the display part of initSet once onCreate has found the views, so the hint size and
	 * echo state apply to real widgets.
	 */
	public void initSetEx()
	{
		ClearAllData();
		if(m_transKeyViewData.hintSize > 0)
		{
			// Unlike initSet this does not check for null, so it relies on onCreate having found
			// the entry field.
			m_imageeditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, m_transKeyViewData.hintSize);
		}
		if( m_transKeyViewData.dummyValues.length() > 0 )
		{
			if(m_transKeyViewData.inputType == 2
					|| m_transKeyViewData.inputType == 0
					|| m_transKeyViewData.inputType == 3)
				displayImage();
			else
				displayText();
		}
		if(m_curKeyPad !=null) 
			m_curKeyPad.setVisibility(View.INVISIBLE);
		
		if(m_transKeyViewData.bResBtnSound)
			loadSound(m_context);
	}
	
	/**
	 * Replaces the key used for later encryption; blocks already in cipherData were encrypted with
	 * the earlier key.
	 */
	public void setSecureKey(byte[] secureKey)
	{
		m_transkeyCipher.setSecureKey(secureKey);
	}
	public byte[] getSecureKey()
	{
		return m_transkeyCipher.getSecureKey();
	}
	/***************************************************************************
    @brief : TransKey Listener
	 ***************************************************************************/
	public void setTransKeyListener(ITransKeyActionListener listener) {
		this.listener = listener;
	}
	
	/***************************************************************************
    @brief : Show the secure keypad dialog; a popup width of 0 uses 90% of the
             screen width, limited to the default width of the keypad type
	 ***************************************************************************/
	public void showKeypad(int keypadMode, int popupwidth)
	{
		// A missing or empty key is generated here as well as in onCreate, because onCreate only
		// runs on the first show.
		byte[] secureKey =  m_transkeyCipher.getSecureKey();
		if(secureKey == null || secureKey.length == 0)
			m_transkeyCipher.generateSecureKey();
		
		int defWidth = 0;
		final Display display = ((WindowManager) m_context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		mKeyType = keypadMode;
		m_PopupWidth = popupwidth;
		if(mKeyType == 4)
			defWidth= DEFAULT_DIALOG_NUMBER_WIDTH;
		else
			defWidth= DEFAULT_DIALOG_QWERTY_WIDTH;
		
		// A width of 0 means automatic: 90% of the display width, capped by the default for the
		// type, e.g. a 1080 px display gives 972, capped to 750 for a QWERTY type, while a 320 px
		// display gives 288 for the numeric type.
		if(m_PopupWidth == 0)
		{
			int width = (int)(display.getWidth()*0.9f);
			m_PopupWidth = (width > defWidth ? defWidth :width);
		}
		
		// show() triggers onStart, which builds the keypad from mKeyType and m_PopupWidth, so both
		// must be set before this call.
		show();	
		m_callDismiss = false;
	}

	public boolean isShowKeypad()
	{
		return isShowing();
	}
	/**
	 * Switches keypads at the width chosen by showKeypad; onKey and handleShift use this overload.
	 */
	private void showKeypadEx(int undefinedType) {
		int keypadType = undefinedType;
		showKeypadEx(keypadType, m_PopupWidth);
	}
	/**
	 * Creates a new keypad object on each call and puts it in place of the old one; the old one is
	 * only hidden.
	 */
	private void showKeypadEx(int undefinedType, int popupwidth) {
		int keypadType = undefinedType;
		if(m_curKeyPad !=null)
			m_curKeyPad.setVisibility(View.INVISIBLE);
		
		// Type 4 builds the numeric keypad with a shorter constructor, without margin, symbol or
		// sound options, and does not update curKeypadIndex.
		if (keypadType == 4)
		{
			m_curKeyPad = new KeypadViewDialog(m_context, 4, 2, 
					m_transKeyViewData.realDataLength, m_transKeyViewData.bSequential, popupwidth);
			m_curKeyPad.setKeypadActionListener(this);
			m_transKeyViewData.transStringTable[0] = m_curKeyPad.transStringTable;
		}
		else
		{
			// Only type 5 publishes its translation table into slot 0 of the view data; types 6 to
			// 9 are built the same way but leave the table unchanged.
			if (keypadType == 5)
			{
				m_curKeyPad = new KeypadViewDialog(m_context, keypadType, 5, 
						m_transKeyViewData.realDataLength, m_transKeyViewData.bSequential, m_line3Padding, m_transKeyViewData.bDisableSymbol, popupwidth, m_transKeyViewData.bResBtnSound);
				m_curKeyPad.setKeypadActionListener(this);
				m_transKeyViewData.transStringTable[0] = m_curKeyPad.transStringTable;
			}
			else if (keypadType == 6 || keypadType == 7 || keypadType == 8 || keypadType == 9)
			{
				m_curKeyPad = new KeypadViewDialog(m_context, keypadType, 5, 
						m_transKeyViewData.realDataLength, m_transKeyViewData.bSequential, m_line3Padding, m_transKeyViewData.bDisableSymbol, popupwidth, m_transKeyViewData.bResBtnSound);
				m_curKeyPad.setKeypadActionListener(this);
			}
			m_curKeyPad.setVisibility(View.VISIBLE);
			m_transKeyViewData.curKeypadIndex = m_curKeyPad.keyPadType;
		}
		
		
		// Clearing the container first keeps exactly one keypad attached.
		if(keypadContainer != null) {
			keypadContainer.removeAllViews();
			keypadContainer.addView(m_curKeyPad);
		}
	}
	/**
	 * Closes the keypad from outside: true reports completion through listener.done, false through
	 * listener.cancel.
	 */
	public void finishTransKey(boolean complete) {
		FetchComplete();
		m_callDismiss = true;
		dismiss();

		if(complete==true){
			handleClose(null);
		}else{
			handleCancel(null);
		}
	}	
	
	/**
	 * Removes the cursor and its placeholder when the cursor option is on; resumeCursor adds them
	 * back at the end of the row.
	 */
	public void pauseCursor() {
		if( m_transKeyViewData.showCursor )
			removeCursorView(m_imageKeyContainer);
	}
	public void resumeCursor() {
		if( m_transKeyViewData.showCursor )
			addCursorView(m_imageKeyContainer, m_context);
	}

	/**
	 * Negative key codes are commands: -8 backspace, -6 shift, -5 done, -10 cancel, -1 keypad
	 * toggle, -2 symbols, -3 back to the previous keypad, and -4 space, which goes with all other
	 * codes to handleCharacter. Done, cancel and a blocked space return early, so they skip the
	 * sound and hint refresh at the end.
	 */
	@Override
	public void onKey( Key kv ) {
		final int key=kv.keyCode;
		switch(key)
		{
		case -8:
			handleBackspace();
			break;
		case -6:
			handleShift();		
			break;
		case -5: 
		{
			// Done is refused while fewer than minLength keys are entered, e.g. with minLength 6
			// and 4 keys a message dialog is shown and the keypad stays open.
			if( m_transKeyViewData.minLength > 0 && m_transKeyViewData.realDataLength < m_transKeyViewData.minLength )
			{
				showMinMessageDialog();
			}
			else
			{
				if( m_transKeyViewData.showCursor )
					removeCursorView(m_imageKeyContainer);

				m_callDismiss = true;
				dismiss();
				handleClose(null);
				playBtnEffectOnlyResSound(kv);
			}
			return;
		}
		case -10:
			if( m_transKeyViewData.showCursor ) 
				removeCursorView(m_imageKeyContainer);
			m_callDismiss = true;
			dismiss();
			handleCancel(null);
			return; 
		case -1: 
		{	
			// Without the sequential option the current type is rebuilt as is; with it, types 5
			// and 6 switch to 7 and types 7 and 8 switch to 5, while other types do nothing.
			if( !m_transKeyViewData.bSequential ) {
				showKeypadEx( m_curKeyPad.keyPadType );
			}
			else {
				int index = m_curKeyPad.keyPadType;
				if(index == 5 || index == 6) { 
					index = 7;
					showKeypadEx(index);
				}
				else if(index == 7 || index == 8) {
					index = 5;
					showKeypadEx(index);
				}
			}
		}
	    	break;
		case -2:
		{
			if( m_transKeyViewData.bDisableSymbol)
			{
				String message;
				if(m_transKeyViewData.bDisableSymbolMessage == null || m_transKeyViewData.bDisableSymbolMessage.length() <= 0)
				{
					message = "이 화면에서는 사용할 수 없는 키입니다.";
				}
				else
				{
					message = m_transKeyViewData.bDisableSymbolMessage;
				}
				AlertDialog.Builder dialog = new AlertDialog.Builder(m_context);
				dialog.setTitle(message);
				dialog.setPositiveButton("확인", 
					new DialogInterface.OnClickListener() 
				{
					public void onClick(
					DialogInterface dialog,
					int which ) 
					{
						dialog.dismiss();
					}
				});
				dialog.show();
			}
			else
			{
				// Before switching to the symbol keypad (type 9) the current type is saved so key
				// -3 can return to it; pressing it on type 9 changes nothing.
				int index = m_curKeyPad.keyPadType;
				if(index != 9)
				{
					m_transKeyViewData.ckPrevKeypadType = index;
					index = 9;
					showKeypadEx(index);
				}
			}
		}
			break;
		case -3:
			// A saved type of 0 means none was saved yet, so the return key falls back to type 5.
			if(m_transKeyViewData.ckPrevKeypadType == 0){
				m_transKeyViewData.ckPrevKeypadType = 5;
			}
			showKeypadEx(m_transKeyViewData.ckPrevKeypadType);
			break;
		default: 
		{
			// With the space option disabled the space key is dropped without sound or any change.
			if( m_transKeyViewData.bDisableSpace && key == -4 )
			{
				return;
			}
			else
			{
				handleCharacter(kv);
			}
		}
			break;
		}
		// Plays the resource sound, if enabled, then refreshes the hint, clear button and space
		// key for the new length.
		playBtnEffectOnlyResSound(kv);
		FetchComplete();
	}
	
	/**
	 * super.onBackPressed cancels the dialog first; the listener is then told through
	 * handleCancel, like the cancel key.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if( m_transKeyViewData.showCursor ) 
			removeCursorView(m_imageKeyContainer);

		m_callDismiss = true;
		dismiss();
		handleCancel(null);	
    }
	
	// updates the hint and the clear button for the current input length
	public void FetchComplete() {
		// The hint shows only while the field is empty, and the clear-all button is hidden at the
		// same time.
		if(m_transKeyViewData.realDataLength == 0) {
			if(m_imageeditText != null) 
				m_imageeditText.setHint(m_transKeyViewData.strHint);
			if(m_btnClearAll != null) 
				m_btnClearAll.setVisibility(View.INVISIBLE);
		}
		else {
			if(m_imageeditText != null) 
				m_imageeditText.setHint("");
			if(m_btnClearAll != null) 
				m_btnClearAll.setVisibility(View.VISIBLE);
		}
		// Runs on every refresh so the space key follows the current length.
		setSpaceKeyClickable();
	}

	/**
	 * Tells the listener the input was cancelled, still passing the current data and key in the
	 * Intent; an error message adds error extras.
	 */
	private void handleCancel(String errorMessage) {
		if(m_transKeyViewData.showCursor)
			removeCursorView(m_imageKeyContainer);

		handler.removeCallbacks(threadTask);
		if (listener != null )
		{
			Intent intent = new Intent();
			if( errorMessage != null && errorMessage.length() > 0 )
			{
				intent.putExtra("mTK_error", 0);
				intent.putExtra("mTK_errorMessage", errorMessage);

			}
			setIntentData(intent);
			this.listener.cancel(intent);
		}
		// The data is cleared only after setIntentData has copied it, and only when the dialog is
		// being dismissed.
		if ( m_callDismiss ) {
			ClearAllData();
		}

	}
	/**
	 * Tells the listener the input is done; unlike handleCancel it leaves the data in place, and
	 * handleCharacter and handleBackspace also call it with the exception text when encryption
	 * fails.
	 */
	private void handleClose(String errorMessage) {
		if(m_transKeyViewData.showCursor)
			removeCursorView(m_imageKeyContainer);

		// Masks the last echoed character before finishing, for the input types that show it
		// briefly.
		ReplaceLastCharToAsterisk();
		handler.removeCallbacks(threadTask);
		
		if (listener != null )
		{
			Intent intent = new Intent();
			if( errorMessage != null && errorMessage.length() > 0 )
			{
				intent.putExtra("mTK_error", 0);
				intent.putExtra("mTK_errorMessage", errorMessage);

			}
			setIntentData(intent);
			this.listener.done(intent);
		}
	}
	/**
	 * Keeps the newest character visible by scrolling the echo row fully right; each echoed view
	 * calls this when its size changes.
	 */
	private void setScroll() {
		m_keyscrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT); 
	}
	/**
	 * Removes the last echoed view and the last encrypted block together, keeping views, blocks
	 * and dummy characters in step.
	 */
	private void handleBackspace() { 
		if( m_transKeyViewData.inputType == 2
				|| m_transKeyViewData.inputType == 0
				|| m_transKeyViewData.inputType == 3 )
		{
			handler.removeCallbacks(threadTask);

			if( m_transKeyViewData.showCursor ) removeCursorView(m_imageKeyContainer);

			// The cursor was removed just before, so the last child is the last character; the
			// cursor is added back after it, even when the row was already empty.
			int childcount = m_imageKeyContainer.getChildCount();
			if(childcount > 0) {
				m_imageKeyContainer.removeViewAt(childcount - 1);

				if( m_transKeyViewData.showCursor ) addCursorView(m_imageKeyContainer, m_context);
				
				setScroll();
			}
			else if(childcount == 0 && m_transKeyViewData.showCursor ) {
				addCursorView(m_imageKeyContainer, m_context);
			}

		}else {
			handler.removeCallbacks(threadTask);
			
			if( m_transKeyViewData.showCursor ) removeCursorView(m_imageKeyContainer);
			int childcount = m_imageKeyContainer.getChildCount();
			if(childcount > 0) {
				m_imageKeyContainer.removeViewAt(childcount - 1);
				if( m_transKeyViewData.showCursor ) addCursorView(m_imageKeyContainer, m_context);
						
				setScroll();
			}
			else if(childcount == 0 && m_transKeyViewData.showCursor ) {
				addCursorView(m_imageKeyContainer, m_context);
			}
		}

		// An empty dummy string means no key is stored, so the encrypted buffer is left alone.
		if (m_transKeyViewData.dummyValues.length() > 0) {	
			try{
				// Keeps all blocks but the last, e.g. 3 keys use 48 bytes and the first 32 are
				// kept with the length set to 2; one key left clears the buffer to null.
				if( m_transKeyViewData.realDataLength > 1 ) {
					byte[] tmp = new byte[(m_transKeyViewData.realDataLength-1)*16];
					System.arraycopy(m_transKeyViewData.cipherData, 0, tmp, 0, (m_transKeyViewData.realDataLength-1)*16);
					m_transKeyViewData.cipherData = tmp;
					m_transKeyViewData.realDataLength--;
				}
				else {
					m_transKeyViewData.cipherData = null;
					m_transKeyViewData.realDataLength = 0;
				}
			}catch(Exception ex) { 
				this.handleClose(ex.getMessage()); 
				ex.printStackTrace(); 
				return; 
			}

			// Drops the last dummy character so its count keeps matching realDataLength.
			m_transKeyViewData.dummyValues = m_transKeyViewData.dummyValues.substring(0, m_transKeyViewData.dummyValues.length() - 1);
		}
	} 
	/**
	 * Only key codes of 0 or more and the space code -4 are stored; other negative codes reach
	 * here and are ignored.
	 */
	private void handleCharacter(Key primaryCode) {
		final int value=primaryCode.keyCode;

		if ( value >= 0 || value == -4)   {
			
			// At the maximum length the key is rejected; a toast is shown only when a non-empty
			// maximum-length message was given, and one toast object is reused.
			if( m_transKeyViewData.maxLength <= m_transKeyViewData.realDataLength)
			{
				if(m_transKeyViewData.strMaxLengthMessage == null )
				{
					return;
				}
				if(m_transKeyViewData.strMaxLengthMessage.length() == 0 )
				{
					return;
				}

				if(m_toast != null)
				{
					m_toast.setText(m_transKeyViewData.strMaxLengthMessage);
				}
				else
				{
					m_toast = Toast.makeText(m_context, m_transKeyViewData.strMaxLengthMessage, Toast.LENGTH_LONG);
				}
				int offsetFromCenter = 0;

				// Lifts the toast above the centre by a tenth of the keypad height, e.g. a 500 px
				// keypad gives an offset of -50.
				offsetFromCenter -= m_curKeyPad.m_kProp.m_height / 10;
				m_toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, offsetFromCenter);

				m_toast.show();
				return;
			}

			// Each key becomes one 16-byte block: byte 0 is the keypad type plus 1, byte 1 the key
			// code plus 1, and the rest stay zero, e.g. key 3 on keypad 5 gives 6 and 4.
			byte[] data = new byte[16];					
			data[0] = (byte) (m_curKeyPad.keyPadType + 1);
			data[1] = (byte)(value + 1);
			
			if( value == -4 ) // the space key is stored with fixed codes
			{
				data[0] = 6;
				data[1] = 37;
			}
			
			try {
				byte[] enData = m_transkeyCipher.encryptData(data, 16);
						
				// Appends the new block by copying into an array one block longer, e.g. 2 stored
				// keys (32 bytes) grow to 48; the length is counted up only after the copy
				// succeeds.
				if(m_transKeyViewData.realDataLength > 0 ) {
					byte[] tmp = new byte[(m_transKeyViewData.realDataLength+1)*16];
					System.arraycopy(m_transKeyViewData.cipherData, 0, tmp, 0, m_transKeyViewData.cipherData.length);
					System.arraycopy(enData, 0, tmp, m_transKeyViewData.cipherData.length, enData.length);					
					m_transKeyViewData.cipherData = tmp;
				}	
				else {
					m_transKeyViewData.cipherData = enData;
				}

				m_transKeyViewData.realDataLength++;
			}
			catch(Exception ex)
			{ 
				// A failed encryption ends the input through handleClose, which passes the
				// exception message to the listener as error extras.
				this.handleClose(ex.getMessage());  
				ex.printStackTrace();  	    	
				return;
			}
			
			// The system click sound plays only when the resource sound option is off; onKey plays
			// the resource sound afterwards.
			playBtnEffectOnlyInternalSound(primaryCode);
			char ch = createDummy(value);
			m_transKeyViewData.dummyValues += ch;

			// The echo follows the input type: 0, 2 and 3 add an image, 1 adds a bullet text view.
			if( m_transKeyViewData.inputType == 2
					|| m_transKeyViewData.inputType == 0
					|| m_transKeyViewData.inputType == 3) 
				addImage(primaryCode);
			else { 
				addText(primaryCode);
			}
		}	
	}
	/**
	 * The dummy string gains one character per stored key and is returned to the caller as
	 * mTK_dummyData.
	 */
	private char createDummy(int add_value)
	{
		char disp = 0;
		// The dummy character is drawn at random and does not depend on the key. nextInt(93)
		// yields '!' through '}'.
		Random ran = new SecureRandom();

		int diff = '~' - '!';
		disp = (char)('!' + ran.nextInt(diff));  
		return disp;	  
	}

	/**
	 * Adds one bullet character styled like the entry field, placed before the cursor so the
	 * cursor stays last in the row.
	 */
	private void addText(Key primaryCode) {

		if( m_transKeyViewData.showCursor )
			removeCursorView(m_imageKeyContainer);
		TextView textView = new TextView(m_context) {
        	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        	   super.onSizeChanged(w, h, oldw, oldh);
        	   setScroll();    	   
        	}
        };
		textView.setText(passwordChar);
		textView.setTextColor(Color.BLACK);
		// The bullet copies the entry field's text size in pixels, and the right margin is 3
		// scaled units, e.g. 6 px at scaled density 2.0.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_imageeditText.getTextSize());	
		
		int margin = (int)(3*m_iScale );
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = margin;
		textView.setLayoutParams(params);
		
		m_imageKeyContainer.addView(textView);

		if( m_transKeyViewData.showCursor )
			addCursorView(m_imageKeyContainer, m_context);
		
		// The masking timer is restarted here too, though ReplaceLastCharToAsterisk only changes
		// rows for input types 2 and 3.
		if( !m_transKeyViewData.bInputImageDefaultAsterisk )
		{
			handler.removeCallbacks(threadTask);
			handler.postDelayed(threadTask,2000);
		}
	}
	/**
	 * Rebuilds the echo row from cipherData by decrypting blocks; types 2 and 3 decrypt only the
	 * last block and show earlier ones as masked images, while type 0 decrypts every block.
	 */
	private void displayImage() {
		byte[] data = new byte[16];
		
		if(m_transKeyViewData.realDataLength > 0) {			
			for(int idx=0, keyIndex=0; idx < m_transKeyViewData.realDataLength; idx++, keyIndex+=16 ) {
				ImageView imageView;

				Drawable drawable_image = null;

				// keyIndex moves 16 bytes per key, so block idx starts at idx × 16.
				if( (m_transKeyViewData.inputType != 2 && m_transKeyViewData.inputType != 3)
						|| idx == m_transKeyViewData.realDataLength-1 ) {

					System.arraycopy(m_transKeyViewData.cipherData, keyIndex, data, 0, 16);
					byte[] decData = m_transkeyCipher.decryptData(data, 16);
					
					// Reverses the +1 offsets from handleCharacter to get the keypad type and key
					// index, which pick the table entry that DEC_WORD turns into the character.
					int keypadindex = (int)(decData[0] - 1);
					int key			= (int)(decData[1] - 1);

					int nKeyTurple = 0;

					switch( keypadindex ) {
					case 4: nKeyTurple = KeypadViewDialog.STRING_TABLE4[key]; break;
					case 5: nKeyTurple = KeypadViewDialog.STRING_TABLE5[key]; break;
					case 6: nKeyTurple = KeypadViewDialog.STRING_TABLE6[key]; break;
					case 7: nKeyTurple = KeypadViewDialog.STRING_TABLE7[key]; break;
					case 8: nKeyTurple = KeypadViewDialog.STRING_TABLE8[key]; break;
					case 9: nKeyTurple = KeypadViewDialog.STRING_TABLE9[key]; break;
					}

					int arg_int_value = (char)TransKeyCipher.DEC_WORD(nKeyTurple);		
					char transChar = ((char)arg_int_value);			
					// Resource name
					String imageName;
					// Letters map to the image by alphabet offset, e.g. 'c' gives
					// transkey_input_eng_2 and 'C' gives transkey_input_cap_2, while digits use
					// the key index.
					if(Character.isLowerCase(transChar)){
						imageName = KEY_PRE_STRING_INPUT[0]	+ (arg_int_value - 'a');
					}
					else if(Character.isUpperCase(transChar)) {
						imageName = KEY_PRE_STRING_INPUT[1] + (arg_int_value - 'A');
					}		
					else if(Character.isDigit(transChar)) {
						imageName = KEY_PRE_STRING_INPUT[2] + key;
					}		
					else if(Character.isSpace(transChar)) {
						imageName = "transkey_input_eng_26";
					}		
					else {
						// Other characters use the key image for indexes 10 to 20 and the symbol
						// images otherwise, shifting indexes of 21 and above down by 11, e.g.
						// index 25 becomes transkey_input_sym_14.
						if ( key >= 10 && key < 21 ) {
							imageName = KEY_PRE_STRING_INPUT[2] + key;
						}
						else {
							if ( key >= 21 ) key -= 11;
							imageName = KEY_PRE_STRING_INPUT[3] + key;
						}
					}
					int ch = m_context.getResources().getIdentifier(imageName, "drawable", m_context.getPackageName());
					drawable_image = m_context.getResources().getDrawable(ch);
				}
				else {
					int ch = m_context.getResources().getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, "drawable", m_context.getPackageName());
					drawable_image = m_context.getResources().getDrawable(ch);
				}
				imageView = new ImageView(m_context) {
					protected void onSizeChanged(int w, int h, int oldw, int oldh) {
						super.onSizeChanged(w, h, oldw, oldh);
						setScroll();    	   
					}
				};
				
				// Platform API level 3 or below gets a 7 px top margin on the image.
				if(Integer.parseInt(android.os.Build.VERSION.SDK) <= 3) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					
					params.topMargin=7;
					imageView.setLayoutParams(params);
				}
				
				// A reduce rate shrinks the image and the keypad's scale rate is applied on top,
				// e.g. 40 px wide at rate 25 and scale 1.0 gives 40 × 75 / 100 = 30 px.
				if(m_transKeyViewData.editCharReduceRate > 0) {
					int width = (int)(drawable_image.getIntrinsicWidth() *(100 - m_transKeyViewData.editCharReduceRate)/100f * m_curKeyPad.getEditCharScaleRate());
					int height = (int)(drawable_image.getIntrinsicHeight()* (100 - m_transKeyViewData.editCharReduceRate)/100f * m_curKeyPad.getEditCharScaleRate());
				
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,height);
					imageView.setLayoutParams(params);
				}
				
				imageView.setImageDrawable(drawable_image);
				m_imageKeyContainer.addView(imageView);
			}
		}
	}
	/**
	 * Rebuilds the bullet row with one bullet per dummy character, then puts the cursor at the end
	 * when enabled.
	 */
	private void displayText() {
		if(m_transKeyViewData.dummyValues.length() > 0) {	
			for(int i=0; i < m_transKeyViewData.dummyValues.length(); i++) {
				TextView textView = new TextView(m_context) {
		        	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		        	   super.onSizeChanged(w, h, oldw, oldh);
		        	   setScroll();    	   
		        	}
		        };
				textView.setText(passwordChar);
				textView.setTextColor(Color.BLACK);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_imageeditText.getTextSize());	
				
				int margin = (int)(3*m_iScale );
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.rightMargin = margin;
				textView.setLayoutParams(params);
				
				m_imageKeyContainer.addView(textView);
			}

			if( m_transKeyViewData.showCursor )
				addCursorView(m_imageKeyContainer, m_context);
		}
	}
	
	/**
	 * Swaps the last echoed view for the masked image; it acts only for input types 2 and 3 and
	 * runs from the timer, from addImage before a new character, and from handleClose.
	 */
	private void ReplaceLastCharToAsterisk() {
		if( m_transKeyViewData.inputType == 2 || m_transKeyViewData.inputType == 3) {
			boolean bShowCursor = false;

			if( m_transKeyViewData.showCursor )
				bShowCursor = removeCursorView(m_imageKeyContainer);			

			int childcount = m_imageKeyContainer.getChildCount();
			int ch = 0;
			Drawable drawable_image = null;
			
			if(childcount > 0) {
				m_imageKeyContainer.removeViewAt(childcount - 1);

				ch = m_context.getResources().getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, "drawable", m_context.getPackageName());
				drawable_image = m_context.getResources().getDrawable(ch);

				ImageView imageView = new ImageView(m_context) {
		        	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		        	   super.onSizeChanged(w, h, oldw, oldh);
		        	   setScroll();    	   
		        	}
		        };
				
				if(m_transKeyViewData.editCharReduceRate > 0) {
					int width = (int)(drawable_image.getIntrinsicWidth() *(100 - m_transKeyViewData.editCharReduceRate)/100f * m_curKeyPad.getEditCharScaleRate());
					int height = (int)(drawable_image.getIntrinsicHeight()* (100 - m_transKeyViewData.editCharReduceRate)/100f * m_curKeyPad.getEditCharScaleRate());
				
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,height);
					imageView.setLayoutParams(params);
				}
				
				if(Integer.parseInt(android.os.Build.VERSION.SDK) <= 3) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					
					params.topMargin=7;
					imageView.setLayoutParams(params);
				}
				
				imageView.setImageDrawable(drawable_image);
				m_imageKeyContainer.addView(imageView);
				
				// The cursor is put back only if one was actually removed, so a row without a
				// cursor does not gain one here.
				if( m_transKeyViewData.showCursor && bShowCursor )
					addCursorView(m_imageKeyContainer, m_context);
			}
		}
	}
	
	/**
	 * The cursor is a 2 px wide CursorView followed by an invisible masked image; the image takes
	 * up the space of a character, and removeCursorView removes both.
	 */
	private void addCursorView(LinearLayout layout, Context context) {
		CursorView cursorView = new CursorView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT);

		cursorView.setLayoutParams(params);
		layout.addView(cursorView);
		
		int ch = m_context.getResources().getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, "drawable", m_context.getPackageName());
		Drawable drawable_image = m_context.getResources().getDrawable(ch);

		// Scaled with the same reduce-rate formula as the echoed images, so the placeholder
		// matches their size.
		ImageView imageView = new ImageView(context);
		imageView.setImageDrawable(drawable_image);
		
		if(m_transKeyViewData.editCharReduceRate > 0) {
			int width = (int)(drawable_image.getIntrinsicWidth() *(100 - m_transKeyViewData.editCharReduceRate)/100f * m_curKeyPad.getEditCharScaleRate());
			int height = (int)(drawable_image.getIntrinsicHeight()* (100 - m_transKeyViewData.editCharReduceRate)/100f * m_curKeyPad.getEditCharScaleRate());
		
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(width,height);
			imageView.setLayoutParams(params2);
		}
		imageView.setVisibility(View.INVISIBLE);

		layout.addView(imageView);
	}
	/**
	 * Removes the first CursorView and the view right after it, its placeholder, and reports
	 * whether a cursor was found.
	 */
	private boolean removeCursorView(LinearLayout layout) {
		boolean bRet = false;
		View v = null;
		
		int childcount = layout.getChildCount();
		for( int i = 0; i < childcount; i++) {
			v = layout.getChildAt(i);
			
			// One index past the last child gives null from getChildAt, which the check below
			// handles.
			View v2 = layout.getChildAt(i+1);
			if(v instanceof CursorView) {			
				
				layout.removeView(v);
				
				if(v2 != null)
					layout.removeView(v2);
				bRet = true;
				break;
			}
		}
		return bRet;
	}

	/**
	 * Adds the image for the new key and schedules its masking, after first masking the previous
	 * character for types 2 and 3.
	 */
	private void addImage(Key primaryCode) {
		final int add_value = primaryCode.keyCode;

		ReplaceLastCharToAsterisk();


		// The image is looked up from the current keypad type and raw key code, not from the
		// encrypted block.
		String imageName = ITranskeyCommon.getImageName(m_curKeyPad.keyPadType, add_value);

		int ch = m_context.getResources().getIdentifier(imageName, "drawable", m_context.getPackageName());
		Drawable drawable_image = m_context.getResources().getDrawable(ch);
		
		
		// Input type 3 never shows the real character, only the masked image.
		if( m_transKeyViewData.inputType == 3) {
			ch = m_context.getResources().getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, "drawable", m_context.getPackageName());
			drawable_image = m_context.getResources().getDrawable(ch);
		}

		// cursor remove
		if( m_transKeyViewData.showCursor ) 
			removeCursorView(m_imageKeyContainer);		

		ImageView imageView = new ImageView(m_context) {
        	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        	   super.onSizeChanged(w, h, oldw, oldh);
        	   setScroll();    	   
        	}
        };
        
		if(Integer.parseInt(android.os.Build.VERSION.SDK) <= 3) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			params.topMargin=7;
			imageView.setLayoutParams(params);
		}
		
		if(m_transKeyViewData.editCharReduceRate > 0) {
			int width = (int)(drawable_image.getIntrinsicWidth() *(100 - m_transKeyViewData.editCharReduceRate)/100f * m_curKeyPad.getEditCharScaleRate());
			int height = (int)(drawable_image.getIntrinsicHeight()* (100 - m_transKeyViewData.editCharReduceRate)/100f * m_curKeyPad.getEditCharScaleRate());
		
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,height);
			imageView.setLayoutParams(params);
		}
		
		imageView.setImageDrawable(drawable_image);
		m_imageKeyContainer.addView(imageView);
		
		// With the default-asterisk flag the new image is masked at once; otherwise it stays
		// visible until the 2000 ms timer fires or the next key masks it.
		if( m_transKeyViewData.bInputImageDefaultAsterisk )
		{
			ReplaceLastCharToAsterisk();
		}
		else
		{
			handler.removeCallbacks(threadTask);
			handler.postDelayed(threadTask,2000);
		}

		
		if( m_transKeyViewData.showCursor )
			addCursorView(m_imageKeyContainer, m_context);
	}
	/**
	 * Shift toggles between types 5 and 6 and between 7 and 8; on any other keypad it does
	 * nothing.
	 */
	private void handleShift() {
		int index = m_curKeyPad.keyPadType;
		if (index == 5) index  = 6;
		else if (index == 6) index  = 5;
		else if (index == 7) index  = 8;
		else if (index == 8) index = 7;
		else return;
		showKeypadEx(index);
	}

	/**
	 * Fills the result Intent for done or cancel. With input present it adds the hex cipher data,
	 * the dummy string, the raw key, the key count, a combined string of a fixed hex prefix, the
	 * key hex and the cipher hex, and an HMAC-SHA1 tagged copy of the cipher hex.
	 */
	public void setIntentData(Intent intent) {
		if(m_transKeyViewData.dummyValues.length() > 0) {
			String strCipherData = TransKeyCipher.asHexString(m_transKeyViewData.cipherData);
			intent.putExtra("mTK_cipherData", strCipherData);
			intent.putExtra("mTK_dummyData", m_transKeyViewData.dummyValues);
			intent.putExtra("mTK_secureKey", m_transkeyCipher.getSecureKey());
			intent.putExtra("mTK_dataLength", m_transKeyViewData.realDataLength);
			// The combined string is the fixed prefix, then the key in hex, then all cipher blocks
			// in hex, with no separators.
			String secureDataNoSalt = "4d544b31"+TransKeyCipher.asHexString(m_transkeyCipher.getSecureKey())+TransKeyCipher.asHexString(m_transKeyViewData.cipherData);
			intent.putExtra("mTK_secureData", secureDataNoSalt);
			

			byte[] key = m_transkeyCipher.getSecureKey();
			// The HMAC is computed over the lowercase hex text with the secure key and placed in
			// front of the same hex, so the receiver can split tag and data.
			String strHMAC = TransKeyCipher.asHexString(SSCrypto_HMACSHA1.getHmacSHA1(strCipherData.toLowerCase(), key, 16));
			strCipherData = strHMAC+strCipherData;
			intent.putExtra("mTK_cipherDataEx", strCipherData);
			
			// With the unique-id option the device id is sent plain and with its HMAC in front,
			// computed the same way as for the cipher data.
			if(m_transKeyViewData.useUniqueId == 1) {
				strCipherData = GetUniqueID();
				strHMAC = TransKeyCipher.asHexString(SSCrypto_HMACSHA1.getHmacSHA1(strCipherData.toLowerCase(), key, 16));
				strHMAC+=strCipherData;
				intent.putExtra("mTK_uniqueId", strCipherData);
				intent.putExtra("mTK_uniqueIdEx", strHMAC);
			}
		}		
		else {
			// With nothing typed every data extra is empty or 0, but the secure key and optional
			// unique id are still sent.
			intent.putExtra("mTK_cipherData", "");
			intent.putExtra("mTK_secureKey", m_transkeyCipher.getSecureKey());
			intent.putExtra("mTK_dummyData", "");
			intent.putExtra("mTK_dataLength", 0);
			intent.putExtra("mTK_secureData", "");
			intent.putExtra("mTK_cipherDataEx", "");
			
			if(m_transKeyViewData.useUniqueId == 1) {
				String strCipherData = "";
				byte[] key = m_transkeyCipher.getSecureKey();
				strCipherData = GetUniqueID();
				String strHMAC = TransKeyCipher.asHexString(SSCrypto_HMACSHA1.getHmacSHA1(strCipherData.toLowerCase(), key, 16));
				strHMAC+=strCipherData;
				intent.putExtra("mTK_uniqueId", strCipherData);
				intent.putExtra("mTK_uniqueIdEx", strHMAC);
			}
		}
	}

	/**
	 * Delegates to ITranskeyCommon with the dialog's context.
	 */
	public String GetUniqueID() {
		return ITranskeyCommon.GetUniqueID(m_context);
	}

	/**
	 * Only logs; this dialog draws no key popups.
	 */
	@Override
	public void onDrawPopup(Key key) { 
		Log.d(LOG_TAG, "onDrawPopup");
	}
	
	/***************************************************************************
    @brief : Clear All Data
	 ***************************************************************************/
	public void ClearAllData() {
		// Also removes the cursor views, so callers that keep the cursor call resumeCursor
		// afterwards; m_transKeyViewData must already exist.
		if(m_imageKeyContainer != null && m_imageKeyContainer.getChildCount() > 0) {
			m_imageKeyContainer.removeAllViews();
		}
		m_transKeyViewData.cipherData   = null; 
		m_transKeyViewData.realDataLength = 0;
		m_transKeyViewData.dummyValues  = "";
		FetchComplete(); 
	}
	
	/**
	 * Clear-all clicks are handled only while a listener is set; they hide any toast, stop the
	 * masking timer and empty the input.
	 */
	@Override
	public void onClick(View v) {
		if (listener != null) {
			if( m_btnClearAll != null ){
				if( v.getId() == m_btnClearAll.getId()) {
					if(m_toast != null) 
						m_toast.cancel();
					handler.removeCallbacks(threadTask);
					
					ClearAllData();
					// ClearAllData removed every view, including the cursor, so it is added back
					// here.
					resumeCursor();
					FetchComplete();
				}
			}			
		}		
	}
	
	/**
	 * Makes the space key unclickable once the input reaches maxLength on any keypad but the
	 * numeric one, and clickable again below it.
	 */
	private void setSpaceKeyClickable() {
		if(m_curKeyPad == null || m_transKeyViewData == null)
			return;
		
		if(m_curKeyPad.keyPadType != 4 && m_transKeyViewData.maxLength == m_transKeyViewData.realDataLength)
		{
			ImageView spaceKeyView = m_curKeyPad.getSpaceKey();
			if(spaceKeyView != null)
				spaceKeyView.setClickable(false);
		}
		else
		{
			ImageView spaceKeyView = m_curKeyPad.getSpaceKey();
			if(spaceKeyView != null)
				spaceKeyView.setClickable(true);
		}
	}
	
	/**
	 * Shows the caller's minimum-length message, or a default one built from minLength, in an
	 * alert with a single button.
	 */
	private void showMinMessageDialog() {
		String message = m_transKeyViewData.minLength + " 글자 이상 입력해 주세요.";
		if(m_transKeyViewData.strMinLengthMessage != null && m_transKeyViewData.strMinLengthMessage.length() > 0)
		{
			message = m_transKeyViewData.strMinLengthMessage;
		}
		else
		{
			message = m_transKeyViewData.minLength + " 글자 이상 입력해 주세요.";
		}
		
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(m_context);
		dialog.setTitle(message);
		dialog.setPositiveButton("확인", 
			new DialogInterface.OnClickListener() 
		{
			public void onClick(
			DialogInterface dialog,
			int which ) 
			{
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	
	/**
	 * Releases any earlier pool before making a new five-stream pool on the music stream; it is
	 * called from initSet and initSetEx only when the resource sound option is on.
	 */
	@SuppressWarnings("deprecation")
	private void loadSound(Context context) {
		if(sound_pool != null)
			sound_pool.release();
		sound_pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		int ch = m_context.getResources().getIdentifier("transkey_tock", "raw", context.getPackageName());
		// If the raw sound resource is absent, soundid is not set here, and while it is 0 no
		// resource sound plays.
		if( ch != 0 ) {
			soundid = sound_pool.load(context, ch, 1);
		}
	}
	
	/**
	 * Plays the system click effect for character keys only when the resource sound option is off.
	 */
	private void playBtnEffectOnlyInternalSound(Key primaryCode) {
		if(m_transKeyViewData.bResBtnSound == false) {
			primaryCode.playSoundEffect(0);
		}		
	}
	
	/**
	 * Needs both the option and a loaded sound id.
	 */
	private void playBtnEffectOnlyResSound(Key primaryCode) {
		if(m_transKeyViewData.bResBtnSound == true && soundid !=0 ) {
			sound_pool.play(soundid, 1f, 1f, 0, 0, 1f);
		}
	}	
}
