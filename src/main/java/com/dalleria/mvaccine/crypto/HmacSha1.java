/*
 * Computes an HMAC over SHA-1. The constructor pads the key to one 64-byte block and starts an
 * inner digest over the key XOR 0x36. update feeds message bytes into that digest, and computeMac
 * finishes it and hashes the key XOR 0x5c followed by the inner result into a 20-byte MAC. Calls
 * must follow the order constructor, update as often as needed, then computeMac.
 */
package com.dalleria.mvaccine.crypto;

public final class HmacSha1 
	{
    public static final int BLOCK_SIZE = 64;
	
    /**
     * Bytes past keyLength stay zero, and that zero padding fills the block before the key is
     * XORed.
     */
    public byte[]    key       = new byte[BLOCK_SIZE]; 
    public int       keyLength;
    
    Sha1Digest digest;
    
    
public HmacSha1(byte[] keyBytes)
	   {
        int length = keyBytes.length;
           
        if (length > BLOCK_SIZE) 
           {
            keyBytes = new Sha1Digest().digest(keyBytes);
            length = keyBytes.length;
           }
        
        keyLength = length; 
        System.arraycopy(keyBytes, 0, key, 0, length); // keys longer than one block are replaced by their SHA-1 digest
        
        byte[] pad = new byte[BLOCK_SIZE];
        int loopIndex = 0;
        
        while (loopIndex < BLOCK_SIZE)
            {
             pad[loopIndex] = (byte)(key[loopIndex] ^ 0x36);
             loopIndex++;
            }
           
        digest = new Sha1Digest();
        digest.update(pad, 0, 0 + pad.length);
	   }

/**
 * Finishes the inner digest started in the constructor, so one object yields one MAC.
 */
public byte[] computeMac()
   {
    byte[] resultBuf1 = new byte[20];
    digest.finish(resultBuf1, 0);

    byte[] pad = new byte[BLOCK_SIZE];
    int loopIndex = 0;
    
    while (loopIndex < BLOCK_SIZE)
          {
           pad[loopIndex] = (byte)(key[loopIndex] ^ 0x5c);
           loopIndex++;
          }
    Sha1Digest digest2 = new Sha1Digest();
    digest2.update(pad, 0, 0 + pad.length); 
    
    digest2.update(resultBuf1, 0, resultBuf1.length);
    byte[] resultBuf2 = new byte[20];
    digest2.finish(resultBuf2, 0);
    
    return resultBuf2;
   }

public void update(byte[] message)
   {
    digest.update(message, 0, message.length);
   }

 
	}
