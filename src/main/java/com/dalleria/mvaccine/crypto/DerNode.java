/*
 * Plain holder for one parsed DER element's header and content lengths, tag, position, size and
 * raw value bytes.
 */
package com.dalleria.mvaccine.crypto;

public final class DerNode {

   public int headerLength = 0;

   public int contentLength = 0;

   public int tag = 0;

   public int offset = 0;

   public int size = 0;

   public byte[] value = null;

   public boolean constructed = false;

   public int contextTag = 0;
}
