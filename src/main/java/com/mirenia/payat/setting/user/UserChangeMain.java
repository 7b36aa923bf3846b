/*
 * Offers two sales views reached from the settings menu: store-wide sales and per-employee sales.
 * onCreate copies the step, sub type, member number and name from PayAtSingleton and the screen
 * name from PrefUtil, then init wires both buttons. Each click first sends accounts that have not
 * finished sign-up to the merchant registration or document screens. After that it picks the
 * destination by whether the account is a manager at step done. All values are captured once at
 * creation.
 */
package com.mirenia.payat.setting.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.mirenia.navibar.FragmentNaviActivity;
import com.mirenia.payat.R;
import com.mirenia.payat.merchant.RootMerchant;
import com.mirenia.payat.merchant.merchantDocument;
import com.mirenia.payat.staffmanagement.RootEmployee;
import com.mirenia.payat.staffmanagement.view.RootGraph_Staff_View;
import com.mirenia.payat.transactions.view.GraphTabView;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.util.PrefUtil;
import com.mirenia.view.CustomDialogTypeShortButton;

public class UserChangeMain  extends FragmentNaviActivity {

    /**
     * Read from the key_screen_name preference and passed on as scrid when an employee opens their
     * own sales graph.
     */
    private String screen_name;
    private String no;
    private String name;
    /**
     * statat and accountStates both hold getStep; statat drives the sign-up routing and
     * accountStates drives the manager check.
     */
    private String statat;
    private String accountSubType = "";
    private String accountStates = "";

    private Button btn_sales_view;
    private Button btn_employee_sales_view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changeuser);

        PrefUtil pref = new PrefUtil(this);
        PayAtSingleton pas =  PayAtSingleton.getInstance();
        accountStates = pas.getStep();
        accountSubType = pas.getSubType();
        statat = pas.getStep();
        no = pas.getNo();
        name = pas.getName();
        screen_name =   pref.getPrefData("key_screen_name", "");
        init();

    }

    private void init() {
        btn_sales_view = (Button)findViewById(R.id.btn_user_1);
        btn_employee_sales_view = (Button)findViewById(R.id.btn_user_2);
        btn_sales_view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Order matters: made_account and put_basic_info go to RootMerchant, on_progress
                // goes to merchantDocument, and only then is the manager check applied, so that
                // check sees every other step. Example: sub type employee at step done gets the
                // manager-only dialog, while a manager at done opens the monthly graph.
                if(statat.equals("made_account")  ||statat.equals("put_basic_info")){
                    Intent intent = new Intent(UserChangeMain.this, RootMerchant.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }else if(statat.equals("on_progress")){
                    Intent intent = new Intent(UserChangeMain.this, merchantDocument.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }else if(accountSubType.equals("employee") || !accountStates.equals("done")){
                    CustomDialogTypeShortButton.Builder builder2 = new CustomDialogTypeShortButton.Builder(UserChangeMain.this);
                    builder2.setMessage("매니저만 사용가능한 옵션입니다.").setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder2.create().show();
                }else{
                    Intent intent = new Intent(UserChangeMain.this, GraphTabView.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("type", "MONTH");
                    startActivity(intent);
                }
            }
        });
        btn_employee_sales_view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same sign-up routing as the store sales button, so an unfinished account never
                // reaches either sales view.
                if(statat.equals("made_account")  ||statat.equals("put_basic_info")){
                    Intent intent = new Intent(UserChangeMain.this, RootMerchant.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }else if(statat.equals("on_progress")){
                    Intent intent = new Intent(UserChangeMain.this, merchantDocument.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }else if(accountSubType.equals("employee") || !accountStates.equals("done")){
                    // Unlike the store sales button, employees and accounts not at done are not
                    // refused here. They see their own sales graph, identified by the member
                    // number, name and screen name copied in onCreate, with type 1.
                    Intent intent = new Intent(UserChangeMain.this, RootGraph_Staff_View.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    Bundle bd = new Bundle();
                    bd.putString("no", no);
                    bd.putString("name", name);
                    bd.putString("scrid", screen_name);
                    bd.putInt("type", 1);
                    intent.putExtras(bd);
                    startActivity(intent);
                }else{
                    // Managers at step done get the employee list opened with type "sales" instead
                    // of a single graph.
                    Intent intent = new Intent(UserChangeMain.this, RootEmployee.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("type", "sales");
                    startActivity(intent);
                }
            }
        });
    }


}
