/*
 * Checks that files in the app's files directory are unaltered by hashing them and verifying an
 * RSA signature for each hash. Both verifyIntegrity overloads build parallel arrays of target and
 * signature paths, picking a web-access or plain set by flag. They first compare a whole-file hash
 * of one file against an expected hex string, then run computeHashes to fill hashes with sampled
 * digests of the targets. They then read each matching signature file, hex-decode it and pass it
 * to verifySignature. verifySignature tries a built-in key first and falls back to a key file,
 * returning 0 only on success.
 */
package com.solrelia.smartmedic;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.dalleria.mvaccine.crypto.HexCodec;
import com.dalleria.mvaccine.crypto.CryptoException;
import com.dalleria.mvaccine.crypto.KeyErrorStrings;
import com.dalleria.mvaccine.crypto.LicenseInfo;
import com.dalleria.mvaccine.crypto.PaddedRsaCipher;
import com.dalleria.mvaccine.crypto.SocketConnection;
import com.solrelia.smartmedic.core.Constants;
import com.solrelia.smartmedic.core.Util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

public final class CheckIntegrity {
    /**
     * Null until computeHashes runs; afterwards hashes[i] is the sampled digest of paths[i], in
     * the same order and length.
     */
    String[] hashes;
    /**
     * Set only by the constructor, which stores the array as passed; computeHashes reads it to
     * size and fill hashes.
     */
    String[] paths;

    /**
     * Single-target variant; returns true only when the self-hash matches and every target's
     * signature verifies, and false on the first failure.
     */
    public static boolean verifyIntegrity(Context context, boolean bWebAccess) {
        String basePath = context.getFilesDir().getAbsolutePath() + "";
        if (Build.CPU_ABI.contains(SocketConnection.decode(""))) {
            KeyErrorStrings.lookup("");
        }
        // Each array holds one entry, and index i of a signature array must pair with index i of
        // the matching target array, because the loop reads both with the same counter.
        String[] webTargetPaths = {basePath + SocketConnection.decode("")};
        String[] webSignaturePaths = {basePath + KeyErrorStrings.lookup("")};
        String[] targetPaths = {basePath + SocketConnection.decode("")};
        String[] signaturePaths = {basePath + KeyErrorStrings.lookup("")};

        // The same bWebAccess flag later picks the signature array, so the target and signature
        // sets always come from the same group.
        CheckIntegrity checkIntegrity = bWebAccess ? new CheckIntegrity(webTargetPaths) :
                new CheckIntegrity(targetPaths);
        // hashFile returns "" for an unreadable file; the result is compared case-insensitively,
        // and a mismatch returns false before any per-target work.
        String ownHashStr = checkIntegrity.hashFile(basePath + SocketConnection.decode(""));
        if (!ownHashStr.equalsIgnoreCase(KeyErrorStrings.lookup(""))) {
            if (Constants.debug) {
                Log.d(SocketConnection.decode(""), KeyErrorStrings.lookup("") + checkIntegrity.hashFile(basePath + SocketConnection.decode("")));
            }
            return false;
        }
        if (Constants.debug) {
            Log.d(KeyErrorStrings.lookup(""), SocketConnection.decode(""));
        }
        // Must run before the loop because hashes is null until here; its return value is always
        // true and is ignored.
        checkIntegrity.computeHashes();
        if (Constants.debug) {
            Log.d(KeyErrorStrings.lookup(""), SocketConnection.decode(""));
        }
        int i = 0;
        while (i < checkIntegrity.hashes.length) {
            if (Constants.debug) {
                if (bWebAccess) {
                    Log.d(KeyErrorStrings.lookup(""), SocketConnection.decode("") + webSignaturePaths[i]);
                } else {
                    Log.d(KeyErrorStrings.lookup(""), SocketConnection.decode("") + signaturePaths[i]);
                }
            }
            byte[] signature;

            if (bWebAccess) {
                signature = checkIntegrity.readFileBytes(webSignaturePaths[i]);
            } else {
                signature = checkIntegrity.readFileBytes(signaturePaths[i]);
            }

            if (Constants.debug) {
                Log.d(KeyErrorStrings.lookup(""), SocketConnection.decode("") + signature);
            }
            // readFileBytes returns null for a missing or unopenable signature file, which fails
            // the whole check at once.
            if (signature == null) {
                return false;
            }
            // The signature file holds hex text that HexCodec.fromHex turns into raw bytes;
            // verifySignature copies its first 256 bytes, and any nonzero result counts as
            // failure.
            if (checkIntegrity.verifySignature(checkIntegrity.hashes[i], HexCodec.fromHex(signature), context) != 0) {
                if (Constants.debug) {
                    Log.d(KeyErrorStrings.lookup(""), SocketConnection.decode("") + signature);

                    StringBuilder sb6 = new StringBuilder(0);
                    sb6.insert(0, SocketConnection.decode(""));
                    sb6.append(i);
                    sb6.append(KeyErrorStrings.lookup(""));
                    sb6.append(checkIntegrity.hashes[i]);
                    Log.d(KeyErrorStrings.lookup(""), sb6.toString());
                }
                return false;
            }
            if (Constants.debug) {
                Log.d(SocketConnection.decode(""), KeyErrorStrings.lookup("") + signature);

                StringBuilder sb7 = new StringBuilder(0);
                sb7.insert(0, KeyErrorStrings.lookup(""));
                sb7.append(i);
                sb7.append(SocketConnection.decode(""));
                sb7.append(checkIntegrity.hashes[i]);
                Log.d(SocketConnection.decode(""), sb7.toString());
            }
            i++;
        }
        return true;
    }

    /**
     * Two-target variant: entry 0 of each array comes from fixed names, and entry 1 also embeds
     * upString. One exception is the web signature path, which embeds abiName instead.
     */
    static boolean verifyIntegrity(Context context, String upString, boolean bWebAccess) {
        String basePath = context.getFilesDir().getAbsolutePath() + "";
        // Stays "" unless the CPU ABI contains the looked-up substring. Only the second web
        // signature path uses it, so that file can differ by ABI while its target path does not.
        String abiName = "";
        if (Build.CPU_ABI.contains(KeyErrorStrings.lookup(""))) {
            abiName = SocketConnection.decode("");
        }
        String[] webTargetPaths = {basePath + KeyErrorStrings.lookup(""),
                basePath + SocketConnection.decode("") + upString + KeyErrorStrings.lookup("")};
        String[] webSignaturePaths = {basePath + SocketConnection.decode(""),
                basePath + KeyErrorStrings.lookup("") + abiName + SocketConnection.decode("")};
        String[] targetPaths = {basePath + KeyErrorStrings.lookup(""),
                basePath + SocketConnection.decode("") + upString + KeyErrorStrings.lookup("")};
        String[] signaturePaths = {basePath + SocketConnection.decode(""),
                basePath + KeyErrorStrings.lookup("") + upString + SocketConnection.decode("")};

        CheckIntegrity checkIntegrity = bWebAccess ? new CheckIntegrity(webTargetPaths) :
                new CheckIntegrity(targetPaths);

        // Same self-hash gate as the single-target variant; the check stops here on mismatch.
        String ownHashStr = checkIntegrity.hashFile(basePath + KeyErrorStrings.lookup(""));
        if (!ownHashStr.equalsIgnoreCase(SocketConnection.decode(""))) {
            if (Constants.debug) {
                Log.d(KeyErrorStrings.lookup(""), SocketConnection.decode("") + checkIntegrity.hashFile(basePath + KeyErrorStrings.lookup("")));
            }
            return false;
        }
        if (Constants.debug) {
            Log.d(SocketConnection.decode(""), KeyErrorStrings.lookup(""));
        }
        checkIntegrity.computeHashes();
        if (Constants.debug) {
            Log.d(SocketConnection.decode(""), KeyErrorStrings.lookup(""));
        }
        int i = 0;
        // Runs twice here, since every path array has two entries, and the loop returns true only
        // after both signatures verify.
        while (i < checkIntegrity.hashes.length) {
            if (Constants.debug) {
                if (bWebAccess) {
                    Log.d(SocketConnection.decode(""), KeyErrorStrings.lookup("") + webSignaturePaths[i]);
                } else {
                    Log.d(SocketConnection.decode(""), KeyErrorStrings.lookup("") + signaturePaths[i]);
                }
            }
            byte[] signature;

            if (bWebAccess) {
                signature = checkIntegrity.readFileBytes(webSignaturePaths[i]);
            } else {
                signature = checkIntegrity.readFileBytes(signaturePaths[i]);
            }

            if (Constants.debug) {
                Log.d(SocketConnection.decode(""), KeyErrorStrings.lookup("") + signature);
            }
            if (signature == null) {
                return false;
            }
            // Verifies the sampled digest of target i against signature i; the first mismatch ends
            // the check.
            if (checkIntegrity.verifySignature(checkIntegrity.hashes[i], HexCodec.fromHex(signature), context) != 0) {
                if (Constants.debug) {
                    Log.d(SocketConnection.decode(""), KeyErrorStrings.lookup("") + signature);
                    StringBuilder sb6 = new StringBuilder(0);
                    sb6.insert(0, KeyErrorStrings.lookup(""));
                    sb6.append(i);
                    sb6.append(SocketConnection.decode(""));
                    sb6.append(checkIntegrity.hashes[i]);
                    Log.d(SocketConnection.decode(""), sb6.toString());
                }
                return false;
            }
            if (Constants.debug) {
                Log.d(KeyErrorStrings.lookup(""), SocketConnection.decode("") + signature);
                StringBuilder sb7 = new StringBuilder(0);
                sb7.insert(0, SocketConnection.decode(""));
                sb7.append(i);
                sb7.append(KeyErrorStrings.lookup(""));
                sb7.append(checkIntegrity.hashes[i]);
                Log.d(KeyErrorStrings.lookup(""), sb7.toString());
            }
            i++;
        }
        return true;
    }

    /**
     * hashes stays null until computeHashes is called.
     */
    public CheckIntegrity(String[] paths) {
        this.paths = paths;
    }

    // Small files are hashed whole; larger ones only by 40 KB chunks from the start, middle and end.
    String sampleDigest(String path) {
        new HexCodec();
        File file = new File(path);
        // A missing file or a failed open yields "" instead of an exception, and that empty string
        // is what computeHashes stores for it.
        if (!file.exists()) {
            return "";
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fis == null) {
            return "";
        }
        byte[] buf = new byte[40960];
        try {
            // The digest algorithm is the one named by the string SocketConnection.decode returns;
            // if no provider offers it, the catch below returns "".
            MessageDigest digest = MessageDigest.getInstance(SocketConnection.decode(""));
            // 122880 is exactly three 40960-byte chunks, so files up to that size are read whole
            // in buffer-sized pieces.
            if (file.length() <= 122880) {
                while (true) {
                    int numRead = fis.read(buf);
                    if (numRead == -1) {
                        break;
                    }
                    digest.update(buf, 0, numRead);
                }
            } else {
                int bReadSize = 40960;
                int read = 0;
                while (true) {
                    // read may return fewer bytes than asked, so this loop keeps reading until
                    // 40960 bytes or end of stream, shrinking each request to the bytes still
                    // missing.
                    int numRead2 = fis.read(buf, 0, bReadSize);
                    if (numRead2 == -1) {
                        break;
                    }
                    read += numRead2;
                    digest.update(buf, 0, numRead2);
                    if (read == 40960) {
                        break;
                    }
                    bReadSize = 40960 - read;
                }
                // skip is relative to the current position, which is 40960 after the first chunk.
                // For a 1,000,000-byte file, seekRelative is 500000 - 20480 = 479520, so the
                // middle chunk covers bytes 520480 to 561440.
                int seekRelative = (((int) file.length()) / 2) - 20480;
                fis.skip((long) seekRelative);
                int bReadSize2 = 40960;
                int read2 = 0;
                while (true) {
                    int numRead3 = fis.read(buf, 0, bReadSize2);
                    if (numRead3 == -1) {
                        break;
                    }
                    read2 += numRead3;
                    digest.update(buf, 0, numRead3);
                    if (read2 == 40960) {
                        break;
                    }
                    bReadSize2 = 40960 - read2;
                }
                // Continuing the 1,000,000-byte example: 1000000 - (479520 + 40960) - 81920 =
                // 397600, moving from 561440 to 959040. The last chunk is then exactly the final
                // 40960 bytes.
                fis.skip((long) ((int) ((file.length() - ((long) (seekRelative + 40960))) - 81920)));
                int bReadSize3 = 40960;
                int read3 = 0;
                while (true) {
                    int numRead4 = fis.read(buf, 0, bReadSize3);
                    if (numRead4 == -1) {
                        break;
                    }
                    read3 += numRead4;
                    digest.update(buf, 0, numRead4);
                    if (read3 == 40960) {
                        break;
                    }
                    bReadSize3 = 40960 - read3;
                }
            }
            // Returned as lowercase hex, which is the form computeHashes stores and
            // verifySignature signs over.
            return HexCodec.toLowerHex(digest.digest());
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        } finally {
            // Runs on every exit from the try, including the error returns, so the stream is
            // closed.
            Util.closeQuietly(fis);
        }
    }

    /**
     * Returns null only when the file is missing or cannot be opened. Otherwise it returns a
     * buffer sized to the file length, filled by one read call, and still returns it if that read
     * throws.
     */
    byte[] readFileBytes(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fis == null) {
            return null;
        }
        // The length is cast to int, so the buffer size assumes the file fits in an int.
        int length = (int) file.length();
        byte[] buf = new byte[length];
        try {
            fis.read(buf, 0, length);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CompressionUtil.closeQuietly(fis);
        }
        return buf;
    }

    /**
     * Returns 0 when the signature verifies and nonzero otherwise; callers treat any nonzero value
     * as failure.
     */
    int verifySignature(String hash, byte[] signature, Context context) {
        StringBuilder builder = new StringBuilder();
        String absolutePath = context.getFilesDir().getAbsolutePath();
        int result = 0;
        String basePath = builder.insert(0, absolutePath).append("").toString();
        String keyPath = basePath + KeyErrorStrings.lookup("");
        // legacySignature always takes the first 256 bytes. rsaSignature is filled only when the
        // signature is exactly 512 bytes and otherwise stays all zero.
        byte[] legacySignature = new byte[256];
        byte[] rsaSignature = new byte[256];
        System.arraycopy(signature, 0, legacySignature, 0, 256);
        if (signature.length == 512) {
            System.arraycopy(signature, 256, rsaSignature, 0, 256);
        }
        try {
            // The built-in key is tried only for a 512-byte signature on API level 24 or above;
            // otherwise result becomes -1 so the key-file fallback runs.
            if (signature.length == 512 && Build.VERSION.SDK_INT >= 24) {
                // Modulus and exponent are parsed as base-16 strings to build the public key.
                BigInteger modulus = new BigInteger(SocketConnection.decode(""), 16);
                BigInteger exponent = new BigInteger(KeyErrorStrings.lookup(""), 16);
                RSAPublicKeySpec spec = new RSAPublicKeySpec(modulus, exponent);
                RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance(SocketConnection.decode(""))
                        .generatePublic(spec);
                Signature verifier = Signature.getInstance(KeyErrorStrings.lookup(""));
                verifier.initVerify(key);
                // The signed message is the bytes of the hex hash string in the default charset,
                // not the raw digest bytes.
                verifier.update(hash.getBytes());
                if (!verifier.verify(rsaSignature)) {
                    result = -1;
                }
            } else {
                result = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        }
        // Fall back to the key stored in the files directory and the first half of the signature.
        if (result != 0) {
            // The key file lives at keyPath in the files directory; if it cannot be opened, the
            // method returns the current -1.
            File file = new File(keyPath);
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return result;
            }
            DataInputStream input = new DataInputStream(fis);
            // The buffer matches the file length; readFully errors are printed and parsing
            // continues with whatever was read.
            byte[] keyBytes = new byte[(int) file.length()];
            try {
                input.readFully(keyBytes);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            LicenseInfo keyInfo;
            try {
                // A key that LicenseInfo cannot parse ends the method with -1.
                keyInfo = new LicenseInfo(keyBytes);
            } catch (CryptoException e) {
                e.printStackTrace();
                return result;
            }
            try {
                // PaddedRsaCipher's return value becomes the result; if it throws, result keeps
                // its earlier nonzero value.
                result = new PaddedRsaCipher().verifyPublic(keyInfo.newParser(), legacySignature, hash.getBytes());
            } catch (CryptoException e) {
                e.printStackTrace();
            }
        }
        new HexCodec();
        return result;
    }

    /**
     * Allocates hashes to match paths and fills each entry with sampleDigest, so unreadable files
     * get "". It always returns true.
     */
    boolean computeHashes() {
        this.hashes = new String[this.paths.length];
        int i = 0;
        while (true) {
            String[] paths = this.paths;
            if (i >= paths.length) {
                return true;
            }
            this.hashes[i] = new String(sampleDigest(paths[i]));
            i++;
        }
    }

    /**
     * Unlike sampleDigest, this hashes the entire file whatever its size. It returns "" when the
     * file cannot be read or the algorithm is unavailable, and lowercase hex otherwise.
     */
    String hashFile(String path) {
        byte[] bytes = readFileBytes(path);
        if (bytes == null) {
            return "";
        }
        byte[] hash;
        try {
            MessageDigest digest = MessageDigest.getInstance(SocketConnection.decode(""));
            digest.update(bytes);
            hash = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            hash = null;
        }
        if (hash == null) {
            return "";
        }
        return HexCodec.toLowerHex(hash);
    }
}
