/*
 * Stands in for Robolectric's built-in TabHost (and TabSpec) shadow, which keeps each tab's indicator out
 * of the TabWidget: with these empty shadows the framework's own TabHost runs, so the tabs show in the widget
 * and a tap on one changes the tab, as on a device.
 */
package com.mirenia.payat.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class FrameworkTabHost extends ShadowViewGroup {
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
