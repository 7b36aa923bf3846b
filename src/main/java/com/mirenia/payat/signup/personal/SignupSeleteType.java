/*
 * Shows the signup type choice screen and routes each of its four buttons. One opens
 * Signup_Detail_Dialog, one finishes the host activity, and two open web pages whose addresses
 * come from string resources.
 */
package com.mirenia.payat.signup.personal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mirenia.payat.R;

public class SignupSeleteType extends Fragment implements View.OnClickListener{

    /*****************************************************
     * 
     *       Application Objects part
     *       
     *******************************************************/
    View view;
    Button btn_Detail;
    Button btn_Close;
    Button btn_Store;
    Button btn_Personal;
    
    /*****************************************************
     * 
     *       Override Implements  part
     *       
     *******************************************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters are not resolved against the
        // container. init must follow because it looks up the buttons in this view.
        view = inflater.inflate(R.layout.signup_selete, null);
        init();
        return view;
    }


    @Override
    public void onClick(View v) {
        // Buttons are matched by reference against the fields set in init, so a click from any
        // other view does nothing.
        if(v == btn_Detail ){
            Signup_Detail_Dialog.Builder builder = new Signup_Detail_Dialog.Builder(getActivity());
            (builder.create()).show();
        } else if(v == btn_Close){
            getActivity().finish();
        } else if(v == btn_Personal){
            // ACTION_VIEW with the resource address lets the system choose which installed app
            // shows the page.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getActivity().getResources().getString(R.string.personal_page)));
            startActivity(intent);
        }else if(v == btn_Store){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getActivity().getResources().getString(R.string.request_page)));
            startActivity(intent);
        }
    }
    
    /*****************************************************
     * 
     *       Calling Method List part
     *       
     *******************************************************/
    void init(){
        btn_Detail = (Button) view.findViewById(R.id.btn_detaile_process);
        btn_Close = (Button) view.findViewById(R.id.btn_close_process);
        btn_Store = (Button) view.findViewById(R.id.btn_selete_stroe);
        btn_Personal = (Button) view.findViewById(R.id.btn_selete_personal);
        
        // All four buttons share this fragment's onClick.
        btn_Close.setOnClickListener(this);
        btn_Detail.setOnClickListener(this);
        btn_Personal.setOnClickListener(this);
        btn_Store.setOnClickListener(this);
    }
}
