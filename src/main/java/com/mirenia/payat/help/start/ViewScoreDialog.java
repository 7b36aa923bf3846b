/*
 * Shows a modal score summary. The Builder collects eight preformatted strings and two button
 * listeners. create() then inflates the score layout into a dialog with the custom theme, fills
 * the labelled text views from the strings, and wires the positive, negative and close buttons.
 * The close button dismisses on its own, while the other two hand the dialog to the caller's
 * listeners, which decide whether to dismiss. When count was never set, a caller-supplied content
 * view replaces the layout's content area instead.
 */
package com.mirenia.payat.help.start;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirenia.payat.R;

public class ViewScoreDialog extends Dialog {


    public ViewScoreDialog(Context context, int theme) {
        super(context, theme);
    }

    public ViewScoreDialog(Context context) {
        super(context);
    }

    
    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {
    
        private String count;
        private String success_count;
        private String fail_count;
        private String percentage;
        private String best_success_combo_str;
        private String current_success_combo_str;
        private String best_fail_combo_str;
        private String current_fail_combo_str;
        private final Context context;
        private DialogInterface.OnClickListener positiveButtonClickListener, negativeButtonClickListener;
        private View contentView;
    
        public Builder(Context context) {
            this.context = context;
        }
    
        /**
         * Values are stored as given and later joined to unit labels, so callers pass text that is
         * already formatted; a null count makes create() skip all the text fields.
         */
        public Builder setData(String count,String success_count,String fail_count,String percentage,String best_success_combo_str,String current_success_combo_str,String best_fail_combo_str,String current_fail_combo_str){
        	this.count = count;
        	this.success_count = success_count;
            this.fail_count = fail_count;
            this.percentage = percentage;
            
            this.best_success_combo_str = best_success_combo_str;
            this.current_success_combo_str = current_success_combo_str;
            this.best_fail_combo_str = best_fail_combo_str;
            this.current_fail_combo_str = current_fail_combo_str;
            
            return this;
        }
        
        /**
         * Used only when count is null at create() time.
         */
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
        
        /**
         * Each button reads its listener field from this Builder at tap time, not at creation, so
         * whatever listener the Builder holds when the button is tapped is the one called.
         */
        public ViewScoreDialog create() { 
            LayoutInflater inflater = (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
            // instantiate the dialog with the custom Theme
            final ViewScoreDialog dialog = new ViewScoreDialog(context,R.style.Dialog); 
            View layout = inflater.inflate(R.layout.view_score, null);
            dialog.addContentView( layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)); 
            // set the confirm button
            ((Button) layout.findViewById(R.id.positiveButton)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });
    
            // set the cancel button
            ((Button) layout.findViewById(R.id.negativeButton)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	// Reports BUTTON_NEGATIVE as which, so a shared listener can tell the two
                	// buttons apart by that argument.
                	negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });
            
            ((Button) layout.findViewById(R.id.cancel_previous_deal_message_close)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	dialog.dismiss();
                }
            });            
            
            // set the content message
            if (count != null) {
            	((TextView) layout.findViewById(R.id.total_count)).setText("총 " + count + "회");
            	((TextView) layout.findViewById(R.id.total_success_count)).setText(success_count + "회");
            	((TextView) layout.findViewById(R.id.total_fail_count)).setText(fail_count + "회");
            	((TextView) layout.findViewById(R.id.total_percentage)).setText(percentage + "%");
            	((TextView) layout.findViewById(R.id.best_success_combo)).setText(best_success_combo_str + "회 연속 성공");
            	((TextView) layout.findViewById(R.id.current_success_combo)).setText(current_success_combo_str + "회 연속 성공");
            	((TextView) layout.findViewById(R.id.best_fail_combo)).setText(best_fail_combo_str + "회 연속 실패");
            	((TextView) layout.findViewById(R.id.current_fail_combo)).setText(current_fail_combo_str + "회 연속 실패");
            } else if (contentView != null) {
                // if no message set
                // add the contentView to the dialog body
            	((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
            	((LinearLayout) layout.findViewById(R.id.content)).addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }

}
