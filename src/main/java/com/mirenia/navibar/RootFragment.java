package com.mirenia.navibar;

import android.support.v4.app.Fragment;

/** Base of the fragments that a FragmentNaviActivity or a tab host shows. */
public class RootFragment extends Fragment {
}
