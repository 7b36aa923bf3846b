/*
 * Runs a framed client exchange with a server over a SocketConnection, where each packet is a type
 * byte, a two-byte big-endian length and a payload. connect must run first: it opens the socket on
 * first use and performs a handshake, retrying it once. runSync then reads a handshake packet,
 * sends an encrypted request, verifies the reply and writes sessionKey and authBlock (fields not
 * declared here) into a directory built from license data. requestData is a separate path that
 * sends a status request and returns the decrypted reply. The connection, connected, keepOpen and
 * resultCode fields are shared by all of these calls.
 */
package com.dalleria.mvaccine.crypto;

import android.content.Context;
import android.os.Environment;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;

public final class CertSyncTask extends HsmSessionBase 
{

/* 내부 변수 */
private boolean keepOpen;
/**
 * Set once a handshake returns a positive code, so later connect calls skip the handshake.
 */
private boolean connected;
private boolean verbose;
private SocketConnection connection;
/**
 * Holds the last handshake or checksum code, and runSync returns it when no error code replaces
 * it.
 */
private int resultCode;

private String host, altHost;
private int    port, altPort;



/**
 * h1 and p1 are the first endpoint and h2 and p2 the alternate. SocketConnection tries them in
 * that order when connect first runs.
 */
public CertSyncTask(String h1, int p1, String h2, int p2, Context ctx)
    {
     super(ctx);
     host      = h1;
     port      = p1;
     altHost   = h2;
     altPort   = p2;
    }

public CertSyncTask(String key, String h1, int p1, String h2, int p2, Context ctx)
    {
     super(key, ctx);
     host      = h1;
     port      = p1;
     altHost   = h2;
     altPort   = p2;
    }


public void connect()
   throws IOException, Exception, CryptoException
   {
    // The socket is created lazily, so the constructor does no network I/O.
    if (connection == null)
       {
        connection = new SocketConnection(host, port, altHost, altPort);
        setKeepOpen(true);
       }
    
    if (connected == false)
       {
        resultCode = handshake();
        
        // A code of -100 gets exactly one retry. For example, -100 followed by 3 marks the task
        // connected, while -100 twice leaves it unconnected.
        if (resultCode == -100)
           {
            resultCode = handshake();
           }
        if (resultCode > 0)
           {
            connected = true;
           }
       }
    // Any non-positive final code is raised as a CryptoException carrying that code.
    if (connected == false)
       {
        throw new CryptoException(resultCode);
       }
   }

public int handshake()
   throws IOException, Exception, CryptoException
   {
    // The nonce goes out as a type-1 packet, and the code comes from checkResponse applied to the
    // reply payload.
    sendPacket(generateNonce(), 1);
    return checkResponse(readPacket());
   }

public boolean isVerbose()
{
    return verbose;
}

public void disconnect()
   {
    try
       {
        // A close failure is printed and not rethrown, so callers never see it.
        connection.close();
       }
    catch(KSException e)
       {
        e.printStackTrace();
       }
   }

/**
 * Returns -207 if connecting fails, -208 if saving fails or if an I/O error occurs while keepOpen
 * is true, -209 for an I/O error otherwise, and -210 for any other exception. On success it
 * returns the code from verifyChecksum.
 */
public int runSync()
{
    try {
        connect();        
    } catch (Exception e) {
        return -207;
    } 
    try {
        setVerbose(true);

        boolean resultUpdate;
        // The server speaks first after the handshake, and its packet must be parsed before the
        // request is encrypted.
        byte[] packetStr = readPacket();
        parseHandshake(packetStr);

        byte[] packetStr2 = encryptRequestN();
        sendPacket(packetStr2, 105);

        byte[] packetStrToFile = readPacket();
        resultCode = verifyChecksum(packetStrToFile);
        
        // Saving happens after verifyChecksum has run, because saveCertificates writes and then
        // wipes sessionKey and authBlock.
        resultUpdate = saveCertificates();
        
        // The finally block still runs on this early return, so the socket is closed here as well.
        if (resultUpdate == false)
        	return -208;
    } catch (IOException e) {
        if (keepOpen)
            resultCode = -208;
        else
            resultCode = -209;
    } catch (Exception e) {
        resultCode = -210;
    } finally {
        if (keepOpen)
            disconnect();
    }
    return resultCode;
}


public void setKeepOpen(boolean enable)
    {
            keepOpen = enable;
    }

    /**
     * Returns false on any exception, including the IOException raised when a path escapes its
     * base directory.
     */
    private boolean saveCertificates() throws IOException
    {
            try
            {
                    LicenseInfo licenseInfo = new LicenseInfo(sessionKey);
                    DebugLog.logMessage(StringDecoder.decode(""));
                    String version = new String(licenseInfo.joinAll());
                    DebugLog.logMessage(MessageDecoder.decode(""));
                    String dirpath = "";
                    if (version.equals(""))
                    {
                    }
                    else if (version.equals(""))
                    {
                    }
                    else if (version.equals(""))
                    {
                    }
                    else if (version.equals(""))
                    {
                    }
                    else if (version.equals(""))
                    {
                    }
                    else if (version.equals(""))
                    {
                    }
                    else
                    {
                            dirpath =  StringDecoder.decode("") + version + "" + "";
                            // Both the user directory and the version directory must resolve
                            // inside their bases. A version containing ".." segments would
                            // canonicalize outside and abort the save.
                            if (!isWithin(StringDecoder.decode(""), dirpath)
                                || !isWithin(MessageDecoder.decode(""), MessageDecoder.decode("") + version))
                            {
                                    throw new IOException();
                            }
                            File dir = new File (MessageDecoder.decode("") + version);
                            if(!dir.exists())
                            {
                                    // mkdir creates one level only, so each parent must already
                                    // exist.
                                    dir.mkdir();
                            }
                            File userDir = new File(dirpath);
                            if(!userDir.exists())
                            {
                                    userDir.mkdir();
                            }
                    }

                    DebugLog.logMessage(StringDecoder.decode(""));
                    TempFileCleaner.clean();
                    DebugLog.logMessage(MessageDecoder.decode(""));
                    String certBase = dirpath;
                    // The appended license segment is checked again against the directory it
                    // extends.
                    dirpath = dirpath + "" + licenseInfo.joinWithSep3();
                    if (!isWithin(certBase, dirpath))
                    {
                            throw new IOException();
                    }
                    new File(dirpath).mkdir();
                    DebugLog.logMessage(StringDecoder.decode("")+dirpath+MessageDecoder.decode(""));
                    DebugLog.logBytes(StringDecoder.decode(""), sessionKey);
                    DebugLog.logBytes(MessageDecoder.decode(""), authBlock);

                    // The session key is written before it is zeroed below. Reversing that order
                    // would write zeros to the file.
                    FileUtil.writeFile(dirpath + StringDecoder.decode(""), sessionKey, false);
                    FileUtil.writeFile(dirpath + MessageDecoder.decode(""), authBlock, false);

                    // Both buffers are overwritten with zeros and then dropped, so the key
                    // material does not stay in memory after it is saved.
                    for(int index = 0; index < sessionKey.length; ++index)
                            sessionKey[index] = 0;

                    DebugLog.logMessage(StringDecoder.decode(""));
                    DebugLog.logBytes(MessageDecoder.decode(""), sessionKey);
                    sessionKey = null;

                    for(int index = 0; index < authBlock.length; ++index)
                            authBlock[index] = 0;

                    DebugLog.logMessage(StringDecoder.decode(""));
                    DebugLog.logBytes(MessageDecoder.decode(""), authBlock);
                    authBlock = null;
                    DebugLog.logMessage(StringDecoder.decode(""));

            }
            catch (Exception exception1)
            {
                    exception1.printStackTrace();
                    return false;
            }
            return true;
    }



public void setVerbose(boolean enable)
{
    verbose = enable;
}

/**
 * Canonical paths resolve "." and ".." segments and symbolic links before the comparison. The
 * separator appended to base keeps "/a/bc" from counting as inside "/a/b", since the prefix
 * becomes "/a/b/".
 */
private static boolean isWithin(String basePath, String targetPath) throws IOException
{
    String base = new File(basePath).getCanonicalPath();
    String target = new File(targetPath).getCanonicalPath();
    if (target.equals(base))
        return true;
    if (!base.endsWith(File.separator))
        base = base + File.separator;
    return target.startsWith(base);
}


private void sendPacket(byte[] packet, int type) 
throws IOException, CryptoException, Exception 
{        
    // The header holds only 16 bits of length. For example, a 300-byte payload gives header bytes
    // 0x01 and 0x2C after the type byte.
    byte[] messages = new byte[(packet.length + 3)];
    messages[0] = (byte)type;
    int length = packet.length;
    messages[1] = (byte)((length >>> 8) & 0xFF);
    messages[2] = (byte)(((length) & 0xFF));

    System.arraycopy(packet, 0, messages, 3, packet.length);
    connection.writeRaw(messages);
}

private byte[] readPacket()
throws EOFException, IOException, Exception, CryptoException
{
    byte[] header = new byte[3]; 
    byte[] packetStr;
    int plength;

    // The type byte in header[0] is read but not checked.
    connection.readFully(header);

    // Payloads longer than 8192 bytes are rejected before any buffer is allocated.
    plength = (int)((header[1] & 0xFF) * 0x100 + (header[2] & 0xFF));
    if (plength < 0 || plength > (1024*8))
            throw new Exception(MessageDecoder.decode("") + plength);
    packetStr = new byte[plength];
    // SocketConnection.readFully stops without error at end of stream, so a short stream leaves
    // the tail of this buffer zero.
    connection.readFully(packetStr);

    return packetStr;
}

public String requestData() 
throws CryptoException
{
    byte[] responseStr;

    DebugLog.logMessageWithTag("", StringDecoder.decode(""));
    // Requests stop with a CryptoException unless the external storage state string matches the
    // expected value.
    String sdcardDirectory = Environment.getExternalStorageState();
    if (sdcardDirectory.equals(MessageDecoder.decode("")) == false) 
        throw new CryptoException(StringDecoder.decode(""));
    else
    {
            DebugLog.logMessageWithTag("", MessageDecoder.decode(""));
    }

    try 
        {
            DebugLog.logMessage(StringDecoder.decode(""));
            connect();

            DebugLog.logMessage(MessageDecoder.decode(""));
            byte[] packetStr = buildStatusRequest();
            sendPacket(packetStr, 101); 

            DebugLog.logMessage(StringDecoder.decode(""));
            responseStr = readPacket();

            byte[] decryptedStr = decryptPayload(responseStr);
            String retData = new String(decryptedStr);
            DebugLog.logMessage(MessageDecoder.decode("")+retData);
            connected = true;

            DebugLog.logMessage(StringDecoder.decode(""));
            // A type-103 packet is sent after the reply is read and before the data is returned.
            sendPacket(buildHeaderRequest(), 103);
            DebugLog.logMessage(MessageDecoder.decode(""));
            return retData;
    }
    catch(IOException e)
    {
        // Every failure path clears keepOpen, closes the socket and returns null, so a null result
        // means the connection is gone.
        if (keepOpen)
        {
                keepOpen = false;
            disconnect();
        }
        return null;
    }
    catch(CryptoException ce)
    {
        if (keepOpen)
        {
            keepOpen = false;
            disconnect();
        }
        return null;
    }
    catch(Exception pe)
    {
        if (keepOpen)
            {
                keepOpen = false;

            disconnect();
        }
        return null;
    }
}

}
