package com.quarira.transkey;

import android.app.Activity;

/**
 * Target component of the Intent that carries a keypad's mTK_* options. The inline, dialog and
 * popover keypads read the options from that Intent; nothing starts this activity.
 */
public class TransKeyActivity extends Activity {
}
