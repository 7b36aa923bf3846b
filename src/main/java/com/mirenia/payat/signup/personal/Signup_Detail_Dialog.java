/*
 * Builds the signup detail dialog. Builder.create inflates the detail layout into a dialog with
 * the Dialog theme, makes both its OK and close buttons dismiss it, and swaps in an optional
 * custom view for the layout's content area.
 */
package com.mirenia.payat.signup.personal;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.mirenia.payat.R;

import java.util.ArrayList;

public class Signup_Detail_Dialog extends Dialog {

    public Signup_Detail_Dialog(Context context, int theme) {
        super(context, theme);
    }

    public Signup_Detail_Dialog(Context context){
        super(context);
    }
    /*****************************************************
     * 
     *       Dialog Builder Static Inner Class
     *       
     *******************************************************/
    public static class Builder {
       
        private Context context;
        private View contentView;
        
        /**
         * Each Builder holds one context and at most one custom view; create can be called again
         * to make another dialog.
         */
        public Builder(Context context){
            new ArrayList<String>();
            this.context = context;
        }
        
        /**
         * Must be called before create, which reads contentView only at build time; returns this
         * for chaining.
         */
        public Builder setContentView(View v){
            this.contentView = v;
            return this;
        }

        public Signup_Detail_Dialog create(){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Declared final so the button listeners below can dismiss this same instance.
            final Signup_Detail_Dialog dialog = new Signup_Detail_Dialog(context,R.style.Dialog);
            View layout = inflater.inflate(R.layout.join_detaile_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            
            // Process for OK button
            ((Button)layout.findViewById(R.id.detaile_btn_ok)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //Process for X Button
            ((ImageButton)layout.findViewById(R.id.detaile_close)).setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
          
            // Without a custom view, the content area keeps its inflated children. With one, they
            // are all removed and the view is added at wrap-content size.
            if(contentView != null){
                ((LinearLayout)layout.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout)layout.findViewById(R.id.content)).addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
