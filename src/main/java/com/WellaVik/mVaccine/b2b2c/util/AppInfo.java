package com.WellaVik.mVaccine.b2b2c.util;

/**
 * A banner of the about screen (app name, description, and the link of the advertised app),
 * and a hidden-string decoder that hands back the text it is given.
 */
public class AppInfo {
    private final String appName;
    private final String description;
    private final String bannerPackage;

    public AppInfo(String appName, String description, String bannerPackage) {
        this.appName = appName;
        this.description = description;
        this.bannerPackage = bannerPackage;
    }

    public String getAppName() {
        return appName;
    }

    public String getDescription() {
        return description;
    }

    public String getBannerPackage() {
        return bannerPackage;
    }

    public static String decodeString(String text) {
        return text;
    }
}
