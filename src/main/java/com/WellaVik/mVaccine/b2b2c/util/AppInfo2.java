package com.WellaVik.mVaccine.b2b2c.util;

/**
 * A banner as the banner list of the config server gives it (Global.mainBtmBanners).
 */
public final class AppInfo2 extends AppInfo {
    public AppInfo2(String appName, String description, String bannerPackage) {
        super(appName, description, bannerPackage);
    }
}
