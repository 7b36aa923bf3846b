package com.dalleria.mvaccine.crypto;

public final class EmptyArrays
{
  public static final byte[] EMPTY_1 = new byte[0];
  public static final byte[] EMPTY_2 = new byte[0];
  public static final byte[] EMPTY_3 = new byte[0];
  public static final byte[] EMPTY_4 = new byte[0];
  public static final byte[] EMPTY_5 = new byte[0];
  public static final byte[] EMPTY_6 = new byte[0];
  public static final byte[] EMPTY_7 = new byte[0];
  public static final byte[] EMPTY_8 = new byte[0];
  public static final byte[] EMPTY_9 = new byte[0];
  public static final byte[] EMPTY_10 = new byte[0];
  public static final byte[] EMPTY_11 = new byte[0];
  public static final byte[] EMPTY_12 = new byte[0];
  public static final byte[] EMPTY_13 = new byte[0];
  public static final byte[] EMPTY_14 = new byte[0];
  public static final byte[] EMPTY_15 = new byte[0];
  public static final byte[] EMPTY_16 = new byte[0];
  public static final byte[] EMPTY_17 = new byte[0];
  public static final byte[] EMPTY_18 = new byte[0];
  public static final byte[] EMPTY_19 = new byte[0];
  public static final byte[] EMPTY_20 = new byte[0];
  public static final byte[] EMPTY_21 = new byte[0];
  public static final byte[] EMPTY_22 = new byte[0];
  public static final byte[] EMPTY_23 = new byte[0];
  public static final byte[] EMPTY_24 = new byte[0];
  public static final byte[] EMPTY_25 = new byte[0];
  public static final byte[] EMPTY_26 = new byte[0];
  public static final byte[] EMPTY_27 = new byte[0];
  public static final byte[] EMPTY_28 = new byte[0];
  public static final byte[] EMPTY_29 = new byte[0];
  public static final byte[] EMPTY_30 = new byte[0];
  public static final byte[] EMPTY_31 = new byte[0];
  public static final byte[] EMPTY_32 = new byte[0];
  public static final byte[] EMPTY_33 = new byte[0];
  public static final byte[] EMPTY_34 = new byte[0];
  public static final byte[] EMPTY_35 = new byte[0];
  public static final byte[] EMPTY_36 = new byte[0];
  public static final byte[] EMPTY_37 = new byte[0];
  public static final byte[] EMPTY_38 = new byte[0];
  public static final byte[] EMPTY_39 = new byte[0];
  public static final byte[] EMPTY_40 = new byte[0];
  public static final byte[] EMPTY_41 = new byte[0];
  public static final byte[] EMPTY_42 = new byte[0];
  public static final byte[] EMPTY_43 = new byte[0];
}
