/*
 * Holds fixed storage paths for each certificate authority directory under /sdcard/NPKI: absolute
 * directories, their USER subdirectories and relative forms, along with the authority names used
 * in those paths.
 */
package com.dalleria.mvaccine.crypto;

public interface NpkiPaths
{
    public static final String
    
    SIGNKOREA_NAME = "SignKorea",
    YESSIGN_NAME = "yessign",
    SIGNKOREA_REL_DIR = "NPKI/SignKorea",
    USER_DIR_NAME = "USER",
    CROSSCERT_NAME = "CrossCert",
    SIGNKOREA_USER_DIR = "/sdcard/NPKI/SignKorea/USER",
    NPKI_DIR = "/sdcard/NPKI",
    EMPTY_1 = "",
    EMPTY_2 = "",
    yessign_dir = "/sdcard/NPKI/yessign",
    SIGNKOREA_DIR = "/sdcard/NPKI/SignKorea",
    TRADESIGN_USER_DIR = "/sdcard/NPKI/TradeSign/USER",
    TRADESIGN_NAME = "TradeSign",
    TRADESIGN_DIR = "/sdcard/NPKI/TradeSign",
    YESSIGN_USER_DIR = "/sdcard/NPKI/yessign/USER",
    CROSSCERT_USER_DIR = "/sdcard/NPKI/CrossCert/USER",
    TRADESIGN_REL_DIR = "NPKI/TradeSign",
    CROSSCERT_DIR = "/sdcard/NPKI/CrossCert",
    EMPTY_3 = "",
    KICA_DIR = "/sdcard/NPKI/KICA",
    KICA_NAME = "KICA",
    EMPTY_4 = "",
    EMPTY_5 = "",
    YESSIGN_REL_DIR = "NPKI/yessign",
    KICA_USER_DIR = "/sdcard/NPKI/KICA/USER",
    NCASIGN_USER_DIR = "/sdcard/NPKI/NCASign/USER",
    EMPTY_6 = "",
    CROSSCERT_REL_DIR = "NPKI/CrossCert",
    KISA_NAME = "KISA",
    KISA_DIR = "/sdcard/NPKI/KISA";
}
