/*
 * TabHost (and its TabSpec) as Android runs it, in place of Robolectric's own TabHost shadow, which keeps the tabs in
 * a list and puts no tab indicators into the TabWidget: MainTabView colours and clicks those
 * indicators. No method is replaced.
 */
package com.mirenia.payat.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {
	@Implements(TabHost.TabSpec.class)
	public static class ShadowRealTabSpec {
	}
}
