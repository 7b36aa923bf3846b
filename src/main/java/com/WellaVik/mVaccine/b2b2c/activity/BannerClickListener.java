/*
 * Opens the banner's link with ACTION_VIEW through ActivityLauncher, so no transition animation
 * plays; the text from getBannerPackage is parsed as a URI as it stands.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.WellaVik.mVaccine.b2b2c.util.ActivityLauncher;
import com.WellaVik.mVaccine.b2b2c.util.AppInfo;

// opens the link of a banner of the about screen
final class BannerClickListener implements View.OnClickListener {
    final BackgroundScanActivity activity;
    final AppInfo banner;

    BannerClickListener(BackgroundScanActivity activity, AppInfo banner) {
        this.activity = activity;
        this.banner = banner;
    }

    @Override
    public void onClick(View v) {
        ActivityLauncher.start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getBannerPackage())));
    }
}
