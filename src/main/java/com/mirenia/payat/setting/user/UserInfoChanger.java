/*
 * Shows the signed-in member's profile. Name, email and screen name are always filled in, and the
 * business fields only when JoinCheck.PayStatNameCheck accepts the current step. A phone icon
 * opens the dialer. All values are read from PayAtSingleton and PrefUtil once at creation, and
 * nothing on this screen edits or saves them.
 */
package com.mirenia.payat.setting.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirenia.navibar.FragmentNaviActivity;
import com.mirenia.payat.R;
import com.mirenia.util.JoinCheck;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.util.PrefUtil;

public class UserInfoChanger extends FragmentNaviActivity {
    TextView lbl_Name;
    TextView lbl_Id;
    TextView userType;
    TextView businessName;
    TextView businessNumber;
    TextView lbl_Email;
    TextView ceoName;
    TextView phoneNumber;
    ImageView img_Call;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_change);
        init();
    }
    private void init() {
        PayAtSingleton pas = PayAtSingleton.getInstance();
        lbl_Name = (TextView)findViewById(R.id.lbl_userinfo_Name);
        lbl_Email = (TextView)findViewById(R.id.lbl_userinfo_Email);
        lbl_Id = (TextView)findViewById(R.id.lbl_userinfo_Id);
        ceoName = (TextView)findViewById(R.id.lbl_userinfo_CeoName);
        phoneNumber = (TextView)findViewById(R.id.lbl_userinfo_PhoneNumber);
        businessName = (TextView)findViewById(R.id.lbl_userinfo_BusinessName);
        userType = (TextView)findViewById(R.id.lbl_userinfo_UserType);
        businessNumber = (TextView)findViewById(R.id.lbl_userinfo_BusinessNumber);
        img_Call = (ImageView)findViewById(R.id.img_userinfo_call);
        PrefUtil pref = new PrefUtil(this);
        lbl_Name.setText(pas.getName());
        lbl_Email.setText(pas.getEmail());
        // The id shown is the stored screen name; if the preference is absent, the label shows
        // empty text.
        lbl_Id.setText(pref.getPrefData("key_screen_name",""));
        /**
         * 담당자, 전화번호, 회사명, 회원구분, 사업자등록번호
         */
        if(JoinCheck.PayStatNameCheck(this, pas.getStep())){
            // If the step check fails, the business labels keep whatever text the layout gives
            // them.
            ceoName.setText(pas.getCeoName());
            phoneNumber.setText(pas.getPhoneNumber());
            businessName.setText(pas.getBusinessName());
            String buType = pas.getBusinessType();
            // Only ltd_business shows the corporate label (법인); every other value, including an
            // empty string, shows the individual label (개인).
            if(buType.equals("ltd_business")){
                buType = "법인";
            }else{
                buType = "개인";
            }
            userType.setText(buType);
            businessNumber.setText(pas.getBsn());
        }
        img_Call.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // ACTION_DIAL only fills the number into the dialer and needs no call
                    // permission; the catch keeps a device with no dialer app from crashing the
                    // screen.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:15550100"));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
