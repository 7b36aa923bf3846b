/*
 * Displays the business contact name, phone number, business name, business type and registration
 * number from PayAtSingleton, read once at creation, with no editing or actions; later changes to
 * the singleton show only after the screen is recreated.
 */
package com.mirenia.payat.setting.user;

import android.os.Bundle;
import android.widget.TextView;

import com.mirenia.navibar.FragmentNaviActivity;
import com.mirenia.payat.R;
import com.mirenia.util.PayAtSingleton;

public class UserInfoView extends FragmentNaviActivity {
    TextView lbl_Name;
    TextView lbl_Number;
    TextView lbl_AccountName;
    TextView lbl_AccountType;
    TextView lbl_AccountNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_view);
        init();
    }

    private void init() {
        PayAtSingleton pas = PayAtSingleton.getInstance();
        lbl_Name = (TextView)findViewById(R.id.lbl_user_name);
        lbl_Name.setText(pas.getCeoName());
        lbl_Number = (TextView)findViewById(R.id.lbl_user_number);
        lbl_Number.setText(pas.getPhoneNumber());
        lbl_AccountName = (TextView)findViewById(R.id.lbl_user_accountName);
        lbl_AccountName.setText(pas.getBusinessName());
        lbl_AccountType = (TextView)findViewById(R.id.lbl_user_type);
        // Unlike UserInfoChanger, this reads getUserType and has three cases: ltd_business shows
        // the corporate label, none shows a blank, and any other value shows the individual label.
        String buType = pas.getUserType();
        if(buType.equals("ltd_business")){
            buType = "법인";
        }else if(buType.equals("none")){
            buType = "";
        }else{
            buType = "개인";
        }
        lbl_AccountType.setText(buType);
        lbl_AccountNumber = (TextView)findViewById(R.id.lbl_user_accountNumber);
        lbl_AccountNumber.setText(pas.getBsn());
    }
}
