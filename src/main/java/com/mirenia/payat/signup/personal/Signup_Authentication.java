/*
 * Runs a countdown for a signup step. setTimmer starts a java.util.Timer that ticks once a second
 * on a background thread, computes the remaining seconds and hands the text to UIChanged, which
 * posts it to the label on the UI thread. The countdown starts as soon as the view is built.
 * Refresh restarts it from full, OK stops it and asks the host RootSignup for step 3, and cancel
 * only stops it.
 */
package com.mirenia.payat.signup.personal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mirenia.payat.R;
import com.mirenia.payat.signup.RootSignup;
import com.mirenia.util.CustomLog;

import java.util.Timer;
import java.util.TimerTask;

public class Signup_Authentication extends Fragment implements View.OnClickListener{

    /*****************************************************
     * 
     *       Application Objects part
     *       
     *******************************************************/
    View view;
    Button btn_Refresh;
    Button btn_Cancel;
    Button btn_Ok;
    TextView lbl_CountDown;
    Timer timer;
    /*****************************************************
     * 
     *       Application Config part
     *       
     *******************************************************/
    private static String tag = "Signup_Authentication";
    /**
     * Countdown length in seconds. With 5, the ticks show 5 down to 0 seconds; on the seventh tick
     * the value drops to -1, the label switches to the fixed message and the timer stops.
     */
    private static int MAXTIME = 5;
    int countDown = 0;
    int totalTime = 0;
    /*****************************************************
     * 
     *       Override Implements  part
     *       
     *******************************************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.signup_authentication, null);
        init();
        return view;
    }


    @Override
    public void onClick(View v) {
        if(v == btn_Refresh ){
            setTimmer();
        } else if(v == btn_Ok){

            // Without this the timer thread keeps ticking after the step is replaced.
            if(timer != null){
                timer.cancel();
            }
            ((RootSignup)getActivity()).DeteailFragment("",3);
        } else if(v == btn_Cancel){
            if(timer != null){
                timer.cancel();
            }
        }
    }
    /*****************************************************
     * 
     *       Calling Method List part
     *       
     *******************************************************/
    void init(){
        btn_Refresh = (Button) view.findViewById(R.id.btn_authentication);
        btn_Cancel = (Button) view.findViewById(R.id.btn_authentication_close_process);
        btn_Ok = (Button) view.findViewById(R.id.btn_authentication_ok_process);
        lbl_CountDown = (TextView) view.findViewById(R.id.lbl_countdown); 
        setTimmer();

        btn_Ok.setOnClickListener(this);
        btn_Cancel.setOnClickListener(this);
        btn_Refresh.setOnClickListener(this);
    }
    
    void setTimmer(){
        // Resetting countDown makes refresh restart from the full MAXTIME. Any running timer is
        // cancelled so two never tick at once.
        countDown = 0;
        if(timer != null){
            timer.cancel();
        }
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {

                totalTime = MAXTIME - countDown;
                countDown++;
             
                if(totalTime < 0){
                    this.cancel();
                    timer.cancel();

                    UIChanged( "\uc778\uc99d \uc2dc\uac04\uc774 \ub9cc\ub8cc\ub418\uc5c8\uc2b5\ub2c8\ub2e4.\r\n\uc778\uc99d\ubc88\ud638 \uc7ac\ubc1c\uc1a1\uc744 \ub20c\ub7ec\uc8fc\uc138\uc694.");
                } else{
                    // Split into minutes and seconds; for example, 125 remaining would show 02 and
                    // 05.
                    int second =  (totalTime) % 60;
                    UIChanged(  String.format("\uc778\uc99d \ub9cc\ub8cc\uc2dc\uac04\uc774\r\n %02d\ubd84 %02d\ucd08 \ub0a8\uc558\uc2b5\ub2c8\ub2e4.",(totalTime) / 60, second) );
                }
            }
        };
        timer = new Timer();
        // Delay 0 and period 1000 ms: tick n shows MAXTIME - n, so the full time appears at once
        // and then drops by one each second.
        timer.schedule(timerTask, 0, 1000);
    }
    
    public void UIChanged(String message){
        final String tmp = message;
        try{
            // The timer thread may not touch views, so the text is posted to the UI thread.
            // getActivity() returns null once the fragment is detached, and the resulting
            // exception is caught and logged instead of escaping the timer thread.
            getActivity().runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    lbl_CountDown.setText(tmp);
                }
            });  
        } catch(NullPointerException ex){

            CustomLog.e(tag, "UI Update Changer");
        }
    }
}
