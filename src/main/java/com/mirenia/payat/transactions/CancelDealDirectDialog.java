/*
 * Builds a themed dialog for cancelling a deal directly: the caller registers click listeners on
 * the Builder, and create() inflates the layout, wires the period, confirm, cancel and close
 * buttons, and returns the dialog. Tapping the date field opens a date picker that starts at today
 * and writes the chosen day into the field as yyyy-MM-dd. Confirm first runs validation, which
 * stores an error message in the builder's data field and toasts it when both the approval number
 * and the date are empty; otherwise it calls the positive listener. Callers read the entered
 * values through returnData(), which works only after create() has bound the input views.
 */
package com.mirenia.payat.transactions;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirenia.payat.R;
import com.mirenia.util.CustomLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CancelDealDirectDialog extends Dialog {
	  public CancelDealDirectDialog(Context context, int theme) {
	        super(context, theme);
	    }	 
	    
	    public CancelDealDirectDialog(Context context) {
	        super(context);
	    }
	    /**
	     * Holds the caller's listeners and the dialog's input views; the views are bound only
	     * inside create(), so every method reading them depends on create() having run on this
	     * builder.
	     */
	    public static class Builder {
	        private OnClickListener btn_positive;
	        private OnClickListener btn_7days;
	        private OnClickListener btn_15days;
	        private OnClickListener btn_1month;
	        private final Context context;
	        private View contentView;
	        
	        /**
	         * Last validation message, written by returnNoData() and shown by the confirm button's
	         * toast.
	         */
	        private String data;
	        private EditText approval_no_edit;
	        private TextView approval_date_edit;
	        /**
	         * Static, so every builder shares one formatter; it both parses the picker's unpadded
	         * text and formats the zero-padded result.
	         */
	        static SimpleDateFormat formatter = new SimpleDateFormat ( "yyyy-MM-dd", Locale.KOREA );
	        private Date today;
	        private String edate;
	        private Date endDate;
	        
	        /**
	         * mMonth is kept one-based, so it is turned back into a zero-based index when passed
	         * to DatePickerDialog.
	         */
	        private int mYear;
		    private int mMonth;
		    private int mDay;
	        


	        public Builder(Context context) {
	            this.context = context;
	        }

	        public Builder setContentView(View v) {
	            this.contentView = v;
	            return this;
	        }

	        public Builder setPositiveButton(OnClickListener listener) {
	            this.btn_positive = listener;
	            return this;
	        }
	        public Builder set7DaysButton(OnClickListener listener) {
	            this.btn_7days = listener;
	            return this;
	        }
	        public Builder set15DaysButton(OnClickListener listener) {
	            this.btn_15days = listener;
	            return this;
	        }
	        public Builder set1MonthButton(OnClickListener listener) {
	            this.btn_1month = listener;
	            return this;
	        }
	        /**
	         * Each call inflates a new layout and rebinds the input fields, so returnData() reads
	         * from the dialog created most recently.
	         */
	        public CancelDealDirectDialog create() {
	        	
	            LayoutInflater inflater = (LayoutInflater) context
	                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            final CancelDealDirectDialog dialog = new CancelDealDirectDialog(context, R.style.Dialog);
	            View layout = inflater.inflate(R.layout.cancel_deal_direct, null);
	            dialog.addContentView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	            approval_no_edit = (EditText)layout.findViewById(R.id.approval_no_edit);
	            approval_date_edit = (TextView)layout.findViewById(R.id.approval_date_edit);
	            
	            approval_date_edit.setOnClickListener(new android.view.View.OnClickListener() {
	    			public void onClick(View v) {
	    				// The value passed here must equal the one checked in createDialog, or no
	    				// picker is shown.
	    				createDialog(12939123);
	    			}
	    		});
	            
	            // set the 7days byttom
	            ((Button) layout.findViewById(R.id.btn_7days))
	                    .setOnClickListener(new android.view.View.OnClickListener() {
	                        public void onClick(View v) {
	                        	// All three period buttons report BUTTON_POSITIVE, so a listener
	                        	// can tell them apart only by which setter registered it, not by
	                        	// the which argument.
	                        	btn_7days.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
	                        }
	                    });
	            // set the 15days byttom
	            ((Button) layout.findViewById(R.id.btn_15days))
	                    .setOnClickListener(new android.view.View.OnClickListener() {
	                        public void onClick(View v) {
	                        	btn_15days.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
	                        }
	                    });
	            // set the 1month byttom
	            ((Button) layout.findViewById(R.id.btn_1month))
	                    .setOnClickListener(new android.view.View.OnClickListener() {
	                        public void onClick(View v) {
	                        	btn_1month.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
	                        }
	                    });
	            
	            // set the confirm button
	            ((Button) layout.findViewById(R.id.positiveButton))
	                    .setOnClickListener(new android.view.View.OnClickListener() {
	                        public void onClick(View v) {
	                        	// The positive listener runs only after validation passes; on
	                        	// failure the dialog stays open and shows the message.
	                        	if(!returnNoData()){
									Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
								} else {
									btn_positive.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
								}
	                        }
	                    });
	            // set the cancel button
	            ((Button) layout.findViewById(R.id.negativeButton))
	                    .setOnClickListener(new android.view.View.OnClickListener() {
	                        public void onClick(View v) {
	                            dialog.dismiss();
	                        }
	                    });
	            // set the cancel button
	            ((Button) layout.findViewById(R.id.cancel_deal_direct_message_close))
	                    .setOnClickListener(new android.view.View.OnClickListener() {
	                        public void onClick(View v) {
	                            dialog.dismiss();
	                        }
	                    });
	            // set the content message
	            if (contentView != null) {
	                // add the contentView to the dialog body
	                ((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
	                ((LinearLayout) layout.findViewById(R.id.content))
	                        .addView(contentView, new LayoutParams(
	                                LayoutParams.WRAP_CONTENT,
	                                LayoutParams.WRAP_CONTENT));
	            }
	            // Returned without being shown; the caller decides when to call show().
	            dialog.setContentView(layout);
	            return dialog;
	        }
	        
	        /**
	         * Returns {approval number text, date text} in that order; either entry can be an
	         * empty string, since validation requires only one of them to be filled.
	         */
	        public String[] returnData(){
	        	String [] data;
		    	data = new String[] {approval_no_edit.getText().toString(), approval_date_edit.getText().toString()};
				CustomLog.i("CancelDeal", "data[0]: "+data[0]+"    data[1]: "+data[1]);
				return data;
		    }
		    /**
		     * 유효성검사
		     * @return 값이 유효하지 않으면 data에 오류 메시지를 넣고 false, 유효하면 true
		     */
	        private boolean returnNoData() {
	    		// Fails only when both fields are empty, so an approval number alone or a date
	    		// alone is enough to pass.
	    		if (approval_no_edit.getText().toString().length() == 0&& approval_date_edit.getText().toString().length() == 0) {
	    			data = "승인번호 또는 거래일자를 입력해주세요.";
	    			return false;
	    		} else {
	    			return true;
	    		}
	    	}
	        
	        

	        /**
	         * Resets the picker fields to today on every call, so the picker always opens at today
	         * rather than at the date chosen last time.
	         */
	        private void createDialog(int flag) {
	    		Calendar c = Calendar.getInstance();
	    		today = new Date();
	    		mYear = c.get(Calendar.YEAR);
	    		mMonth = c.get(Calendar.MONTH) + 1;
	    		mDay = c.get(Calendar.DAY_OF_MONTH);
	    		endDate = today;
	    		edate = formatter.format(endDate);
	    		if (flag == 12939123) {
	    			new DatePickerDialog(context, 
	    					new DatePickerDialog.OnDateSetListener() {
	    						public void onDateSet(DatePicker view, int year, int month, int day) {
	    							mYear = year;
	    							mMonth = month + 1;
	    							mDay = day;
	    							try {
	    								// The picker's unpadded text is parsed and then formatted
	    								// again to pad it: month index 0 and day 5 give "Y-1-5",
	    								// which is written to the field as "Y-01-05".
	    								endDate = formatter.parse(mYear + "-" + mMonth + "-" + mDay);
	    							} catch (ParseException e1) {
	    								// If parsing fails, endDate keeps the value of today set
	    								// in createDialog, so the field receives today's date.
	    								e1.printStackTrace();
	    							}
	    							edate = formatter.format(endDate);
	    							approval_date_edit.setText(edate);
	    						}
	    					}, mYear, mMonth - 1, mDay).show();
	    		}
	    		
	    	}

	    }
	}
