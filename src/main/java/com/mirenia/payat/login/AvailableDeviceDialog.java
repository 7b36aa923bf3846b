/*
 * Builds a dialog that tells the user whether their phone can run the service, based on a flag and
 * a device name. Callers create a Builder, call setData and optionally setContentView, then call
 * create. create inflates the layout, wires the practice and close buttons, picks one of two
 * highlighted messages from the flag, and swaps in the optional content view. The built dialog is
 * returned unshown.
 */
package com.mirenia.payat.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirenia.payat.R;
import com.mirenia.payat.help.start.StartPayat;

public class AvailableDeviceDialog extends Dialog {


    public AvailableDeviceDialog(Context context, int theme) {
        super(context, theme);
    }

    public AvailableDeviceDialog(Context context) {
        super(context);
    }

    /**
     * Collects the settings in fields until create() reads them, so setters can be chained in any
     * order before create.
     */
    public static class Builder{
        private final Context context;
        private View contentView;
        private boolean device_checked;
        private String device;


        /*함수명 : Builder(Context context)
         * 매개변수 : Context context
         * 리턴값 : Builder(Context context)
         * 설명 : 디바이스 체크 생성자*/
        public Builder(Context context) {this.context = context;}

        /**
         * Call before create(): if skipped, device_checked stays false and the unsupported message
         * is shown, while device stays null and the label reads "현재기기: null" through string
         * concatenation.
         */
        public Builder setData(boolean device_checked, String device){
            this.device_checked = device_checked;
            this.device = device;
            return this;
        }

        /*함수명 : setContentView(View contentView)
         * 매개변수 : View contentView
         * 리턴값 : Builder
         * 설명 : 추가로 표시할 뷰 설정*/
        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        /*함수명 : create()
         * 매개변수 : 없음
         * 리턴값 : AvailableDeviceDialog
         * 설명 : 기기 지원 여부 다이얼로그 생성*/
        public AvailableDeviceDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The two-argument constructor applies the R.style.Dialog theme to the new dialog.
            final AvailableDeviceDialog dialog = new AvailableDeviceDialog(context,R.style.Dialog);
            View layout = inflater.inflate(R.layout.payat_available_device_dialog, null);

            // Adds the inflated layout to the dialog at full width and content height.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            //페이앳 연습버튼
            Button reading_test = (Button) layout.findViewById(R.id.btn_reading_test);
            // The practice button opens StartPayat and closes the dialog. With
            // FLAG_ACTIVITY_SINGLE_TOP, an instance already on top of the stack is reused instead
            // of a new one being stacked.
            reading_test.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, StartPayat.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                    dialog.dismiss();
                }
            });

            //닫기버튼
            ImageButton close_btn = (ImageButton) layout.findViewById(R.id.payat_available_device_close);
            close_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //정상 디바이스 여부인지
            TextView availableTxt = (TextView) layout.findViewById(R.id.available_txt);

            //현재기기
            TextView deviceTxt = (TextView) layout.findViewById(R.id.device_txt);
            deviceTxt.setText("현재기기: "+ device);


            // replace wraps the key phrase in a font tag so Html.fromHtml renders only that phrase
            // in colour #43a3da. The rest of the sentence keeps the default text colour.
            String availableStr = "문제없이 페이앳 사용이 가능한 스마트폰입니다.".replace("페이앳 사용이 가능",
                    "<font color=\"#43a3da\">페이앳 사용이 가능</font>");

            // The unsupported message uses the same technique, colouring its leading phrase.
            String unavailableStr = "아직 지원이 되지 않는 스마트폰입니다. 최대한 빠른 시간 내에 지원할 수 있도록 노력하겠습니다.".replace
                    ("아직 지원이 되지 않는 스마트폰", "<font color=\"#43a3da\">아직 지원이 되지 않는 스마트폰</font>");

            // true selects the supported wording and false selects the unsupported one.
            if(device_checked){
                availableTxt.setText(Html.fromHtml(availableStr));
            }else{
                availableTxt.setText(Html.fromHtml(unavailableStr));
            }


            // 추가 뷰가 있으면 content 영역을 교체
            if (contentView != null) {
                ((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(contentView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // Runs last so the layout, with any swapped-in content view, becomes the dialog's
            // content.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
