/*
 * Hosts the product-editing screen. onCreate builds a white full-screen container, and
 * DeteailFragment places a MainProductEdit fragment, created with ACTIVITY_TYPE, into that
 * container by its id. The Back key and onBackCall both lead to onBackPressed, and each resume
 * runs the rooting check.
 */
package com.mirenia.payat.setting;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mirenia.main.MainProductEdit;
import com.mirenia.navibar.FragmentNaviActivity;
import com.mirenia.util.VaccineUtil;

public class ProductEdit extends FragmentNaviActivity {
    public static final int ACTIVITY_TYPE = 5;
    public static final int NOMAL = 0;
    public static final int NEXT = 1;
    private FragmentTransaction ft;
    MainProductEdit mainProductEdit = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The container has no layout resource, so its id is set in code; DeteailFragment must
        // replace into this same id.
        RelativeLayout layout = new RelativeLayout(this);
        layout.setId(10101016);
        layout.setBackgroundResource(android.R.color.white);
        // commit() only schedules the transaction, so the container set as content view on the
        // next line is in place when the fragment is added.
        DeteailFragment("", NOMAL);
        setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        init();
    }

    /**
     * 루팅 디바이스 체크
     */
    @Override
    protected void onResume() {
        super.onResume();
        VaccineUtil.rootingCheck(ProductEdit.this);
    }

    public void DeteailFragment(String account, int backegroundColorResId) {
        ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        try {

            // Only NOMAL (0) adds the fragment; any other value commits an empty transaction and
            // leaves the container as it is.
            if (backegroundColorResId == NOMAL) {
                mainProductEdit = new MainProductEdit(ACTIVITY_TYPE);
                ft.replace(10101016, mainProductEdit);
            }
            ft.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
    }

    public void onBackCall() {
        onBackPressed();
    }

    /**
     * Back goes through onBackCall; other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackCall();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
