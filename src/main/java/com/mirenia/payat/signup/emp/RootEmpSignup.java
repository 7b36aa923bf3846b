/*
 * Hosts the employee signup flow in one activity whose content is a single white container;
 * DeteailFragment swaps a search step (type 1), a form step (type 2) or a finish step (type 3)
 * into it. The signup field is non-null only while the form is shown. onKeyDown reads it to decide
 * what back does, and onDestroy reads it to decide whether to call keybordHide. Each navigation
 * also stores its path argument in master for getmaster.
 */
package com.mirenia.payat.signup.emp;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mirenia.navibar.FragmentNaviActivity;
import com.mirenia.payat.R;
import com.mirenia.util.CustomLog;
import com.mirenia.util.KkokjeeUtil;
import com.mirenia.util.VaccineUtil;

public class RootEmpSignup extends FragmentNaviActivity implements View.OnClickListener{

    /**
     * These codes match the literals DeteailFragment compares type against: Search 1, NOMAL 2,
     * NEXT 3.
     */
    public static final int NOMAL = 2;
    public static final int NEXT = 3;
    public static final int Search = 1;
    
    /*****************************************************
    *
    *       Application Objects part
    *
    *******************************************************/   
    private FragmentTransaction ft;   
    EmpSignup signup = null;
    EmpSignup_Finish finish = new EmpSignup_Finish();
    EmpSignup_Search signup_Search = new EmpSignup_Search();
    public String master = "";
    /*****************************************************
    * 
    *       Application Config part
    *       
    *********************************************************/
    public static final int CONTENT_VIEW_ID = 10101010;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout tmp = new RelativeLayout(this);
        // Every replace in DeteailFragment targets this id.
        tmp.setId(CONTENT_VIEW_ID);
        tmp.setBackgroundResource(android.R.color.white);
        
        // commit() only schedules the work, so the container set on the next line is in place when
        // the search step is added.
        DeteailFragment("", 1);
        setContentView(tmp, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        init();
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        VaccineUtil.rootingCheck(this);
    }

    public String getmaster(){
        return master;
    }
    
    /**
     * Any other type still overwrites master and commits an empty transaction. Exceptions are
     * printed and swallowed, leaving the current step shown.
     */
    public void DeteailFragment(String path, int type){
        ft = getSupportFragmentManager().beginTransaction();     
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);     
        try {
            master = path;
            CustomLog.d("master", path);
            if(type == 1){    
                signup = null;
                signup_Search = new EmpSignup_Search();
                ft.replace(CONTENT_VIEW_ID, signup_Search);    

                }else
                if(type == 2){ 
                    // Slide animations apply only to forward moves; returning to search uses just
                    // the fade.
                    ft.setCustomAnimations(R.anim.appear_from_right, R.anim.disappear_to_left);  
                    signup = new EmpSignup();
                    ft.replace(CONTENT_VIEW_ID, signup);    

                }else
                if(type == 3){
                    signup = null;
                    ft.setCustomAnimations(R.anim.appear_from_right, R.anim.disappear_to_left);  
                    finish = new EmpSignup_Finish();
                    ft.replace(CONTENT_VIEW_ID, finish);
                }
            ft.commit();

        }catch(Exception ex) {
            ex.printStackTrace();
        }    
    }

    
    public void onBackCall(){
        onBackPressed();
    }
    
    private void init(){
    }
    
    @Override
    public void onClick(View v) {
               
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {

            // From the form, back returns to the search step instead of leaving; from search or
            // finish it takes normal back handling.
            if(signup != null){
                DeteailFragment("", 1);
            }else onBackCall();
            return true;
        }
        // Only the back key is consumed; other keys get default handling.
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // signup is set only while the form step was last shown, so keybordHide is called only
        // then.
        if(signup != null){
            signup.keybordHide();
        }
        KkokjeeUtil.clearApplicationCache(this, null);
    }
}
