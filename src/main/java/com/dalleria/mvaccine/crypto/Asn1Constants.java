package com.dalleria.mvaccine.crypto;

/**
 * Encoded object identifiers of the CMS and X.500 structures. Their bytes are hidden in this build and stay
 * blank, like those of {@link EmptyArrays}.
 */
public final class Asn1Constants {
  public static final byte[] CIPHER_ALGORITHM = new byte[0];
  public static final byte[] DATA_CONTENT_TYPE = new byte[0];
  public static final byte[] DATA_TYPE = new byte[0];
  public static final byte[] DIGEST_ALGORITHM = new byte[0];
  public static final byte[] ENVELOPED_CONTENT_TYPE = new byte[0];
  public static final byte[] EXTRA_TYPE = new byte[0];
  public static final byte[] ITEM_TYPE = new byte[0];
  public static final byte[] RSA_ALGORITHM = new byte[0];
  public static final byte[] SIGNED_CONTENT_TYPE = new byte[0];
  public static final byte[] TRAILER_TYPE = new byte[0];
}
