/*
 * Stands in for Robolectric's own TabHost and TabSpec shadows, fakes that never select the first tab added
 * (so the tab-change listener is never told) nor give the tab an indicator: with these (which override
 * nothing) the screens' TabHosts run Android's own code. Registered in robolectric.properties.
 */
package com.mirenia.payat.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
