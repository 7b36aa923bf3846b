/*
 * Builds a themed dialog around the payment_memo layout with one text field, lets the caller react
 * to its two buttons, and reads the typed text back afterwards. The Builder collects text, hint,
 * listeners and an optional replacement view, and create() applies them in a fixed order to the
 * inflated layout. returnData() reads from the field that create() located, so it works only after
 * create().
 */
package com.mirenia.payat.payment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirenia.payat.R;

/**
 * 
 * 커스텀 다이어 로그 
 *
 */
public class MemoDialog extends Dialog {
    public MemoDialog(Context context, int theme) {
        super(context, theme);
    }

    public MemoDialog(Context context) {
        super(context);
    }

    /**
     * memo_edit is assigned inside create(), so each create() call points returnData() at the
     * newest dialog's field.
     */
    public static class Builder {
        private final Context context;
        private EditText memo_edit;
        private String memo_data;
        private String hint;
        private View contentView;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        /**
         * When true, create() switches the title and hint to the Bluetooth-name wording. A
         * non-empty hint from setData still wins, because it is applied afterwards.
         */
        Boolean isSetting = false ;
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Either argument may be null or empty; create() then leaves the layout's own text or hint
         * in place.
         */
        public Builder setData(String data, String hint) {
            this.memo_data = data;
            this.hint = hint;
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {

            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setDongleSetting(){
            isSetting = true ;
            return this;
        }

        public MemoDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final MemoDialog dialog = new MemoDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.payment_memo, null);
            dialog.addContentView(layout, new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

            memo_edit = (EditText) layout.findViewById(R.id.payment_memo_edit);

            ((Button) layout.findViewById(R.id.positiveButton)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The dialog is passed with BUTTON_POSITIVE and is not dismissed here, so the
                    // listener decides whether to close it. A listener must be set before this
                    // button is pressed.
                    positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });

            ((Button) layout.findViewById(R.id.negativeButton)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });
            ((Button) layout.findViewById(R.id.payment_memo_close)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The close button only dismisses; it calls neither listener.
                    dialog.dismiss();
                }
            });

            if(isSetting){
                TextView msgTitle = ((TextView) layout.findViewById(R.id.payment_memo_title));
                msgTitle.setText("블루투스 이름 변경");
                memo_edit.setHint("변경할 블루투스이름을 입력해주세요.");
            }

            // Example: setDongleSetting() with setData(null, "") keeps the Bluetooth hint, while
            // setData(null, "Name") replaces it with "Name".
            if (hint != null && !hint.equals("")) {
                memo_edit.setHint(hint);
            }

            if (memo_data != null && !memo_data.equals("")) {
                memo_edit.setText(memo_data);
            }

            // A supplied view replaces every child of the content container rather than sitting
            // beside them.
            if (contentView != null) {
                ((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(contentView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            dialog.setContentView(layout);
            return dialog;
        }
        /**
         * Calling this before create() throws, because memo_edit is still null.
         */
        public  String returnData(){
            return memo_edit.getText().toString();
        }
    }
}
