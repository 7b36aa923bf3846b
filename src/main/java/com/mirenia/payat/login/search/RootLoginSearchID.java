/*
 * Hosts the ID-search screens as fragments inside one full-screen RelativeLayout with id 10101010.
 * DeteailFragment replaces the container's content: NOMAL puts in a new LoginSearchID, and NEXT
 * puts in a new LoginSearchIDList with custom enter and exit animations. onCreate shows the NOMAL
 * screen first. The result argument is not read, and BACK goes through onBackCall to the standard
 * back handling.
 */
package com.mirenia.payat.login.search;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.mirenia.navibar.FragmentNaviActivity;
import com.mirenia.payat.R;
import com.mirenia.util.KkokjeeUtil;

public class RootLoginSearchID extends FragmentNaviActivity {
    public static final int NOMAL = 0;
    public static final int NEXT = 1;
    private FragmentTransaction ft;
    LoginSearchID loginSearchID = null;
    LoginSearchIDList loginSearchIDList = new LoginSearchIDList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 11)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        RelativeLayout mainLayout = new RelativeLayout(this);
        // This id must match the one passed to ft.replace in DeteailFragment; changing one means
        // changing the other.
        mainLayout.setId(10101010);
        mainLayout.setBackgroundResource(android.R.color.white);
        // commit only schedules the transaction, so the layout set by setContentView on the next
        // line is in place when the transaction runs.
        DeteailFragment("", NOMAL);
        setContentView(mainLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        init();
    }

    private void init() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void DeteailFragment(String result, int num) {

        ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        try {
            // Any num other than NOMAL or NEXT commits an empty transaction and leaves the screen
            // unchanged.
            switch (num) {
                case NOMAL:
                    loginSearchID = new LoginSearchID();
                    ft.replace(10101010, loginSearchID);

                    break;
                case NEXT:
                    // Custom animations are set only on the NEXT path; NOMAL relies on the fade
                    // transition alone.
                    ft.setCustomAnimations(R.anim.appear_from_right,R.anim.disappear_to_left);
                    loginSearchIDList = new LoginSearchIDList();
                    ft.replace(10101010, loginSearchIDList);
                    break;
            }
            ft.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onBackCall() {
        onBackPressed();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: // 뒤로(BACK)버튼을 클릭했을 때 작업
                onBackCall();
                return true;
        }
        // BACK goes back; other keys go to the default handling.
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        KkokjeeUtil.clearApplicationCache(this, null);

    }
}
