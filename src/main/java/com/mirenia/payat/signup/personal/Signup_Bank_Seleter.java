/*
 * Shows a bank account input step with a bank picker. Tapping either the arrow button or the
 * surrounding row opens a single-choice dialog listing bankList, and the picked name is written
 * into lbl_Bank_Name. The dialog is created on the first tap and kept in the dialog field, so
 * later taps from either control reuse the same instance.
 */
package com.mirenia.payat.signup.personal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirenia.payat.R;

public class Signup_Bank_Seleter extends Fragment{

    View view;
    ImageButton btn_bank_seleter;
    RelativeLayout bank_sub_seleter;
    TextView lbl_Bank_Name;
    Dialog dialog;
    
    /**
     * Order matters: the dialog reports the tapped position, which indexes this array to get the
     * label text.
     */
    private String[] bankList = {"기업은행", "국민은행", "외환은행", "수협", "농협", "우리은행", "SC은행", "씨티은행", "대구은행", "부산은행", "광주은행", "제주은행", "전북은행", "경남은행", "새마을금고", "신협", "저축은행", "HSBC", "우체국", "하나은행", "신한은행"};
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.signup_bank_seleter, null);
        init();
        return view;
    }
    void init(){
        bank_sub_seleter = (RelativeLayout) view.findViewById(R.id.bank_selecter_sub);
        btn_bank_seleter = (ImageButton) view.findViewById(R.id.btn_bank_selecter);
        Button btn_ClsoeBtn = (Button) view.findViewById(R.id.btn_bank_close_process);
        Button btn_ResetBtn = (Button) view.findViewById(R.id.btn_bank_ok_process);
        EditText txt_Name = (EditText) view.findViewById(R.id.ipt_bank_name);
        EditText txt_AccCount = (EditText) view.findViewById(R.id.ipt_bank_number);
        lbl_Bank_Name = (TextView) view.findViewById(R.id.lbl_bank_name);
        
        // Each call returns a new listener, but both read and write the shared dialog field, so
        // only one dialog is ever built.
        btn_bank_seleter.setOnClickListener(showActionSheet());
        bank_sub_seleter.setOnClickListener(showActionSheet());
    }
  
    private View.OnClickListener showActionSheet() {
        return new View.OnClickListener() {  
            @Override
            public void onClick(View v) {
                if(dialog == null){ 
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("은행을 선택해주세요.");
                    // Item 0 is preselected when the dialog is built. Picking an item updates the
                    // label and closes the dialog at once, with no confirm step.
                    builder.setSingleChoiceItems(bankList, 0, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            lbl_Bank_Name.setText(bankList[which]);
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("취소", new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This button only dismisses, so the label keeps its previous value.
                            dialog.dismiss();
                        }
                    });
                    dialog = builder.create();
                }
                dialog.show();
                    
              
            }
        };
 }
}
