/*
 * Hosts the merchant sign-up flow as fragments in a full-screen layout with id 10101010. NOMAL
 * shows merchantSign on creation, and FINISH replaces it with merchantFinish using custom
 * animations. Back, from the key or from onBackCall, finishes this activity and starts Login with
 * CLEAR_TOP and SINGLE_TOP, so a Login already in the task is brought forward instead of a new one
 * being stacked. The code argument is not read.
 */
package com.mirenia.payat.merchant;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.mirenia.payat.R;
import com.mirenia.payat.login.Login;
import com.mirenia.util.KkokjeeUtil;

public class RootMerchant extends FragmentActivity implements View.OnClickListener {
    /**
     * Here FINISH is 0 and NOMAL is 1, the reverse of RootLoginSearchID where NOMAL is 0, so these
     * numbers can't be passed between the two hosts.
     */
    public static final int FINISH = 0;
    public static final int NOMAL = 1;
    private FragmentTransaction ft;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 11)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        RelativeLayout mainLayout = new RelativeLayout(this);

        mainLayout.setBackgroundResource(android.R.color.white);

        mainLayout.setId(10101010);
        DeteailFragment("", NOMAL);
        setContentView(mainLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        setTitle();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void DeteailFragment(String code, int num) {

        ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // For a num other than NOMAL or FINISH, this Fragment is never added and an empty
        // transaction is committed.
        Fragment fragment = new Fragment();

        try {
            switch (num) {
                case NOMAL:
                    fragment = new merchantSign();
                    ft.replace(10101010, fragment);

                    break;
                case FINISH:
                    ft.setCustomAnimations(R.anim.appear_from_right,R.anim.disappear_to_left);
                    fragment = new merchantFinish();
                    ft.replace(10101010, fragment);
                    break;
            }
            ft.isEmpty();
            ft.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        // finish() only marks the activity for removal, so startActivity below still runs from
        // this context.
        finish();
        Intent intent = new Intent(this, com.mirenia.payat.login.Login.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);

    }

    private void setTitle() {
    }

    @Override
    public void onClick(View v) {
    }

    public void onBackCall() {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        KkokjeeUtil.clearApplicationCache(this, null);
    }
}
