/*
 * Holds app-wide values in one place: int result codes, millisecond time spans, update and mirror
 * URLs, and mutable static flags and strings. Other classes in this package read and set these at
 * run time. For example, UpdateDao reads the update URL and the debug flag, and SmartMedicJni
 * passes license_key to native code.
 */
package com.solrelia.smartmedic.core;

/**
 * Constants for SmartMedic
 */
public final class Constants
{
    public static final String APP_NAME = "SmartMedic";

    // Application flag
    public static boolean IS_PRELOAD = false;
    public static boolean debug = false;
    public static boolean DUALdebug = false;

    /**
     * Each RT_ and ROOTING_ pair holds the same number, so either name can be used and they
     * compare equal.
     */
    public static final int RT_EXIT_APP = 1200;
    public static final int ROOTING_EXIT_APP = 1200;

    public static final int RT_YES_OR_NO = 1210;
    public static final int ROOTING_YES_OR_NO = 1210;

    public static final int ROOTING_YES = 1220;
    public static final int RT_YES = 1220;

    public static final int SCAN_STOP = 1230;

    public static final int V_DB_FAIL = 1240;

    public static final int CK_REMOTE = 1250;

    /**
     * 24*60*60*1000 = 86,400,000, worked out in int arithmetic, which fits, then widened to long;
     * ONE_WEEK is 604,800,000.
     */
    public static final long ONE_DAY = 24 * 60 * 60 * 1000;
    public static final long ONE_WEEK = 7 * ONE_DAY;

    public static String dual_license = "";

    /**
     * These mirror URLs are instance fields, so they are read through a Constants object, while
     * the update URLs below are static and package-private, readable only from this package.
     */
    public String fallbackUrlCom = "http://dn.mirror.example/VACCINE/COM/";
    public String fallbackUrlPat = "http://dn.mirror.example/VACCINE/PAT/";
    public String fallbackUrlEng = "http://dn.mirror.example/VACCINE/ENG/";
    static String updateUrlCom = "https://download.vendor.example/VACCINE/COM/";
    static String updateUrlPat = "https://download.vendor.example/VACCINE/PAT/";
    static String updateUrlEng = "https://download.vendor.example/VACCINE/ENG/";

    public static int testDNS_join_time = 15000;
    public static boolean showDownloadProgress = false;

    public static final int EMPTY_VIRUS = 1000;
    public static final int EXIST_VIRUS_CASE1 = 1010;
    public static final int EXIST_VIRUS_CASE2 = 1100;

    public static String UPDATE_SERVER = "tag";
    public static String UPDATE_PATH = "tag";
    public static String license_key = "";
    public static String product_version = "";
    public static String site_id = "";

    public static String emptyText = "";

    public static boolean runtimeFlag = false;
    public static boolean stateFlag = false;
    public static boolean modeFlag = false;
    public static boolean statusFlag = false;
    public static boolean checkFlag = false;
    public static boolean serviceFlag = false;
    public static boolean configFlag = false;
}
