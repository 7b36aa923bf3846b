package com.dalleria.mvaccine.crypto;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class SimInfo
{
  public static final int STATE_NONE = 0;
  public static final int STATE_READY = 1;
  private static SimInfo instance = null;

  public static byte operatorCode;

  private static String phoneNumber = null;

  public static SimInfo getInstance()
  {
    if (instance == null) {
      instance = new SimInfo();
    }

    return instance;
  }

  public static byte getOperatorCode()
  {
    return operatorCode;
  }

  public static void load(String number, Context context)
  {
    String operatorName = ((TelephonyManager)context.getSystemService(DerCodec.decodeString(""))).getNetworkOperatorName();
    if (operatorName.indexOf(StringTable.decodeString("")) != -1) {
      operatorCode = 83;
    }
    else if ((operatorName.indexOf(DerCodec.decodeString("")) == -1) && (
      (operatorName.indexOf(StringTable.decodeString("")) != -1) || 
      (operatorName.indexOf(DerCodec.decodeString("")) == -1)))
    {
      if (operatorName.indexOf(StringTable.decodeString("")) != -1)
        operatorCode = 76;
      else
        operatorCode = 76;
    }
    else {
      operatorCode = 75;
    }
    phoneNumber = number;
    DebugLog.logMessage(DerCodec.decodeString("") + operatorCode + StringTable.decodeString("") + phoneNumber + DerCodec.decodeString(""));
  }

  public static void load(Context context)
  {
    TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(StringTable.decodeString(""));

    phoneNumber = telephonyManager.getLine1Number();
    if (phoneNumber == null) {
      phoneNumber = "00000000000";
    }
    else if (phoneNumber.equals(DerCodec.decodeString(""))) {
      phoneNumber = "00000000000";
    }
    else if (phoneNumber.equals(StringTable.decodeString(""))) {
      phoneNumber = "00000000000";
    }
    if (phoneNumber.startsWith(DerCodec.decodeString("")))
    {
      phoneNumber = phoneNumber.replace(StringTable.decodeString(""), DerCodec.decodeString(""));
    }

    String operatorName = telephonyManager.getNetworkOperatorName();
    if (operatorName.indexOf(StringTable.decodeString("")) != -1) {
      operatorCode = 83;
    }
    else if ((operatorName.indexOf(DerCodec.decodeString("")) == -1) && (
      (operatorName.indexOf(StringTable.decodeString("")) != -1) || 
      (operatorName.indexOf(DerCodec.decodeString("")) == -1)))
    {
      if (operatorName.indexOf(StringTable.decodeString("")) != -1)
        operatorCode = 76;
      else
        operatorCode = 76;
    }
    else {
      operatorCode = 75;
    }

    DebugLog.logMessage(DerCodec.decodeString("") + operatorCode + StringTable.decodeString("") + phoneNumber + DerCodec.decodeString("")+telephonyManager.getNetworkOperator()+ StringTable.decodeString("") + telephonyManager.getNetworkOperatorName() + DerCodec.decodeString(""));
  }

  public static byte defaultOperatorCode() {
    return 75;
  }

  public static String getPhoneNumber() {
    return phoneNumber;
  }

  public static int getFlag() {
    return 0;
  }
}
