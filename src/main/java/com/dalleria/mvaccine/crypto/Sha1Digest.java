package com.dalleria.mvaccine.crypto;

public final class Sha1Digest
{
  private int h0;
  private int h1;
  private int h2;
  private int h3;
  private int h4;
  private int[] schedule = new int[80];
  private int wordCount;
  private byte[] buffer = new byte[4];
  private int bufferOffset = 0;
  private long byteCount;

  private void writeInt(int value, byte[] out, int offset)
  {
    out[offset] = (byte)(value >>> 24);
    out[(offset + 1)] = (byte)(value >>> 16);
    out[(offset + 2)] = (byte)(value >>> 8);
    out[(offset + 3)] = (byte)value;
  }

  public void reset()
  {
    this.byteCount = 0L;
    this.bufferOffset = 0;
    for (int i = 0; i < this.buffer.length; i++)
      this.buffer[i] = 0;
    this.h0 = 1732584193;
    this.h1 = -271733879;
    this.h2 = -1732584194;
    this.h3 = 271733878;
    this.h4 = -1009589776;

    this.wordCount = 0;
    for (int j = 0; j != this.schedule.length; j++)
      this.schedule[j] = 0;
  }

  public void digestInto(byte[] out, byte[] input)
  {
    update(input, 0, input.length);
    finish(out, 0);
  }

  public Sha1Digest()
  {
    reset();
  }

  protected void processWord(byte[] in, int offset)
  {
    this.schedule[(this.wordCount++)] = ((in[offset] << 24 & 0xFF000000) | (in[(offset + 1)] << 16 & 0xFF0000) | (in[(offset + 2)] << 8 & 0xFF00) | in[(offset + 3)] & 0xFF);
    if (this.wordCount == 16)
      processBlock();
  }

  protected void processLength(long bitLength)
  {
    if (this.wordCount > 14)
      processBlock();

    this.schedule[14] = (int)(bitLength >>> 32);
    this.schedule[15] = (int)(0xFFFFFFFF & bitLength);
  }

  public void pad() {
    long bitLength = this.byteCount << 3;

    update((byte)-128);
    while (this.bufferOffset != 0) {
      update((byte)0);
    }
    processLength(bitLength);

    processBlock();
  }

  private int choose(int x, int y, int z)
  {
    return z ^ x & (y ^ z);
  }

  private int majority(int x, int y, int z)
  {
    return (x & y | x & z | y & z);
  }

  private int parity(int x, int y, int z)
  {
    return x ^ y ^ z;
  }

  protected void processBlock()
  {
    int i;
    for (i = 16; i <= 79; i++) {
      this.schedule[i] = rotate(this.schedule[(i - 3)] ^ this.schedule[(i - 8)] ^ this.schedule[(i - 14)] ^ this.schedule[(i - 16)], 1);
    }

    int a = this.h0;
    int b = this.h1;
    int c = this.h2;
    int d = this.h3;
    int e = this.h4;

    for (i = 0; i <= 19; i++) {
      int temp = rotate(a, 5) + choose(b, c, d) + e + 1518500249 + this.schedule[i];

      int rotated = rotate(b, 30);

      e = d;
      d = c;
      c = rotated;
      b = a;
      a = temp;
    }

    for (i = 20; i <= 39; i++) {
      int temp = rotate(a, 5) + parity(b, c, d) + e + 1859775393 + this.schedule[i];

      int rotated = rotate(b, 30);

      e = d;
      d = c;
      c = rotated;
      b = a;
      a = temp;
    }

    for (i = 40; i <= 59; i++) {
      int temp = rotate(a, 5) + majority(b, c, d) + e + -1894007588 + this.schedule[i];

      int rotated = rotate(b, 30);

      e = d;
      d = c;
      c = rotated;
      b = a;
      a = temp;
    }

    for (i = 60; i <= 79; i++) {
      int temp = rotate(a, 5) + parity(b, c, d) + e + -899497514 + this.schedule[i];

      int rotated = rotate(b, 30);

      e = d;
      d = c;
      c = rotated;
      b = a;
      a = temp;
    }

    this.h0 += a;
    this.h1 += b;
    this.h2 += c;
    this.h3 += d;
    this.h4 += e;

    this.wordCount = 0;
    for (i = 0; i != this.schedule.length; i++)
      this.schedule[i] = 0;
  }

  private int rotate(int value, int shift)
  {
    return value << shift | value >>> 32 - shift;
  }

  public void update(byte b)
  {
    this.buffer[(this.bufferOffset++)] = b;

    if (this.bufferOffset == this.buffer.length) {
      processWord(this.buffer, 0);
      this.bufferOffset = 0;
    }

    this.byteCount += 1L;
  }

  public void update(byte[] in, int offset, int length)
  {
    while ((this.bufferOffset != 0) && (length > 0)) {
      update(in[offset]);
      offset++;
      length--;
    }

    while (length > this.buffer.length) {
      processWord(in, offset);

      offset += this.buffer.length;
      length -= this.buffer.length;
      this.byteCount += this.buffer.length;
    }

    while (length > 0) {
      update(in[offset]);
      offset++;
      length--;
    }
  }

  public int finish(byte[] out, int offset)
  {
    pad();

    writeInt(this.h0, out, offset);
    writeInt(this.h1, out, offset + 4);
    writeInt(this.h2, out, offset + 8);
    writeInt(this.h3, out, offset + 12);
    writeInt(this.h4, out, offset + 16);

    reset();

    return 20;
  }

  public byte[] digest(byte[] input)
  {
    byte[] result = new byte[20];
    update(input, 0, input.length);

    finish(result, 0);

    return result;
  }
}
