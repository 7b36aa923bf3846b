/*
 * Runs a popup secure keypad for password-style entry. It places a KeypadViewPopover inside a
 * QuickAction popup and encrypts each pressed key as its own 16-byte record, appended to
 * cipherData in the shared TransKeyViewData. It shows the entry in a horizontal container as
 * character images or bullets, and keeps a random dummy string of the same length. One of the init
 * overloads must run before showKeypad, because initSet creates the view data and cipher and
 * empties the container. The keypad calls onKey, which sends each key to backspace, shift, keypad
 * switching, done, cancel or character handling. Done and cancel dismiss the popup and pass a
 * result Intent from setIntentData to the listener; m_callDismiss stops the popup's own dismiss
 * listener from also reporting a cancel.
 */
package com.quarira.transkey;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.security.SecureRandom;

public class TransKeyPopOver implements View.OnClickListener, IKeypadActionListener {
    private static final String LOG_TAG = "TransKeyCtrl";
    /**
     * Bullet drawn for each entered character in text mode, which is inputType 1; the image modes
     * 0, 2 and 3 use drawables instead.
     */
    private final String passwordChar = "\u2022";
    /**
     * Width cap for the QWERTY and symbol keypads when showKeypad gets a width of 0. The smaller
     * of this and 90% of the display width is used; for example, a 720-pixel display gives 648.
     */
    private final int DEFAULT_DIALOG_QWERTY_WIDTH = 750;
    /**
     * Width cap for the number keypad (type 4), used the same way; a 1080-pixel display gives
     * min(972, 300) = 300.
     */
    private final int DEFAULT_DIALOG_NUMBER_WIDTH = 300;
    // drawable resource name
    static String[] KEY_PRE_STRING_INPUT = new String[] {
            "transkey_input_eng_",
            "transkey_input_cap_",
            "transkey_input_key_",
            "transkey_input_sym_",
            "transkey_input_key_"
    };
    /**
     * Drawable shown in place of a character once it is masked. It is also used for the invisible
     * spacer that sits next to the cursor.
     */
    static String KEY_PRE_STRING_INPUT_PASSWORD = "transkey_input_password";

    // Handler for replacing the last input character with an asterisk after a delay
    private Handler handler = new Handler();

    /**
     * Used in showKeypad to find the popup's "label" view by name.
     */
    Resources m_resources;

    /**
     * Gets its key in initSet, either freshly generated or taken from the intent. It encrypts
     * every 16-byte key record and supplies the key and MAC key for the result intent.
     */
    private TransKeyCipher m_transkeyCipher;
    /**
     * Holds one child view per entered character. When showCursor is on, it also holds a
     * CursorView followed by an invisible spacer, and these are kept as the last two children.
     */
    private LinearLayout m_imageKeyContainer;
    /**
     * Scrolled fully right whenever a character view changes size, so the newest character stays
     * visible.
     */
    private HorizontalScrollView m_keyscrollView;

    /**
     * Rebuilt on every showKeypadEx call and null until the first showKeypad. Several methods read
     * keyPadType, getSpaceKey and getEditCharScaleRate from it.
     */
    private KeypadViewPopover m_curKeyPad;
    private Context m_context;

    /**
     * Display scaledDensity, used to scale the keypad margin from the intent and the 3-unit gap
     * between bullets.
     */
    private float m_iScale;
    private QuickAction m_quickAction;

    /**
     * Created only when resource button sounds are enabled; loadSound releases any earlier pool
     * before making a new one.
     */
    private SoundPool sound_pool;
    /**
     * Sound id returned by SoundPool.load; 0 means nothing was loaded, and
     * playBtnEffectOnlyResSound then stays silent.
     */
    private int soundid;

    /**
     * Source of the random printable characters kept in dummyValues, one per entered key.
     */
    private final SecureRandom m_dummyRandom = new SecureRandom();

    /**
     * Posted 2000 ms after a character is added, unless masking is immediate. It turns the last
     * visible character into the masked image, and every path that changes or ends input removes
     * it first.
     */
    private Runnable threadTask = new Runnable() {
        @Override
        public void run() {
            ReplaceLastCharToAsterisk();
        }
    };

    /**
     * Shared input state: settings from the intent plus cipherData, realDataLength and
     * dummyValues. It is null until initSet runs.
     */
    private TransKeyViewData m_transKeyViewData = null;
    /**
     * Gives the hint shown when nothing is entered and the text size copied onto the bullets.
     */
    private EditText m_imageeditText;
    /**
     * Keypad row margin already multiplied by m_iScale, passed to every non-number keypad.
     */
    int m_line3Padding = 0;
    /**
     * Receives done and cancel with the result intent. While it is null, handleCancel and
     * handleClose report nothing and the clear-all button is ignored.
     */
    ITransKeyActionListener listener;

    /**
     * Single toast reused for the max-length message, so repeated presses update one toast rather
     * than stacking new ones.
     */
    Toast m_toast = null;
    ImageButton m_btnClearAll = null;
    /**
     * Set to true just before each programmatic dismiss so the popup's dismiss listener does not
     * report a second cancel; showKeypad sets it back to false.
     */
    private boolean m_callDismiss = false;	//listener call cancel prevent

    /**
     * Width of the last shown popup; showKeypadEx(int) reuses it when switching keypads inside one
     * session.
     */
    private int m_PopupWidth = 0;	//PopupWidth

    /**
     * Builds the popup and links its dismiss event to cancel handling; init must still be called
     * before use. The scale comes from the display metrics of the given context.
     */
    public TransKeyPopOver(Context context) throws Exception {
        m_context = context;
        m_resources = m_context.getResources();

        m_iScale = context.getResources().getDisplayMetrics().scaledDensity;

        m_quickAction	= new QuickAction(context);
        m_quickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // A dismiss that was not started by this code, such as a tap outside the popup, is
                // reported as a cancel. Because m_callDismiss is false on that path, handleCancel
                // keeps the entered data.
                if(!m_callDismiss) {
                    handleCancel(null);
                }
            }
        });
    }

    /**
     * Looks the views up by id in the hosting Activity, so the context given to the constructor
     * must be an Activity or the casts fail. It then runs the shared setup.
     */
    public void init(Intent intent, int edittextID, int imagescrollviewID, int imagecontainerID, int clearallbuttonID, int reservedID) {
        m_imageeditText = (EditText) (((Activity) m_context).findViewById(edittextID));
        m_imageKeyContainer = (LinearLayout) (((Activity) m_context).findViewById(imagecontainerID));
        m_keyscrollView = (HorizontalScrollView) (((Activity) m_context).findViewById(imagescrollviewID));
        m_btnClearAll = (ImageButton) (((Activity) m_context).findViewById(clearallbuttonID));
        initSet(intent);
    }

    /**
     * Takes the views directly instead of by id, then runs the same setup as the id-based
     * overload.
     */
    public void init(Intent intent, EditText m_imageedittext, HorizontalScrollView imagescrollview,
                        LinearLayout imagecontainer, ImageButton clearallbutton) {
        m_imageeditText = m_imageedittext;
        m_imageKeyContainer = imagecontainer;
        m_keyscrollView = imagescrollview;
        m_btnClearAll = clearallbutton;
        initSet(intent);
    }

    /**
     * Reads every mTK_ extra from the intent into a new TransKeyViewData and clamps bad values to
     * defaults. It sets up the cipher key, clears earlier input and optionally loads the button
     * sound.
     */
    private void initSet(Intent intent) {
        m_transKeyViewData = new TransKeyViewData();

        // 0: generate a key, 1: use the key passed in the intent
        int cryptType = intent.getIntExtra("mTK_cryptType", 0);
        // Any value other than 0 or 1 falls back to 0, which generates a fresh key.
        if(cryptType != 0 && cryptType != 1)
            cryptType	= 0;

        String cryptAlgorithm = intent.getStringExtra("mTK_cryptAlgorithm");
        // Algorithm name passed to TransKeyCipher when the intent gives none.
        if(cryptAlgorithm == null)
            cryptAlgorithm	= "SEED";

        m_transkeyCipher = new TransKeyCipher(cryptAlgorithm);
        // Type 0 makes a new key for this session; type 1 uses the bytes in mTK_secureKey as
        // given.
        if(cryptType == 0) {
            m_transkeyCipher.generateSecureKey();
        } else {
            byte[] extKey = intent.getByteArrayExtra("mTK_secureKey");
            m_transkeyCipher.setSecureKey(extKey);
        }

        // Defaults when extras are missing: keypad type 5, inputType 0, maximum length 16, minimum
        // length 0.
        int ckKeypadType = intent.getIntExtra("mTK_keypadType", 5);
        int inputType = intent.getIntExtra("mTK_inputType", 0);
        int maxLength = intent.getIntExtra("mTK_maxLength", 16);
        int minLength = intent.getIntExtra("mTK_minLength", 0);
        String label = intent.getStringExtra("mTK_label");
        boolean bdisableSymbol = intent.getBooleanExtra("mTK_disableSymbol", false);
        String bdisableSymbolMessage = intent.getStringExtra("mTK_disableSymbolMessage");
        boolean bdisableSpace = intent.getBooleanExtra("mTK_disableSpace", false);
        boolean bSeq = intent.getBooleanExtra("mTK_sequencialkey", false);
        boolean bshowCursor = intent.getBooleanExtra("mTK_showCursor", false);
        // A maximum of zero or less is replaced by 16, and a negative minimum by 0, so the length
        // checks in handleCharacter and onKey get usable bounds.
        if(maxLength <= 0) {
            maxLength = 16;
        }

        if( minLength<0 ) {
            minLength = 0;
        }
        // inputType selects the display: 0 shows character images, 1 shows bullets, 2 shows images
        // that are masked after a delay, and 3 shows masked images right away.
        if((inputType != 0)
                && (inputType != 1)
                && (inputType != 2)
                && (inputType != 3)) {
            inputType = 0;
        }
        // Default popup title used when no label extra is given.
        if (label == null) {
            label = "보안입력";
        }
        int useUniqueID = intent.getIntExtra("mTK_uniqueId", 0);
        // Only the value 1 turns on unique-id output in setIntentData; any other value is stored
        // as 0.
        if(useUniqueID != 1) {
            useUniqueID = 0;
        }

        String strHint = intent.getStringExtra("mTK_setHint");
        int hintSize = intent.getIntExtra("mTK_setHintTextSize", 0);
        String strMaxLengthMessage = intent.getStringExtra("mTK_maxLengthMessage");
        String strMinLengthMessage = intent.getStringExtra("mTK_minLengthMessage");
        // Default hint text, shown in the edit text while nothing is entered.
        if(strHint == null)
            strHint	= "보안입력필드입니다.";

        int line3PaddingWidth = intent.getIntExtra("mTK_SetKeypadMargin", 0);
        // Converts the margin extra to pixels; for example, 10 at a scale of 2.0 becomes 20.
        line3PaddingWidth	= (int)(line3PaddingWidth*m_iScale);
        int editCharReduceRate = intent.getIntExtra("mTK_SetEditCharReduceRate", 0);
        // Percentage by which character images shrink. Values outside 0..100 become 0, which keeps
        // the intrinsic drawable size.
        if(editCharReduceRate < 0 || editCharReduceRate > 100) {
            editCharReduceRate	= 0;
        }
        boolean bResBtnSound = intent.getBooleanExtra("mTK_PlayResButtonSound", false);

        m_transKeyViewData.ckKeypadType 		= ckKeypadType;
        m_transKeyViewData.inputType 		= inputType;
        m_transKeyViewData.label 			= label;
        // The current keypad index starts as the requested keypad type; showKeypadEx updates it
        // when a non-number keypad is built.
        m_transKeyViewData.curKeypadIndex 	= ckKeypadType;
        m_transKeyViewData.maxLength 		= maxLength;
        m_transKeyViewData.minLength 		= minLength;
        m_transKeyViewData.useUniqueId 		= useUniqueID;
        m_transKeyViewData.bDisableSymbol 	= bdisableSymbol;
        m_transKeyViewData.bDisableSpace 	= bdisableSpace;
        m_transKeyViewData.bSequential 		= bSeq;
        m_transKeyViewData.strHint 			= strHint;
        m_transKeyViewData.hintSize			= hintSize;
        m_transKeyViewData.strMaxLengthMessage	= strMaxLengthMessage;
        m_transKeyViewData.strMinLengthMessage	= strMinLengthMessage;

        m_line3Padding 						= line3PaddingWidth;
        m_transKeyViewData.line3Padding 	= m_line3Padding;

        m_transKeyViewData.editCharReduceRate = editCharReduceRate;
        m_transKeyViewData.showCursor 		= bshowCursor;
        m_transKeyViewData.bDisableSymbolMessage = bdisableSymbolMessage;
        m_transKeyViewData.bResBtnSound 	= bResBtnSound;
        // Empties the container and the encrypted data before any display work. The container must
        // already be assigned, which both init overloads do first.
        ClearAllData();

        // A positive size is applied in sp to the edit text, which also sets the bullet size later
        // in addText.
        if(m_transKeyViewData.hintSize > 0)
            m_imageeditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, m_transKeyViewData.hintSize);

        if(m_transKeyViewData.dummyValues.length() > 0) {
            if(m_transKeyViewData.inputType == 0
                    || m_transKeyViewData.inputType == 2
                    || m_transKeyViewData.inputType == 3)
                displayImage();
            else
                displayText();
        }
        // Hides a keypad left over from an earlier session until showKeypad makes it visible
        // again.
        if(m_curKeyPad != null)
            m_curKeyPad.setVisibility(View.INVISIBLE);

        // Loads the raw button sound only when resource sounds are requested; otherwise the system
        // click is used.
        if(m_transKeyViewData.bResBtnSound)
            loadSound(m_context);
    }

    //예외처리 없이 키를 직접 설정하기 위한 함수
    public void setSecureKey(byte[] key) {
        // Replaces the cipher key directly with no validation, for callers that supply their own
        // key.
        m_transkeyCipher.setSecureKey(key);
    }

    public byte[] getSecureKey() {
        return m_transkeyCipher.getSecureKey();
    }

    public void setTransKeyListener(ITransKeyActionListener transKeyListener) {
        listener = transKeyListener;
    }

    /**
     * Builds the keypad of the given type and opens the popup at the anchor. It makes sure a key
     * exists, optionally clears earlier input, and works out the width. A popoverWidth of 0 means
     * the smaller of 90% of the display and the default for the keypad type. animStyle values 1..5
     * are applied and others keep the current style. The popup is not shown if the keypad reports
     * it is unsupported.
     */
    public void showKeypad(int keyPadType, int popoverWidth, View anchor, int animStyle, int yOffset, boolean resetViewData) {
        byte[] randomByte = m_transkeyCipher.getSecureKey();
        // A missing or empty key is replaced with a generated one, so encryption in
        // handleCharacter has a key.
        if(randomByte == null || randomByte.length == 0) {
            m_transkeyCipher.generateSecureKey();
        }

        if(m_curKeyPad != null)
            m_curKeyPad.setVisibility(View.VISIBLE);

        if(resetViewData)
            ClearAllData();

        WindowManager w = (WindowManager) m_context.getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();

        int defaultPopoverWidth = DEFAULT_DIALOG_QWERTY_WIDTH;	//qwerty, symbol
        if(keyPadType == 4)	//number
            defaultPopoverWidth = DEFAULT_DIALOG_NUMBER_WIDTH;

        m_PopupWidth	= popoverWidth;

        if(m_PopupWidth == 0) {
            int width = (int)(d.getWidth() * (float)0.9);

            m_PopupWidth = ( width<= defaultPopoverWidth) ? width : defaultPopoverWidth;
        }
        // The keypad must be built before the cursor, the hint refresh and the support check
        // below, because all of them read m_curKeyPad.
        showKeypadEx(keyPadType, m_PopupWidth);

        resumeCursor();

        FetchComplete();

        if(animStyle >= 1 && animStyle <= 5)
            m_quickAction.setAnimStyle(animStyle);

        // An unsupported keypad clears the input and returns before the popup is shown;
        // m_callDismiss is left unchanged.
        if(!m_curKeyPad.isSupported()) {
            ClearAllData();
            return;
        }
        // The label view is found by resource name in the popup's root view, so the popup layout
        // must contain a view with id "label".
        int labelID = m_resources.getIdentifier("label", "id", m_context.getPackageName());
        ((TextView)m_quickAction.getRootView().findViewById(labelID)).setText(m_transKeyViewData.label);
        m_quickAction.show(anchor, yOffset, m_PopupWidth);

        // Reset after showing so that a later dismiss from outside is reported as a cancel.
        m_callDismiss = false;
    }

    public boolean isShowKeypad() {
        return m_quickAction.isShowing();
    }

    private void showKeypadEx(int keyPadType) {
        showKeypadEx(keyPadType, m_PopupWidth);
    }

    /**
     * Hides the current keypad, builds a new one of the requested type with the current entry
     * length and sequential setting, and puts it in the popup as its only item. Type 4 is the
     * number pad and types 5..9 share one constructor. Only types 4 and 5 store their translation
     * table in the view data. Only the non-number branch makes the keypad visible and updates
     * curKeypadIndex.
     */
    private void showKeypadEx(int keyPadType, int popoverWidth) {
        if(m_curKeyPad != null)
            m_curKeyPad.setVisibility(View.INVISIBLE);

        if(keyPadType == 4) { // numberpad
            m_curKeyPad = new KeypadViewPopover(m_context, 4, 2,
                    m_transKeyViewData.realDataLength,  m_transKeyViewData.bSequential, popoverWidth);
            m_curKeyPad.setKeypadActionListener(this);
            m_transKeyViewData.transStringTable[0] = m_curKeyPad.transStringTable;
        } else {
            if (keyPadType == 5) {
                m_curKeyPad = new KeypadViewPopover(m_context, 5, 5,
                        m_transKeyViewData.realDataLength, m_transKeyViewData.bSequential, m_line3Padding, m_transKeyViewData.bDisableSymbol, popoverWidth, m_transKeyViewData.bResBtnSound);
                m_curKeyPad.setKeypadActionListener(this);
                m_transKeyViewData.transStringTable[0] = m_curKeyPad.transStringTable;
            }
            else if (keyPadType == 6) {
                m_curKeyPad = new KeypadViewPopover(m_context, 6, 5,
                        m_transKeyViewData.realDataLength, m_transKeyViewData.bSequential, m_line3Padding, m_transKeyViewData.bDisableSymbol, popoverWidth, m_transKeyViewData.bResBtnSound);
                m_curKeyPad.setKeypadActionListener(this);
            }
            else if (keyPadType == 7) {
                m_curKeyPad = new KeypadViewPopover(m_context, 7, 5,
                        m_transKeyViewData.realDataLength, m_transKeyViewData.bSequential, m_line3Padding, m_transKeyViewData.bDisableSymbol, popoverWidth, m_transKeyViewData.bResBtnSound);
                m_curKeyPad.setKeypadActionListener(this);
            }
            else if (keyPadType == 8) {
                m_curKeyPad = new KeypadViewPopover(m_context, 8, 5,
                        m_transKeyViewData.realDataLength, m_transKeyViewData.bSequential, m_line3Padding, m_transKeyViewData.bDisableSymbol, popoverWidth, m_transKeyViewData.bResBtnSound);
                m_curKeyPad.setKeypadActionListener(this);
            }
            else if (keyPadType == 9) { // symbol
                m_curKeyPad = new KeypadViewPopover(m_context, 9, 5,
                        m_transKeyViewData.realDataLength, m_transKeyViewData.bSequential, m_line3Padding, m_transKeyViewData.bDisableSymbol, popoverWidth, m_transKeyViewData.bResBtnSound);
                m_curKeyPad.setKeypadActionListener(this);
            }

            m_curKeyPad.setVisibility(View.VISIBLE);
            m_transKeyViewData.curKeypadIndex = m_curKeyPad.keyPadType;
        }

        // Removing the earlier item first keeps just one keypad in the popup.
        m_quickAction.removeAllActionItem();
        m_quickAction.addActionItem(m_curKeyPad);
    }

    /**
     * Ends entry from code: it refreshes the hint and clear button, then dismisses with the flag
     * set so the dismiss listener stays quiet. isClose true reports done and keeps the data; false
     * reports cancel, which also clears the data because the flag is set.
     */
    public void finishTransKey(boolean isClose) {
        FetchComplete();
        m_callDismiss = true;
        m_quickAction.dismiss();
        if(isClose) {
            handleClose(null);
        } else {
            handleCancel(null);
        }
    }

    /**
     * Removes the cursor while the screen is paused; resumeCursor puts it back at the end of the
     * container. Both do nothing when showCursor is off.
     */
    public void pauseCursor() {
        if(m_transKeyViewData.showCursor)
            removeCursorView(m_imageKeyContainer);
    }

    public void resumeCursor() {
        if(m_transKeyViewData.showCursor)
            addCursorView(m_imageKeyContainer, m_context);
    }

    /**
     * Keypad callback that dispatches on keyCode. The codes handled are -8 backspace, -6 shift, -5
     * done, -10 cancel, -1 keypad relayout or switch, -2 symbols, -3 back from symbols, and -4
     * space. Every other code is treated as a character. Paths that do not return early finish
     * with the resource sound and a hint refresh.
     */
    @Override
    public void onKey(final Key key) {
        int primaryCode = key.keyCode;
        if (primaryCode == -8) { // backspace
            handleBackspace();
        }
        else if (primaryCode == -6) { // shift
            handleShift();
        }
        else if (primaryCode == -5) { // done
            if( m_transKeyViewData.minLength > 0 )
            {
                // Done with too few characters shows a dialog and keeps the popup open; for
                // example, minLength 4 with 3 entered is refused.
                if(m_transKeyViewData.realDataLength < m_transKeyViewData.minLength )
                {
                    showMinMessageDialog();
                    return;
                }
            }

            if(m_transKeyViewData.showCursor)
                removeCursorView(m_imageKeyContainer);

            // Done returns right after closing, so FetchComplete is skipped and the entered data
            // stays available. handleClose does not clear it.
            m_callDismiss = true;
            m_quickAction.dismiss();
            handleClose(null);
            playBtnEffectOnlyResSound(key);
            return;
        }
        else if (primaryCode == -10) { // cancel
            if(m_transKeyViewData.showCursor)
                removeCursorView(m_imageKeyContainer);

            // Cancel sets the flag before dismissing, so handleCancel clears the data and the
            // dismiss listener does not report a second cancel.
            m_callDismiss = true;
            m_quickAction.dismiss();
            handleCancel(null);
            return;
        }

        else if (primaryCode == -1) {
            // Without sequential mode the keypad of the same type is rebuilt. In sequential mode,
            // types 5 and 6 switch to 7, types 7 and 8 switch to 5, and other types are left
            // unchanged.
            if(!m_transKeyViewData.bSequential)
                showKeypadEx(m_curKeyPad.keyPadType);
            else {
                if (m_curKeyPad.keyPadType == 5 || m_curKeyPad.keyPadType == 6)
                    showKeypadEx(7);
                else if(m_curKeyPad.keyPadType == 7 || m_curKeyPad.keyPadType == 8)
                    showKeypadEx(5);
            }
        }
        else if (primaryCode == -2) { // symbol keypad
            if( m_transKeyViewData.bDisableSymbol != true )
            {
                // The keypad type in use is saved before switching to symbols, so -3 can return to
                // it; pressing -2 while already on symbols does nothing.
                if (m_curKeyPad.keyPadType != 9) {
                    m_transKeyViewData.ckPrevKeypadType = m_curKeyPad.keyPadType;
                    showKeypadEx(9);
                }
            }
            else
            {
                String message = "이 화면에서는 사용할 수 없는 키입니다.";
                // A custom message, when given and not empty, replaces the default disabled-key
                // text.
                if( m_transKeyViewData.bDisableSymbolMessage!= null && m_transKeyViewData.bDisableSymbolMessage.length() >0) {
                    message = m_transKeyViewData.bDisableSymbolMessage;
                }
                new AlertDialog.Builder(m_context).setTitle(message).setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}}).show();
            }
        }
        else if (primaryCode == -3) { // back from symbol keypad
            // If no previous keypad was saved, the symbol back key returns to keypad type 5.
            if(m_transKeyViewData.ckPrevKeypadType == 0)
                m_transKeyViewData.ckPrevKeypadType = 5;
            showKeypadEx(m_transKeyViewData.ckPrevKeypadType);
        }
        else {

            if( m_transKeyViewData.bDisableSpace != true )	// 스페이스 허용
            {
                handleCharacter(key);
            }
            else // 스페이스 비 허용
            {
                // With space disabled, a space press returns here, so no sound plays and
                // FetchComplete does not run for it.
                if (primaryCode == -4) { // 스페이스 키 처리
                    return;
                }
                else {
                    handleCharacter(key);
                }
            }
        }

        playBtnEffectOnlyResSound(key);
        FetchComplete();
    }

    /**
     * Shows the hint and hides the clear-all button while nothing is entered, and reverses both
     * once there is input. It then sets whether the space key can be clicked. It runs after each
     * key and after every clear.
     */
    public void FetchComplete() {
        // show the hint and hide the clear button when nothing is entered
        if(m_transKeyViewData.realDataLength == 0) {
            if(m_imageeditText != null) {
                m_imageeditText.setHint(m_transKeyViewData.strHint);
            }

            if(m_btnClearAll != null)
                m_btnClearAll.setVisibility(View.INVISIBLE);
        } else {
            if(m_imageeditText != null) {
                m_imageeditText.setHint("");
            }

            if(m_btnClearAll != null)
                m_btnClearAll.setVisibility(View.VISIBLE);
        }

        //space 키 enable/disable
        setSpaceKeyClickable();
    }

    /**
     * Reports cancel to the listener with the current data intent. The data is cleared afterwards
     * only when m_callDismiss is set, so a dismissal from outside leaves the entered characters in
     * place. A non-empty errorMessage adds mTK_error 0 and the message.
     */
    private void handleCancel(String errorMessage) {
        if(m_transKeyViewData.showCursor)
            removeCursorView(m_imageKeyContainer);

        // Removes any pending delayed mask so it cannot run after entry has ended.
        handler.removeCallbacks(threadTask);

        if(listener != null) {
            Intent returnIntent = new Intent();
            if( errorMessage != null && errorMessage.length() >0) {
                returnIntent.putExtra("mTK_error", 0);
                returnIntent.putExtra("mTK_errorMessage", errorMessage);
            }
            setIntentData(returnIntent);
            listener.cancel(returnIntent);
        }

        if(m_callDismiss) {
            ClearAllData();
        }
    }

    /**
     * Reports done with the current data intent; data is kept. An encryption failure in
     * handleCharacter or handleBackspace also arrives here, with its exception message as
     * errorMessage.
     */
    private void handleClose(String errorMessage) {
        if(m_transKeyViewData.showCursor)
            removeCursorView(m_imageKeyContainer);

        // The last character is masked right away, because the delayed mask task is cancelled on
        // the next line.
        ReplaceLastCharToAsterisk();
        handler.removeCallbacks(threadTask);

        if(listener != null) {
            Intent returnIntent = new Intent();
            if( errorMessage != null && errorMessage.length() >0) {
                returnIntent.putExtra("mTK_error", 0);
                returnIntent.putExtra("mTK_errorMessage", errorMessage);
            }
            setIntentData(returnIntent);
            listener.done(returnIntent);
        }
    }

    private void setScroll() {
        m_keyscrollView.fullScroll(View.FOCUS_RIGHT);
    }

    /**
     * Removes the last visible character and the last 16-byte cipher record. The cursor is taken
     * off first so that the last child is the character and not the spacer, then added back. With
     * an empty container only the cursor is restored.
     */
    private void handleBackspace() {
        if(m_transKeyViewData.inputType == 0
                || m_transKeyViewData.inputType == 2
                || m_transKeyViewData.inputType == 3) {
            handler.removeCallbacks(threadTask);
            if(m_transKeyViewData.showCursor)
                removeCursorView(m_imageKeyContainer);
            int childCount = m_imageKeyContainer.getChildCount();
            if(childCount > 0) {
                m_imageKeyContainer.removeViewAt(childCount-1);

                if(m_transKeyViewData.showCursor)
                    addCursorView(m_imageKeyContainer, m_context);
                setScroll();
            } else if(childCount == 0 && m_transKeyViewData.showCursor) {
                addCursorView(m_imageKeyContainer, m_context);
            }
        } else {
            handler.removeCallbacks(threadTask);

            if(m_transKeyViewData.showCursor)
                removeCursorView(m_imageKeyContainer);

            int childCount = m_imageKeyContainer.getChildCount();
            if(childCount > 0) {
                m_imageKeyContainer.removeViewAt(childCount-1);

                if(m_transKeyViewData.showCursor)
                    addCursorView(m_imageKeyContainer, m_context);

                setScroll();
            } else if(childCount == 0 && m_transKeyViewData.showCursor) {
                addCursorView(m_imageKeyContainer, m_context);
            }
        }

        // The cipher array is cut by one record; for example, 3 characters (48 bytes) become 32
        // bytes. A single remaining record drops to null and length 0. The matching dummy
        // character is removed from the end so both stay the same length.
        if(m_transKeyViewData.dummyValues.length() > 0) {
            try {
                if(m_transKeyViewData.realDataLength > 1) {
                    byte[] newData = new byte[(m_transKeyViewData.realDataLength-1) * 16];

                    System.arraycopy(m_transKeyViewData.cipherData, 0, newData, 0, (m_transKeyViewData.realDataLength-1) * 16);
                    m_transKeyViewData.cipherData = newData;
                    m_transKeyViewData.realDataLength--;
                } else {
                    m_transKeyViewData.cipherData = null;
                    m_transKeyViewData.realDataLength = 0;
                }
            } catch (Exception e) {
                handleClose(e.getMessage());
                e.printStackTrace();
                return;
            }

            String temp = m_transKeyViewData.dummyValues;
            m_transKeyViewData.dummyValues = temp.substring(0, temp.length()-1);
        }
    }

    /**
     * Takes only keyCode 0 or above, or the space code -4. At maximum length it shows the optional
     * toast and stops. Otherwise it encrypts a 16-byte record, appends it to cipherData, adds a
     * dummy character and shows the character as an image or a bullet.
     */
    private void handleCharacter(Key key) {
        if(key.keyCode >= 0 || key.keyCode == -4) {
            if(m_transKeyViewData.maxLength <= m_transKeyViewData.realDataLength) {
                //toast message
                if(m_transKeyViewData.strMaxLengthMessage == null) return;
                if(m_transKeyViewData.strMaxLengthMessage.length() == 0) return;

                if(m_toast != null) {
                    m_toast.setText(m_transKeyViewData.strMaxLengthMessage);
                } else {
                    int duration = Toast.LENGTH_LONG;
                    m_toast = Toast.makeText(m_context, m_transKeyViewData.strMaxLengthMessage, duration);
                }

                int yOffset = 0;
                // The toast is lifted by a tenth of the keypad height; for example, a 400-pixel
                // keypad gives an offset of -40.
                yOffset -= ( m_curKeyPad.m_kProp.m_height / 10 );
                m_toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, yOffset);
                m_toast.show();
                return;
            }

            // Record layout: byte 0 is keypad type + 1, byte 1 is key index + 1, and the remaining
            // 14 bytes are zero. For example, keypad 5 and key 0 give {6, 1, 0, ...}.
            byte[] tempData = new byte[16];
            tempData[0] = (byte) (m_curKeyPad.keyPadType + 1);
            tempData[1] = (byte) (key.keyCode + 1);

            // Space is stored as keypad 5, index 36 (bytes 6 and 37) whichever keypad is showing,
            // which is how displayImage reads it back.
            if(key.keyCode == -4) { // space
                tempData[0] = 6;
                tempData[1] = 37;
            }

            try {
                byte[] cipher = m_transkeyCipher.encryptData(tempData, 16);

                // The new array holds (n+1)*16 bytes: the old records followed by the new block.
                // realDataLength is increased only after encryption succeeds.
                if(m_transKeyViewData.realDataLength > 0) {
                    byte[] newData = new byte[(m_transKeyViewData.realDataLength+1) * 16];
                    System.arraycopy(m_transKeyViewData.cipherData, 0, newData, 0, m_transKeyViewData.cipherData.length);
                    System.arraycopy(cipher, 0, newData, m_transKeyViewData.cipherData.length, cipher.length);
                    m_transKeyViewData.cipherData = newData;
                } else {
                    m_transKeyViewData.cipherData = cipher;
                }

                m_transKeyViewData.realDataLength++;
            } catch(Exception e) {
                handleClose(e.getMessage());
                e.printStackTrace();
                return;
            }

            playBtnEffectOnlyInternalSound(key);

            char dummy = createDummy(key.keyCode);
            m_transKeyViewData.dummyValues += dummy;

            if(m_transKeyViewData.inputType == 0
                    || m_transKeyViewData.inputType == 2
                    || m_transKeyViewData.inputType == 3) {
                addImage(key);
            } else {
                addText(key);
            }
        }
    }

    private char createDummy(int keyCode) {
        return (char) (33 + m_dummyRandom.nextInt(94-1));
    }

    /**
     * Adds one bullet sized like the edit text, keeping the cursor last by removing it and adding
     * it back. When masking is delayed it re-arms the 2-second mask task.
     */
    private void addText(Key key) {
        if(m_transKeyViewData.showCursor)
            removeCursorView(m_imageKeyContainer);

        TextView keyValue = new TextView(m_context) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                setScroll();
            }
        };

        keyValue.setText(passwordChar);
        keyValue.setTextColor(Color.BLACK);
        keyValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_imageeditText.getTextSize());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = (int)(3*m_iScale);
        keyValue.setLayoutParams(params);

        m_imageKeyContainer.addView(keyValue);

        if(m_transKeyViewData.showCursor)
            addCursorView(m_imageKeyContainer, m_context);

        if(!m_transKeyViewData.bInputImageDefaultAsterisk) {
            handler.removeCallbacks(threadTask);
            handler.postDelayed(threadTask, 2000);
        }
    }

    /**
     * Rebuilds the image row from cipherData by decrypting each 16-byte record. For inputTypes 2
     * and 3, every record except the last is drawn as the masked image without decrypting. Byte 0
     * - 1 picks the keypad's string table and byte 1 - 1 the index; the table value is turned into
     * a character by DEC_WORD, and the character picks the drawable name.
     */
    private void displayImage() {
        byte cipher[] = new byte[16];
        if (m_transKeyViewData.realDataLength > 0) {
            for(int i=0; i<m_transKeyViewData.realDataLength; i++) {
                Drawable drawCtrl = null;

                if((m_transKeyViewData.inputType == 2
                        || m_transKeyViewData.inputType == 3) && (i != m_transKeyViewData.realDataLength-1)) {
                    int imageResource = m_context.getResources().getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, "drawable", m_context.getPackageName());
                    drawCtrl = m_context.getResources().getDrawable(imageResource);
                } else {
                    System.arraycopy(m_transKeyViewData.cipherData, i*16, cipher, 0, 16);
                    byte plain[] = m_transkeyCipher.decryptData(cipher, 16);

                    String tStr = "";
                    int tempKeyPos = (plain[0] - 1);
                    int tempKeyKey= (plain[1] - 1);
                    int keyTemp;
                    switch(tempKeyPos) {
                        case 4:
                            keyTemp = KeypadViewPopover.STRING_TABLE4[tempKeyKey];
                            break;
                        case 5:
                            keyTemp = KeypadViewPopover.STRING_TABLE5[tempKeyKey];
                            break;
                        case 6:
                            keyTemp = KeypadViewPopover.STRING_TABLE6[tempKeyKey];
                            break;
                        case 7:
                            keyTemp = KeypadViewPopover.STRING_TABLE7[tempKeyKey];
                            break;
                        case 8:
                            keyTemp = KeypadViewPopover.STRING_TABLE8[tempKeyKey];
                            break;
                        case 9:
                            keyTemp = KeypadViewPopover.STRING_TABLE9[tempKeyKey];
                            break;
                        default:
                            keyTemp = 0;
                    }

                    char tKeyCode = ((char)TransKeyCipher.DEC_WORD(keyTemp));

                    if( Character.isLowerCase(tKeyCode) ) {
                        // Lower-case letters map to eng_ plus their alphabet position; for
                        // example, 'c' gives transkey_input_eng_2. Upper-case letters map to cap_
                        // the same way.
                        tStr = KEY_PRE_STRING_INPUT[0] + (tKeyCode - 97); //a
                    }
                    else if( Character.isUpperCase(tKeyCode) ) {
                        tStr = KEY_PRE_STRING_INPUT[1] + (tKeyCode - 65); //A
                    }
                    else if( Character.isDigit(tKeyCode) ) {
                        tStr = KEY_PRE_STRING_INPUT[2] + tempKeyKey;//0
                    }
                    else if( Character.isSpace(tKeyCode) ) {
                        tStr = KEY_PRE_STRING_INPUT[0] + 26;//Space
                    }
                    else {
                        // Other characters with index 10..20 use key_ plus the index. Index 21 or
                        // above uses sym_ after subtracting 11, so 25 gives sym_14; an index below
                        // 10 uses sym_ unchanged.
                        if(tempKeyKey >= 10 && tempKeyKey < 21) {
                            tStr = KEY_PRE_STRING_INPUT[2] + tempKeyKey; //키
                        } else {
                            int key = tempKeyKey;
                            if(tempKeyKey >= 21) {
                                key -= 11;
                            }
                            tStr = KEY_PRE_STRING_INPUT[3] + key;//심볼
                        }
                    }

                    int imageResource = m_context.getResources().getIdentifier(tStr, "drawable", m_context.getPackageName());
                    drawCtrl = m_context.getResources().getDrawable(imageResource);
                }

                ImageView keyValue = new ImageView(m_context) {
                    @Override
                    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                        super.onSizeChanged(w, h, oldw, oldh);
                        setScroll();
                    }
                };

                // On SDK level 3 or lower the image gets a 7-pixel top margin.
                if(Integer.parseInt(Build.VERSION.SDK) <= 3) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.topMargin = 7;
                    keyValue.setLayoutParams(params);
                }

                // Shrinks the drawable by the percentage, then multiplies by the keypad's scale
                // rate. For example, width 40 at rate 25 gives 30 × scale. When both this and the
                // SDK branch apply, these params replace the margin params set just above.
                if(m_transKeyViewData.editCharReduceRate > 0){
                    int width = (int)((drawCtrl.getIntrinsicWidth() * (100-m_transKeyViewData.editCharReduceRate) / (float)100) * m_curKeyPad.getEditCharScaleRate());
                    int height = (int)((drawCtrl.getIntrinsicHeight() * (100-m_transKeyViewData.editCharReduceRate) / (float)100) * m_curKeyPad.getEditCharScaleRate());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                    keyValue.setLayoutParams(params);
                }
                keyValue.setImageDrawable(drawCtrl);
                m_imageKeyContainer.addView(keyValue);
            }
            return;
        }
        return;
    }

    /**
     * Rebuilds bullet mode with one bullet per dummy character, then one cursor at the end when
     * showCursor is on.
     */
    private void displayText() {
        if(m_transKeyViewData.dummyValues.length() > 0) {
            for(int i=0; i<m_transKeyViewData.dummyValues.length(); i++) {
                TextView keyValue = new TextView(m_context) {
                    @Override
                    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                        super.onSizeChanged(w, h, oldw, oldh);
                        setScroll();
                    }
                };
                keyValue.setText(passwordChar);
                keyValue.setTextColor(Color.BLACK);
                keyValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_imageeditText.getTextSize());

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.rightMargin = (int)(3*m_iScale);
                keyValue.setLayoutParams(params);

                m_imageKeyContainer.addView(keyValue);
            }
            if(m_transKeyViewData.showCursor)
                addCursorView(m_imageKeyContainer, m_context);
        }
    }

    /**
     * Only for inputTypes 2 and 3: swaps the last child for the masked image. The cursor is
     * removed first so the last child is a character. The cursor is added back only if it was
     * actually found, so no second cursor appears.
     */
    private void ReplaceLastCharToAsterisk() {
        if(m_transKeyViewData.inputType == 2 || m_transKeyViewData.inputType == 3) {
            boolean bCursorAdd = false;

            if(m_transKeyViewData.showCursor)
                bCursorAdd = removeCursorView(m_imageKeyContainer);

            int childCount = m_imageKeyContainer.getChildCount();
            if(childCount > 0) {
                m_imageKeyContainer.removeViewAt(childCount-1);

                int keyStringResource = m_context.getResources().getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, "drawable", m_context.getPackageName());
                Drawable drawValue = m_context.getResources().getDrawable(keyStringResource);
                ImageView imageView = new ImageView(m_context) {
                    @Override
                    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                        super.onSizeChanged(w, h, oldw, oldh);
                        setScroll();
                    }
                };
                // If both branches apply, the SDK-level params set later replace the reduced size,
                // which is the reverse of the order in displayImage and addImage.
                if(m_transKeyViewData.editCharReduceRate > 0){
                    int width = (int)((drawValue.getIntrinsicWidth() * (100-m_transKeyViewData.editCharReduceRate) / (float)100) * m_curKeyPad.getEditCharScaleRate());
                    int height = (int)((drawValue.getIntrinsicHeight() * (100-m_transKeyViewData.editCharReduceRate) / (float)100) * m_curKeyPad.getEditCharScaleRate());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                    imageView.setLayoutParams(params);
                }

                if(Integer.parseInt(Build.VERSION.SDK) <= 3) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.topMargin = 7;
                    imageView.setLayoutParams(params);
                }

                imageView.setImageDrawable(drawValue);
                m_imageKeyContainer.addView(imageView);

                if(m_transKeyViewData.showCursor && bCursorAdd)
                    addCursorView(m_imageKeyContainer, m_context);
            }
        }
    }

    /**
     * Appends a 2-pixel-wide, full-height CursorView followed by an invisible masked image with
     * the same reduced size as a character. The spacer keeps the row as tall as a masked character
     * even when no character is present.
     */
    private void addCursorView(LinearLayout parent, Context context) {
        CursorView curView = new CursorView(context);
        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.FILL_PARENT);

        curView.setLayoutParams(param1);
        parent.addView(curView);

        int tempKeyStringResource = m_context.getResources().getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, "drawable", m_context.getPackageName());
        Drawable asterisk = m_context.getResources().getDrawable(tempKeyStringResource);

        ImageView fakeView = new ImageView(context);
        fakeView.setImageDrawable(asterisk);
        if(m_transKeyViewData.editCharReduceRate > 0){
            int width = (int)((asterisk.getIntrinsicWidth() * (100-m_transKeyViewData.editCharReduceRate) / (float)100) * m_curKeyPad.getEditCharScaleRate());
            int height = (int)((asterisk.getIntrinsicHeight() * (100-m_transKeyViewData.editCharReduceRate) / (float)100) * m_curKeyPad.getEditCharScaleRate());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            fakeView.setLayoutParams(params);
        }
        fakeView.setVisibility(View.INVISIBLE);
        parent.addView(fakeView);
    }

    /**
     * Finds the first CursorView and removes it together with the child that follows it, the
     * spacer added by addCursorView. It returns whether a cursor was found, which
     * ReplaceLastCharToAsterisk uses to decide whether to add one back.
     */
    private boolean removeCursorView(LinearLayout parent) {
        int childCount = parent.getChildCount();
        boolean bFound = false;
        View curView, fakeView;
        for(int i=0; i<childCount; ) {
            curView = parent.getChildAt(i);

            i++;

            fakeView = parent.getChildAt(i);

            if(curView instanceof CursorView) {
                bFound = true;
                parent.removeView(curView);

                if(fakeView != null)
                    parent.removeView(fakeView);
                break;
            }
        }
        return bFound;
    }


    /**
     * Masks the previous character first (this acts only for inputTypes 2 and 3), then adds the
     * image for the new key. For inputType 3 the new image is the masked one from the start. The
     * new character is then masked at once or after 2 seconds, and the cursor is re-added at the
     * end.
     */
    private void addImage(Key key) {
        ReplaceLastCharToAsterisk();

        Drawable drawCtrl = null;
        String tStr = ITranskeyCommon.getImageName(m_curKeyPad.keyPadType, key.keyCode);

        int imageResource = m_context.getResources().getIdentifier(tStr, "drawable", m_context.getPackageName());
        drawCtrl = m_context.getResources().getDrawable(imageResource);

        if(m_transKeyViewData.inputType == 3) {
            imageResource = m_context.getResources().getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, "drawable", m_context.getPackageName());
            drawCtrl = m_context.getResources().getDrawable(imageResource);
        }

        if(m_transKeyViewData.showCursor)
            removeCursorView(m_imageKeyContainer);

        ImageView keyValue = new ImageView(m_context) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                setScroll();
            }
        };

        if(Integer.parseInt(Build.VERSION.SDK) <= 3) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = 7;
            keyValue.setLayoutParams(params);
        }

        if(m_transKeyViewData.editCharReduceRate > 0){
            int width = (int)((drawCtrl.getIntrinsicWidth() * (100-m_transKeyViewData.editCharReduceRate) / (float)100) * m_curKeyPad.getEditCharScaleRate());
            int height = (int)((drawCtrl.getIntrinsicHeight() * (100-m_transKeyViewData.editCharReduceRate) / (float)100) * m_curKeyPad.getEditCharScaleRate());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            keyValue.setLayoutParams(params);
        }

        keyValue.setImageDrawable(drawCtrl);
        m_imageKeyContainer.addView(keyValue);

        // When immediate masking is set, the new image is replaced straight away; otherwise the
        // delayed task is restarted so only the newest character stays readable for 2 seconds.
        if(m_transKeyViewData.bInputImageDefaultAsterisk) {
            ReplaceLastCharToAsterisk();
        } else  {
            handler.removeCallbacks(threadTask);
            handler.postDelayed(threadTask, 2000);
        }
        if(m_transKeyViewData.showCursor)
            addCursorView(m_imageKeyContainer, m_context);
    }

    /**
     * Shift toggles between the paired keypad types 5 and 6, and 7 and 8; the number and symbol
     * keypads are left as they are.
     */
    private void handleShift() {
        if (m_curKeyPad.keyPadType == 5) {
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
     * Fills the result intent. With input present, it adds the hex cipher, dummy string, key,
     * length, and secureData, which is a fixed hex prefix followed by the key hex and the cipher
     * hex. It also adds cipherDataEx, which is the HMAC-SHA1 hex of the lowercase cipher hex under
     * the secure key, followed by the cipher hex. With no input, the same extras are sent as empty
     * strings and 0, but the key is still included.
     */
    public void setIntentData(Intent returnIntent) {
        if(m_transKeyViewData.dummyValues.length() > 0) {
            String strCipherData = TransKeyCipher.asHexString(m_transKeyViewData.cipherData);

            returnIntent.putExtra("mTK_cipherData", strCipherData);
            returnIntent.putExtra("mTK_dummyData", m_transKeyViewData.dummyValues);
            returnIntent.putExtra("mTK_secureKey", m_transkeyCipher.getSecureKey());
            returnIntent.putExtra("mTK_dataLength", m_transKeyViewData.realDataLength);

            String strReturnSecureData =
                    "4d544b31" + TransKeyCipher.asHexString(m_transkeyCipher.getSecureKey()) + TransKeyCipher.asHexString(m_transKeyViewData.cipherData);
            returnIntent.putExtra("mTK_secureData", strReturnSecureData);

            byte[] secureKey = m_transkeyCipher.getSecureKey();
            byte[] cipherMAC = SSCrypto_HMACSHA1.getHmacSHA1(strCipherData.toLowerCase(), secureKey, 16);
            String strCipherMAC = TransKeyCipher.asHexString(cipherMAC);
            returnIntent.putExtra("mTK_cipherDataEx", strCipherMAC + strCipherData);

            // When unique ids are on, the device id is sent both plain and prefixed with its
            // HMAC-SHA1 hex, computed under the same secure key.
            if(m_transKeyViewData.useUniqueId == 1) {
                String uniqueID = GetUniqueID();

                byte[] mac = SSCrypto_HMACSHA1.getHmacSHA1(uniqueID.toLowerCase(), secureKey, 16);
                String strUniqueID = TransKeyCipher.asHexString(mac) + uniqueID;

                returnIntent.putExtra("mTK_uniqueId", uniqueID);
                returnIntent.putExtra("mTK_uniqueIdEx", strUniqueID);
            }
        } else {
            returnIntent.putExtra("mTK_cipherData", "");
            returnIntent.putExtra("mTK_secureKey", m_transkeyCipher.getSecureKey());
            returnIntent.putExtra("mTK_dummyData", "");
            returnIntent.putExtra("mTK_dataLength", 0);
            returnIntent.putExtra("mTK_secureData", "");
            returnIntent.putExtra("mTK_cipherDataEx", "");

            if(m_transKeyViewData.useUniqueId == 1) {
                byte[] secureKey = m_transkeyCipher.getSecureKey();
                String uniqueID = GetUniqueID();

                byte[] mac = SSCrypto_HMACSHA1.getHmacSHA1(uniqueID.toLowerCase(), secureKey, 16);
                String strUniqueID = TransKeyCipher.asHexString(mac) + uniqueID;

                returnIntent.putExtra("mTK_uniqueId", uniqueID);
                returnIntent.putExtra("mTK_uniqueIdEx", strUniqueID);
            }
        }
    }

    @Override
    public void onDrawPopup(Key popupKey) {
        Log.d(LOG_TAG, "onDrawPopup");

    }

    public String GetUniqueID() {
        return ITranskeyCommon.GetUniqueID(m_context);
    }

    /**
     * Public reset of the container, cipherData, length and dummy string, followed by a hint and
     * clear-button refresh. It does not cancel a pending mask task; onClick does that before
     * calling it.
     */
    public void ClearAllData() {
        if(m_imageKeyContainer.getChildCount() > 0)
            m_imageKeyContainer.removeAllViews();

        m_transKeyViewData.cipherData = null;
        m_transKeyViewData.realDataLength = 0;
        m_transKeyViewData.dummyValues = "";

        FetchComplete();
    }

    //transkey 전체 삭제 버튼
    @Override
    public void onClick(View v) {
        if(listener == null || m_btnClearAll == null)
            return;
        else if (v.getId() == m_btnClearAll.getId()) {
            if(m_toast != null)
                m_toast.cancel();

            handler.removeCallbacks(threadTask);
            ClearAllData();
            resumeCursor();
            FetchComplete();
        }

    }

    /**
     * On every keypad except the number pad, the space key is made unclickable exactly when the
     * entry length equals maxLength, and clickable otherwise. For example, with a maximum of 16,
     * it is disabled at 16 characters.
     */
    private void setSpaceKeyClickable() {
        if (m_curKeyPad != null && m_transKeyViewData != null) {
            if (m_curKeyPad.keyPadType != 4
                    && m_transKeyViewData.maxLength == m_transKeyViewData.realDataLength) {

                //스페이스키 비활성화
                ImageView spaceKey = null;
                spaceKey = m_curKeyPad.getSpaceKey();

                if (spaceKey != null) {
                    spaceKey.setClickable(false);//스페이스키 비활성화
                }
            } else {

                ImageView spaceKey = null;
                spaceKey = m_curKeyPad.getSpaceKey();

                if (spaceKey != null) {
                    spaceKey.setClickable(true);//스페이스키 활성화
                }

            }
        }
    }

    /**
     * Builds the default message from minLength; a non-empty custom message replaces it.
     */
    private void showMinMessageDialog() {
        String message = m_transKeyViewData.minLength + " 글자 이상 입력해 주세요.";

        if( m_transKeyViewData.strMinLengthMessage!= null && m_transKeyViewData.strMinLengthMessage.length() >0) {
            message = m_transKeyViewData.strMinLengthMessage;
        }
        new AlertDialog.Builder(m_context).setTitle(message).setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}}).show();
    }

    /**
     * Makes a new pool with up to 5 streams on the music stream, releasing any earlier pool first.
     * The raw resource "transkey_tock" is looked up by name; if it is missing (id 0), soundid
     * stays as it was.
     */
    private void loadSound(Context context) {
        if(sound_pool != null)
            sound_pool.release();
        sound_pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        int sound = m_context.getResources().getIdentifier("transkey_tock", "raw", context.getPackageName()); //파일 등록
        if( sound != 0 )
            soundid = sound_pool.load(context, sound, 1); //로드
    }

    /**
     * Plays the view's system click only when resource sounds are off, so the two sounds never
     * play for the same setting.
     */
    private void playBtnEffectOnlyInternalSound(Key key) {
        if(!m_transKeyViewData.bResBtnSound)
            key.playSoundEffect(0);
    }

    /**
     * Plays the loaded sound when resource sounds are on and a sound id exists; onKey calls this
     * after done and after every key that reaches the end of the method.
     */
    private void playBtnEffectOnlyResSound(Key key) {
        if(m_transKeyViewData.bResBtnSound && soundid != 0)
            sound_pool.play(soundid, 1f, 1f, 0, 0, 1f);
    }
}
