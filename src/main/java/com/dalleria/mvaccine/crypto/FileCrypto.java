/*
 * Static helpers. deleteDirectory removes a directory's entries and then the directory itself, and
 * each processFile overload hands a file path and key blobs to a new SignatureChecker and returns
 * its result.
 */
package com.dalleria.mvaccine.crypto;

import java.io.File;
import java.io.IOException;

public final class FileCrypto {
    public static int deleteDirectory(String dirPath) {
        File dir = new File(dirPath);
        String[] children = dir.list();
        int i = 0;
        // Entries are removed with File.delete, which fails on a non-empty subdirectory. The first
        // failure returns -300 and leaves earlier deletions in place, and failing to remove the
        // directory itself returns -301.
        for (i = 0; i < children.length; i++) {
            String filePath = (new StringBuilder()).insert(0, dirPath).append("").append(children[i]).toString();
            File file = new File(filePath);
            if (!file.delete()) {
                return -300;
            }
        }
        if (!dir.delete()) {
            return -301;
        }
        return 0;
    }

    public static int processFile(String path, byte[] keyA) throws CryptoException, IOException {
        SignatureChecker sc = new SignatureChecker();
        return sc.verify(path, keyA);
    }

    public static int processFile(String path, byte[] blobA, byte[] blobB) throws CryptoException, IOException {
        SignatureChecker sc = new SignatureChecker();
        // Both blobs are logged through DebugLog before verification.
        DebugLog.logBytes(RsaPublicKey.text(""), blobA);
        DebugLog.logBytes(DatePrefix.text(""), blobB);
        return sc.verifyAndStore(path, blobA, blobB);
    }
}
