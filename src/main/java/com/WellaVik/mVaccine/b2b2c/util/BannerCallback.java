package com.WellaVik.mVaccine.b2b2c.util;

import java.util.List;

/**
 * Receives the banners of the about screen: images to show, or image files still to download.
 */
public interface BannerCallback {
    void onSetBannerImage(String bannerType, List imageList);

    void onExeBannerDownloadAsyncTask(String bannerType, String[] urlList);

    void onExeBannerDownloadAsyncTask(String bannerType, String url);
}
