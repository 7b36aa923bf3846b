package com.mirenia.navibar;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the screens that swap support fragments in their own container (the Root* screens
 * and their kin); each screen does its own fragment pushing and popping.
 */
public class FragmentNaviActivity extends FragmentActivity {
}
