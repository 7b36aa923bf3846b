/*
 * Shows a dialog where the user types an account ID and a password and then registers that account
 * on the device. The password comes from an on-screen secure keypad that returns encrypted data,
 * which the listener decrypts into the builder's pw field. The add button checks both inputs and
 * rejects an ID already stored under the "USER_DATA" preference. It then sends a login request
 * with a hashed device identifier. On a "200" reply with an allowed account status, the account is
 * appended to that stored list and the account list dialog replaces this one.
 */
package com.mirenia.main.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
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
import com.mirenia.https.AsyncHttpConnecter;
import com.mirenia.https.ConnectAddr;
import com.mirenia.payat.R;
import com.mirenia.util.CustomLog;
import com.mirenia.util.KkokjeeUtil;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.util.PrefUtil;
import com.mirenia.util.SimpleCrypto;
import com.mirenia.view.CustomDialogTypeShortButton;
import com.mirenia.view.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plain Dialog subclass; all layout, input handling and server work are set up by the nested
 * Builder.
 */
public class AddAccountDialog extends Dialog {

    public AddAccountDialog(Context context, int theme) {
        super(context, theme);
    }

    public AddAccountDialog(Context context) {
        super(context);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {
        /**
         * Used for inflating, preferences, the keypad controller, the HTTP connector and every
         * message dialog, so it must be a context that can show dialogs.
         */
        private final Context context;
        /**
         * Container of the secure keypad; setData hides it whenever the keypad reports done with
         * data or reports cancel.
         */
        FrameLayout keyboard;


        private EditText ipt_id;
        private EditText ipt_pw;

        /**
         * Secure keypad controller; created in create() and, if that failed, again in
         * initTransKeyPad, which installs the listener that fills pw.
         */
        TransKeyCtrl m_tkMngr;
        /**
         * Decrypted password from the keypad; it stays empty until the keypad reports done, and a
         * cancel or failed decryption sets it back to empty.
         */
        String pw = "";
        /**
         * Filled from each reply packet: accountData holds the "data" string and accountCode holds
         * the "code" string; a code of "200" means accountData is parsed as JSON.
         */
        String accountData = "";
        String accountCode = "";
        /**
         * Device model name, sent as the request's "name" parameter.
         */
        String accountPhonName = "";
        /**
         * Parsed "data" object of a successful reply, read for the account status, business name
         * and user name.
         */
        JSONObject accountStatsData;
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Builds the dialog, wires the ID field, the secure password field, the add button and the
         * close button, and returns it without showing it.
         */
        public AddAccountDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // instantiate the dialog with the custom Theme
            final AddAccountDialog dialog = new AddAccountDialog(context,
                    android.R.style.Theme_Translucent_NoTitleBar);
            View layout = inflater.inflate(R.layout.add_account_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));


            // An exception here is only printed; initTransKeyPad then tries to create the
            // controller again.
            try {
                m_tkMngr = new TransKeyCtrl(this.context);
            } catch (Exception e) {
                e.printStackTrace();
            }
            RelativeLayout simplePassWord = (RelativeLayout) layout.findViewById(R.id.view_pw);

            // By the parameter mapping in getIntentParam, 5 becomes the keypad type, 2 the input
            // type, 16 the maximum length (matching the 16-character warning), 2 the keypad margin
            // and 20 the edit character reduce rate; the first argument 0 reaches only setData.
            initTransKeyPad(0,5,2,"비밀번호","비밀번호",16,"최대 글자 16자를 입력하셨습니다.",2,
                    keyboard = (FrameLayout) layout.findViewById(R.id.keypadContainer), (EditText) simplePassWord.findViewById(R.id.editText),
                    (HorizontalScrollView) simplePassWord.findViewById(R.id.keyscroll),
                    (LinearLayout) simplePassWord.findViewById(R.id.keylayout), (ImageButton) simplePassWord.findViewById(R.id.clearall),
                    (RelativeLayout) layout.findViewById(R.id.keypadBallon));
            simplePassWord.findViewById(R.id.clearallView).setVisibility(View.GONE);

            ipt_id = (EditText) layout.findViewById(R.id.ipt_id);
            // Touching the ID field closes the secure keypad so it and the system keyboard are not
            // shown together; returning false keeps the normal focus and cursor handling.
            ipt_id.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    m_tkMngr.finishTransKey(true);
                    return false;
                }
            });
            ipt_pw = (EditText) simplePassWord.findViewById(R.id.editText);
            // Touching the password field hides the system keyboard opened for the ID field, then
            // opens the secure keypad, passing it back its own current key.
            ipt_pw.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    KkokjeeUtil.inputKeyHide(context,ipt_id);
                    m_tkMngr.setSecureKey(m_tkMngr.getSecureKey());
                    m_tkMngr.showKeypad(5);
                    return false;
                }
            });

            Button btn_add_account = (Button)layout.findViewById(R.id.btn_add_account);
            btn_add_account.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the keypad first, so that if it reports done with data, pw is updated
                    // before the checks below.
                    m_tkMngr.finishTransKey(true);
                    // Checks run in order: empty ID, then empty password, then a duplicate ID;
                    // only when all pass is the server contacted.
                    if(ipt_id.getText().toString().length() == 0) {
                        makeDialog("아이디를 입력해주세요.").show();
                    } else {
                        if(pw.length() == 0) {
                            makeDialog("비밀번호를 입력해주세요.").show();
                        } else {
                            PrefUtil mPrefUtil = new PrefUtil(context);
                            JSONArray jArray = null;
                            // Stored accounts are a JSON array string; a missing preference is
                            // treated as an empty list.
                            String userJson = mPrefUtil.getPrefData("USER_DATA", null);

                            try {
                                if (userJson != null) {
                                    jArray = new JSONArray(userJson);

                                } else {
                                    jArray = new JSONArray();

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The ID comparison ignores case, so "Abc" matches a stored "abc";
                            // entries that are not objects or lack "id" throw and are skipped.
                            Boolean canAdd = true;
                            for (int i = 0; i < jArray.length(); i++) {
                                try {
                                    JSONObject obj = jArray.getJSONObject(i);
                                    if(obj.getString("id").equalsIgnoreCase(ipt_id.getText().toString())){
                                        canAdd = false;
                                        break;
                                    }
                                }catch (Exception e){
                                }
                            }

                            if(canAdd) {
                                onHttpConnectLogin(dialog);
                            } else {
                                Dialog finishedDialog =
                                        makeDialog("동일한 아이디가\n등록 되어 있습니다.");
                                finishedDialog.show();
                            }
                        }
                    }
                }
            });


            ImageButton imageView = (ImageButton) layout.findViewById(R.id.payat_available_device_close);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(layout);
            return dialog;
        }
        /**
         * Sends the login request for the typed ID and password; the observer below handles the
         * reply and decides whether the account is saved.
         */
        private void onHttpConnectLogin(final Dialog dialog) {
            accountPhonName = android.os.Build.MODEL;
            StringBuilder builder = new StringBuilder();

            // The device ID source is "35" followed by Build fields in a fixed order and
            // ANDROID_ID; the same device gives the same string and thus the same hash on every
            // request.
            builder.append("35");
            builder.append(Build.BOARD);
            builder.append(Build.BRAND);
            builder.append(Build.CPU_ABI);
            builder.append(Build.DEVICE);
            builder.append(Build.DISPLAY);
            builder.append(Build.ID);
            builder.append(Build.MANUFACTURER);
            builder.append(Build.MODEL);
            builder.append(Build.PRODUCT);
            builder.append(Build.TAGS);
            builder.append(Build.TYPE);
            builder.append(Build.USER);

            builder.append(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));

            CustomLog.d("Uni", builder.toString());
            // The hash, not the raw string, is sent as the "uuid" parameter.
            String user_device_id = KkokjeeUtil.makeMd5(builder.toString());
            CustomLog.d("Uni", user_device_id);
            AsyncHttpConnecter.ConnectorObsever kkokjeeLoginObserver = new
                    AsyncHttpConnecter.ConnectorObsever() {
                        @Override
                        public void connectionSuccess(ArrayList<JSONObject> parseredData) {

                            // Each packet in the reply is handled in turn; a packet lacking "code"
                            // or "data" throws JSONException and only that packet is dropped.
                            for (JSONObject parsedPacket : parseredData) {
                                try {
                                    accountCode = parsedPacket.getString("code");
                                    accountData = parsedPacket.getString("data");

                                    CustomLog.d("", accountData);

                                    // Only code "200" is a success; any other code shows the
                                    // reply's "data" string itself as the error message.
                                    if (accountCode.equals("200")) {
                                        accountStatsData = new JSONObject(accountData);

                                        String pgStatus = accountStatsData.getString("pg_account_status");
                                        // Account status "05" or "06" blocks registration with a
                                        // message, and nothing is saved.
                                        if (pgStatus.equals("05") || pgStatus.equals("06")) {
                                            makeDialog("접속불가능한 회원 타입입니다.").show();
                                        } else {
                                            PrefUtil mPrefUtil = new PrefUtil(context);

                                            JSONArray jArray = null;
                                            // The list is read again here, at reply time, so the
                                            // new entry is appended to whatever is stored now.
                                            String userJson = mPrefUtil.getPrefData("USER_DATA", null);

                                            try {
                                                if (userJson != null) {
                                                    jArray = new JSONArray(userJson);

                                                } else {
                                                    jArray = new JSONArray();

                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                JSONObject obj = new JSONObject();

                                                // "없음" is the fallback stored when the reply omits
                                                // business_name or name.
                                                String storeName = "없음";
                                                String userName = "없음";

                                                if (accountStatsData.has("business_name")) {
                                                    storeName = accountStatsData.getString("business_name");
                                                }

                                                if (accountStatsData.has("name")) {
                                                    userName = accountStatsData.getString("name");
                                                }

                                                obj.put("name", userName);
                                                obj.put("storename", storeName);
                                                obj.put("id", ipt_id.getText().toString());
                                                // The password is stored as its SHA-256 key,
                                                // encrypted with the UUID held by PayAtSingleton, so
                                                // reading it back depends on that same UUID.
                                                obj.put("pw", SimpleCrypto.encrypt(PayAtSingleton.getInstance().getUUID(), KkokjeeUtil.makeSha256Key(pw)));
                                                jArray.put(obj);
                                                // The whole array is written back as one string,
                                                // replacing the previous preference value.
                                                mPrefUtil.setPrefData("USER_DATA", jArray.toString());
                                                Dialog finishedDialog =
                                                        new AddAccountListDialog.Builder(context).create();
                                                finishedDialog.show();
                                                // The account list dialog is shown before this
                                                // dialog is dismissed, so the user goes directly
                                                // from one dialog to the other.
                                                dialog.dismiss();

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // Closes the loading dialog opened before the request,
                                        // after either status branch.
                                        LoadingDialog.modalOffLoading();
                                    } else {
                                        LoadingDialog.modalOffLoading();
                                        makeDialog(accountData).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void connectionFail() {
                            // A failed connection closes the loading dialog and shows a generic
                            // server error; nothing is saved.
                            LoadingDialog.modalOffLoading();
                            makeDialog("서버 접속에 실패했습니다.").show();
                        }
                    };
            // The fields are made focusable again before the request is started.
            ipt_id.setFocusable(true);
            ipt_id.setFocusableInTouchMode(true);
            ipt_pw.setFocusable(true);
            ipt_pw.setFocusableInTouchMode(true);
            // The loading dialog stays open until the observer closes it on a non-200 code, after
            // handling a 200 reply, or on failure.
            LoadingDialog.modalOnLoading(context, "서버에 정보를 확인합니다.");
            AsyncHttpConnecter mAsyncHttpConnecter =
                    new AsyncHttpConnecter(context.getResources().getString(R.string.kkokjeeProtocol),
                            ConnectAddr.getHost(context),
                            Integer.parseInt(ConnectAddr.getkkokjeePort(context)),
                            ConnectAddr.getAuthorize(context),
                            kkokjeeLoginObserver,
                            context);
            // The server receives the SHA-256 key of the password, and the same key is later
            // encrypted and stored on success.
            String password_encrypt = KkokjeeUtil.makeSha256Key(pw);
            // Arguments alternate parameter name and value; "name" and "model" both carry
            // Build.MODEL.
            mAsyncHttpConnecter.startConnectExecute("screen_name", ipt_id.getText().toString(),
                    "password", password_encrypt,
                    "uuid", user_device_id,
                    "name", accountPhonName,
                    "os", "android",
                    "model", android.os.Build.MODEL,
                    "version", context.getResources().getString(R.string.version_info)
            );
            System.gc();
        }

        /**
         * Only tag is used: a non-null tag, even an empty one, replaces pw, and type, encrypted
         * and symbol are ignored; the keypad container is hidden on every call.
         */
        private void setData(int type, String tag, String encrypted, String symbol) {
            keyboard.setVisibility(View.GONE);
            if (tag != null)
            {
                pw = tag;
            }
            else
                System.gc();
        }

        /**
         * Builds a one-button message dialog whose button dismisses it; callers must call show()
         * themselves.
         */
        private Dialog makeDialog(String msg){
            CustomDialogTypeShortButton.Builder customBuilder
            = new CustomDialogTypeShortButton.Builder(context);
            customBuilder.setMessage(msg)
            .setNegativeButton("확인",
            new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            Dialog onLocationDialog = customBuilder.create();
            return onLocationDialog;
        }

        /**
         * Configures the controller with the views that show the keypad, the typed text and the
         * clear button, and installs the listener that turns keypad output into pw.
         */
        public void initTransKeyPad(int type, int initType, int inputmode, String title, String desc, int
                keypadKind, String warningMsg, int charLimit,
                                    FrameLayout container, EditText input, HorizontalScrollView scroll,
                                    LinearLayout layout, ImageButton trash, RelativeLayout ballon) {
            try {
                // Covers the case where creating the controller in create() threw.
                if (m_tkMngr == null) m_tkMngr = new TransKeyCtrl(context);
                Intent intent = getIntentParam(initType, inputmode, title, desc, keypadKind, warningMsg, charLimit, 20);
                m_tkMngr.init(intent, container, input, scroll, layout, trash, ballon);

                m_tkMngr.setTransKeyListener(new ITransKeyActionListener() {

                    @Override
                    public void done(Intent output) {
                        // This local pw stays empty unless decryption succeeds, and setData copies
                        // it into the field.
                        String pw = "";
                        if (output == null)
                            return;
                        String encrypted = output.getStringExtra("mTK_cipherData");
                        String symbol = output.getStringExtra("mTK_dummyData");
                        byte[] secureKey = output.getByteArrayExtra("mTK_secureKey");
                        int dataLength = output.getIntExtra("mTK_dataLength", 0);
                        // With no typed characters the method returns before setData, so pw keeps
                        // its value and the keypad container is not hidden here.
                        if (dataLength == 0) {
                            return;
                        }

                        CustomLog.e("tag", "cipherData = >" + encrypted + "\n secureKey => " + secureKey + "\n dummyData= > "
                                + symbol);
                        try {
                            // The cipher is set with the secure key returned by the keypad and
                            // decrypts the cipher text into a buffer sized to the reported data
                            // length.
                            TransKeyCipher cipher = new TransKeyCipher("SEED");
                            cipher.setSecureKey(secureKey);
                            byte[] decBuffer = new byte[dataLength];
                            boolean isDecrypt = cipher.getDecryptCipherData(encrypted, decBuffer);
                            if (isDecrypt == true) {
                                // The decrypted bytes become a String using the platform default
                                // charset.
                                pw = new String(decBuffer);
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        setData(type, pw, encrypted, symbol);
                    }

                    @Override
                    public void cancel(Intent output) {
                        // Cancel clears the keypad data and sets pw to empty, so the add button
                        // will ask for a password again.
                        m_tkMngr.ClearAllData();
                        setData(type, "", "", "");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Parameter names do not match their extras: index sets mTK_inputType, charType sets
         * mTK_maxLength and charLimit sets mTK_SetKeypadMargin.
         */
        public Intent getIntentParam(int types, int index, String title, String disc, int charType, String limitMessage,
                                     int charLimit, int charReduceRate) {
            // The intent is given to the controller's init as a set of keypad settings; it is not
            // started here.
            Intent secintent = new Intent(context.getApplicationContext(), TransKeyActivity.class);

            secintent.putExtra("mTK_keypadType", types);
            secintent.putExtra("mTK_inputType", index);
            secintent.putExtra("mTK_label", title);
            // Space and symbol keys stay enabled, so the symbol-key warning message is set but not
            // triggered by these settings.
            secintent.putExtra("mTK_disableSpace", false);
            secintent.putExtra("mTK_maxLength", charType);
            secintent.putExtra("mTK_maxLengthMessage", limitMessage);
            secintent.putExtra("mTK_cryptType", 0);
            secintent.putExtra("mTK_setHint", disc);
            secintent.putExtra("mTK_setHintTextSize", 0);
            secintent.putExtra("mTK_showCursor", true);
            secintent.putExtra("mTK_SetEditCharReduceRate", charReduceRate);
            secintent.putExtra("mTK_disableSymbol", false);
            secintent.putExtra("mTK_disableSymbolMessage", "심볼키는 사용할 수 없습니다.");
            secintent.putExtra("mTK_SetKeypadMargin",charLimit);
            return secintent;
        }


    }

}
