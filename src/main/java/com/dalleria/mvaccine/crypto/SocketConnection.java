/*
 * Wraps a TCP socket in data streams for CertSyncTask and other callers. One constructor connects
 * to a single endpoint, and the other tries a primary endpoint, then a fallback, and sets a read
 * timeout. Packets use the same three-byte header (type, big-endian length) in readPacket and
 * sendPacket, and writeRaw and readFully move unframed bytes. I/O failures are mostly rethrown as
 * KSException.
 */
package com.dalleria.mvaccine.crypto;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

public final class SocketConnection
   {
    protected Socket          socket = null; 
    protected DataOutputStream   output = null; 
    protected DataInputStream  input = null;
    /**
     * Set to true when the primary connection succeeds, and the fallback is tried only while it is
     * still false.
     */
    private boolean usedFallback = false;

    /**
     * A five-minute read timeout (300000 ms).
     */
    public static final int SOCKET_TIMEOUT_MS = 5*60*1000;

    /**
     * Type byte of the last packet read by readPacket.
     */
    protected byte lastType;

public SocketConnection(String host, int port)
   throws KSException
   {
    try
       { 
        InetAddress address = InetAddress.getByName(host);
        socket = new Socket(address, port);
        output = new DataOutputStream(socket.getOutputStream());
        input  = new DataInputStream(socket.getInputStream());
       }
    catch(IOException e)
       {
        throw new KSException(decode("")); 
       }
   }

public SocketConnection(String primaryHost, int primaryPort, String fallbackHost, int fallbackPort)
   throws KSException
   {
    try
       { 
        InetAddress primaryAddress = InetAddress.getByName(primaryHost);
        socket = new Socket(primaryAddress, primaryPort);
        output = new DataOutputStream(socket.getOutputStream());
        input  = new DataInputStream(socket.getInputStream());
        // The flag is set only after both streams are open, so a failure at any step sends control
        // to the fallback.
        usedFallback = true;
       }
    catch(IOException e)
       {
       }
    DebugLog.logMessageWithTag("", StringDecoder.decode("") + usedFallback);
    if (usedFallback == false)
       {
        try
           {
            InetAddress fallbackAddress = InetAddress.getByName(fallbackHost);
            DebugLog.logMessageWithTag("", decode(""));
            DebugLog.logMessageWithTag("", StringDecoder.decode("") + fallbackAddress + decode("") + fallbackPort);
            socket = new Socket(fallbackAddress, fallbackPort);
            DebugLog.logMessageWithTag("", StringDecoder.decode(""));

            output = new DataOutputStream(socket.getOutputStream());
            input  = new DataInputStream(socket.getInputStream());
           }
        catch(IOException f)
           {
            throw new KSException(decode("")); 
           }
       }
   
    try {
        // The timeout is applied to whichever socket ended up connected. A failure here is
        // printed, and the connection is kept.
        socket.setSoTimeout(SOCKET_TIMEOUT_MS);
    }
    catch (SocketException socketException)
    {
    	socketException.printStackTrace();
    }
   }

public void close()
   throws KSException
   {
    try 
       {
        if (input != null)
            input.close();
        if (output != null)
            output.close();
        if (socket!= null)
            socket.close();
       }
    catch(IOException e)
       {
        throw new KSException(StringDecoder.decode("")+e.getMessage()); 
       }
   }

 public void readFully(byte[] b) throws IOException
    {
        int remaining = b.length;
        int position = 0;
        int count;
        
        while (remaining > 0)
        {
            // read may return fewer bytes than asked, so the loop continues. At end of stream it
            // stops silently and leaves the rest of b unfilled.
            if ((count = input.read(b, position, remaining)) == -1)
                break;
            
            remaining -= count;
            position  += count;
        }
        
        return;
    }

public void readRaw(byte[] b) 
throws IOException, Exception
{
    // A single read may fill only part of b, and the count it returns is not used.
    input.read(b);
}

public byte[] readPacket() throws KSException
{
    byte[] header = new byte[3];

    try {
            input.readFully(header); //will either read all or throws an exception
        
            lastType  = header[0];
            int plength = (header[1] & 0xFF) * 256 + (header[2] & 0xFF);
            // Lengths up to 65536 bytes are allowed here, compared with 8192 in
            // CertSyncTask.readPacket.
            if (plength < 0 || plength > (1024*64)) //client package size (max 64k)
                throw new KSException(decode("")+plength);
            
            // An empty payload returns null, not an empty array.
            if (plength == 0) 
               return null;
            
            byte[] packet = new byte[plength];
            input.readFully(packet); //will either read all or throws an exception
            
            return packet;
    } catch (IOException e) {
        throw new KSException(StringDecoder.decode(""));
    }
     
}

public void sendPacket(byte[] packet, byte type) throws KSException
{        
    try {
        int    length   = packet.length; 
        byte[] messages = new byte[length + 3];
        
        messages[0] = type;
        messages[1] = (byte)(((length) >> 8) & 0xFF);
        messages[2] = (byte)((length & 0xFF));
    
        System.arraycopy(packet, 0, messages, 3, length);
        
        output.write(messages);
    } catch (IOException e) {
        throw new KSException(decode(""));
    }
}

public void writeRaw(byte[] packet) throws IOException
{        
    output.write(packet);
}

public static String decode(String scrambledString)
   {	       
    char[] unscrambledChars = new char[scrambledString.length()];
    int    loopIndex = unscrambledChars.length -1;
    
    // characters are unmasked from the end, alternating the keys 0x47 and 0x36
    while (loopIndex >= 0) 
          {
           // The key depends on the distance from the end of the string. For a three-character
           // string, index 2 uses 0x47, index 1 uses 0x36 and index 0 uses 0x47.
           unscrambledChars[loopIndex] = (char)(scrambledString.charAt(loopIndex) ^ 0x47);
           loopIndex--;
           if (loopIndex < 0)
               break;
           unscrambledChars[loopIndex] = (char)(scrambledString.charAt(loopIndex) ^ 0x36);
           loopIndex--;
          }
    
    return new String(unscrambledChars);
   }

// Hidden-string decoders: each hands back the text it is given.
public static String decodeString(String s)
   {
    return s;
   }
}
