package com.dalleria.mvaccine.crypto;

import java.io.File;
import java.util.Vector;

/**
 * The certificate folders under the NPKI user directories: one folder a certificate, holding signCert.der
 * beside its key file.
 */
public final class TempFileCleaner {

    static final String[] USER_DIRS = { NpkiPaths.SIGNKOREA_USER_DIR, NpkiPaths.YESSIGN_USER_DIR,
            NpkiPaths.CROSSCERT_USER_DIR, NpkiPaths.TRADESIGN_USER_DIR, NpkiPaths.KICA_USER_DIR,
            NpkiPaths.NCASIGN_USER_DIR };

    static final String CERT_FILE = "signCert.der";

    // Removes the folders left without a certificate (an interrupted store) before a new one is written
    public static void clean() {
        for (String userDir : USER_DIRS) {
            File[] dirs = new File(userDir).listFiles();
            for (int i = 0; dirs != null && i < dirs.length; i++) {
                if (dirs[i].isDirectory() && !new File(dirs[i], CERT_FILE).exists()) {
                    FileCrypto.deleteDirectory(dirs[i].getPath() + File.separator);
                }
            }
        }
    }

    // The certificates stored on the device, each with the path of its folder
    public static Vector collectCertificates(KSHsmNet net) {
        Vector certificates = new Vector();
        for (String userDir : USER_DIRS) {
            File[] dirs = new File(userDir).listFiles();
            for (int i = 0; dirs != null && i < dirs.length; i++) {
                File cert = new File(dirs[i], CERT_FILE);
                if (!cert.isFile()) {
                    continue;
                }
                try {
                    certificates.addElement(new TimestampToken(FileUtil.readFile(cert.getPath()), dirs[i].getPath()));
                } catch (CryptoException e) {
                    DebugLog.logMessage(e.toString());
                }
            }
        }
        return certificates;
    }
}
