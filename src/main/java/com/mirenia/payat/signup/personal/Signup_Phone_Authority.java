/*
 * Handles a phone identity step: a carrier picker, three text fields and an agreement checkbox.
 * The picker is built lazily on first tap, shared by the arrow button and its row, and writes the
 * chosen carrier into lbl_phone_name. The checkbox keeps isAgree in sync. OK either moves the host
 * RootSignup to step 2 or, if the terms are not accepted, shows a one-button notice; cancel
 * finishes the host activity.
 */
package com.mirenia.payat.signup.personal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirenia.payat.R;
import com.mirenia.payat.signup.RootSignup;
import com.mirenia.view.CustomDialogTypeShortButton;

public class Signup_Phone_Authority extends Fragment implements View.OnClickListener{

    View view;
    Dialog dialog;
    Button btn_Ok;
    Button btn_Cancel;
    /**
     * Starts false and changes only through the checkbox listener, so OK is refused unless the box
     * is currently checked.
     */
    boolean isAgree = false;
    TextView lbl_phone_name;
    RelativeLayout layout_arrow_sub_btn;
    CheckBox check_agree;
    /**
     * Indexed by the position the picker dialog reports, so this order sets what each row writes
     * into the label.
     */
    private String[] phoneList = {"KT", "SKT", "LGT"};
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.signup_phone_authorize, null);
        init();
        return view;
    }

    void init(){
        lbl_phone_name = (TextView) view.findViewById(R.id.lbl_phone_name);
        layout_arrow_sub_btn = (RelativeLayout) view.findViewById(R.id.btn_sub_author_arrow);
        ImageButton btn_author_arrow = (ImageButton) view.findViewById(R.id.btn_author_arrow);
        ImageButton btn_Privacy = (ImageButton) view.findViewById(R.id.btn_view_all_agreement);
        EditText txt_Jumin = (EditText) view.findViewById(R.id.ipt_phone_author_jumin);
        EditText txt_Phone = (EditText) view.findViewById(R.id.ipt_phone_author_phonenum);
        EditText txt_Name = (EditText) view.findViewById(R.id.ipt_phone_author_name);
        btn_Ok = (Button) view.findViewById(R.id.btn_phone_ok_process);
        btn_Cancel = (Button) view.findViewById(R.id.btn_phone_close_process);
        check_agree = (CheckBox) view.findViewById(R.id.signup_agree_phone);
        
        // Both controls get their own listener object, but they share the dialog field, so one
        // picker dialog serves both.
        layout_arrow_sub_btn.setOnClickListener(showActionSheet());
        btn_author_arrow.setOnClickListener(showActionSheet());
        btn_Cancel.setOnClickListener(this);
        btn_Ok.setOnClickListener(this);
        check_agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                isAgree = isChecked;
            }
        });
    }
    
    private View.OnClickListener showActionSheet() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Built once and reused, so the preselected item 0 applies only at creation.
                if (dialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("통신사를 선택해주세요.");
                    builder.setSingleChoiceItems(phoneList, 0,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Selecting an item writes its name and closes the picker
                                // immediately.
                                lbl_phone_name.setText(phoneList[which]);
                                dialog.dismiss();
                            }
                        }).setPositiveButton("취소",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        });
                    dialog = builder.create();
                }
                dialog.show();
            }
        };
    }

    @Override
    public void onClick(View v) {
        
        // The host is cast to RootSignup, so this path works only inside that activity; any other
        // host throws ClassCastException.
        if(btn_Ok == v){
            if(isAgree){
                ((RootSignup)getActivity()).DeteailFragment("",2);
            } else {
                // The notice's only button just dismisses it, leaving the user on this step to
                // check the box.
                CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(getActivity());
                builder.setMessage("약관에 동의해 주세요.").setNegativeButton("확인",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                Dialog tmpDialog = builder.create();
                // Returning false consumes no key, so back and other keys keep the dialog's
                // default handling.
                tmpDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
                        return false;
                    }
                }); 
                tmpDialog.show();
            }
        } else if(btn_Cancel == v){
            // Cancel leaves the whole host activity, not only this step.
            getActivity().finish();
        }
       
    }
}
