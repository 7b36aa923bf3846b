package com.dalleria.mvaccine.crypto;

import java.io.IOException;

public final class Envelope
{
  public byte[] encodedKey = null;

  private byte[] iv = null;

  private byte[] key = null;

  public byte[] nonce = null;

  public Envelope(String path)
    throws IOException
  {
    this.encodedKey = FileUtil.readFile(path);
  }

  public Envelope(byte[] encodedKey)
    throws IOException
  {
    this.encodedKey = encodedKey;
  }

  public byte[] decrypt(byte[] encoded)
    throws CryptoException
  {
    byte[] cipherText = Base64Util.decode(encoded);
    byte[] padded = new AesCipher().decrypt(cipherText, this.key, this.iv);
    // the last byte holds the padding length
    int i = padded[(-1 + padded.length)];
    if (i > 16) throw new CryptoException(DerCodec.decodeString(""));
    byte[] plain = new byte[padded.length - i];
    System.arraycopy(padded, 0, plain, 0, padded.length - i);
    return plain;
  }

  public String encrypt(byte[] data)
    throws IOException, CryptoException
  {
    return encrypt(data, null);
  }

  public String encrypt(byte[] data, byte[] givenNonce) throws IOException, CryptoException {
    if (data == null)
      throw new CryptoException(ErrorStrings.decodeString(""));
    if ((givenNonce != null) && (givenNonce.length != 20)) {
      throw new CryptoException(DerCodec.decodeString(""));
    }
    KeyStreamGenerator generator = new KeyStreamGenerator();
    this.iv = generator.generate(16);
    this.key = generator.generate(16);

    if (givenNonce == null) {
      this.nonce = generator.generate(20);
    }
    else {
      this.nonce = new byte[givenNonce.length];
      System.arraycopy(givenNonce, 0, this.nonce, 0, givenNonce.length);
    }

    // layout: nonce(20) | key(16) | iv(16) | data
    byte[] payload = new byte[52 + data.length];
    System.arraycopy(this.nonce, 0, payload, 0, 20);
    System.arraycopy(this.key, 0, payload, 20, 16);
    System.arraycopy(this.iv, 0, payload, 36, 16);
    System.arraycopy(data, 0, payload, 52, data.length);
    return new CmsSigner().decryptToString(payload, this.encodedKey);
  }
}
