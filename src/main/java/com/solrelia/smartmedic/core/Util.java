/*
 * Static helpers for an Android app: downloading files into the app's files directory, reading and
 * writing Properties files there, reformatting digit-string timestamps, reading an XOR-masked hex
 * license key to start a BDAVSDK engine, checking DNS resolution on a worker thread, and small
 * file and window utilities. Both download methods record the response status and a date-formatted
 * response header in the static fields statusCode and storedToken. Callers read these through the
 * getters after the download returns. Because the fields are shared process-wide, each download
 * overwrites the previous one's values. The license path runs updateLicenseFromServer, then
 * writeKeyFile, then readLicenseKey, then createBitdefenderSdk.
 */
package com.solrelia.smartmedic.core;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.WindowManager;

import com.bitdefender.antimalware.BDAVException;
import com.bitdefender.antimalware.BDAVSDK;
import com.dalleria.mvaccine.crypto.ub;
import com.dalleria.mvaccine.crypto.w;
import com.solrelia.smartmedic.CheckIntegrity;
import com.solrelia.smartmedic.CompressionUtil;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.VLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class Util {

    /**
     * XOR key whose platform-default-charset bytes unmask the hex license in readLicenseKey.
     */
    private static String xorKey = "";
    /**
     * Last HTTP status code as a decimal string, written by both download methods once a response
     * arrives; null until the first such download.
     */
    private static String statusCode;
    /**
     * Formatted date taken from a response header by the download methods; it is left unchanged
     * when a response lacks that header, so it can still hold an earlier download's value.
     */
    private static String storedToken;

    /**
     * Downloads server + file with HttpURLConnection into files-dir + name and returns that File
     * only when the body is complete and the code is not 404; any other outcome returns null.
     * Paths are joined by plain concatenation, so name must carry its own leading separator.
     */
    public static File downloadFileViaUrl(final Context context, String server, String file, String name) {

        FileOutputStream fos = null;
        BufferedInputStream bis = null;

        try {
            String storagePathStr = context.getFilesDir().getAbsolutePath() + "";
            new File(storagePathStr).mkdirs();

            String filename = storagePathStr + name;

            // server and file are concatenated with nothing between them, so one of them must
            // supply the slash.
            HttpURLConnection connection = (HttpURLConnection) new URL(server + file).openConnection();
            connection.setRequestMethod(ub.L(""));
            connection.setDoOutput(true);
            connection.setDoInput(true);
            // Only the connect phase is bounded at 3 seconds; no read timeout is set, so a stalled
            // body read blocks this thread.
            connection.setConnectTimeout(3 * 1000);
            // For HTTPS URLs whose server string contains the given substring, a fresh SSLContext
            // set up with default key and trust managers replaces the socket factory; if that
            // fails the trace is printed and the default factory stays.
            if (connection instanceof HttpsURLConnection && server.contains(w.anyValidIdentifierName(""))) {
                try {
                    SSLContext sc = SSLContext.getInstance(ub.L(""));
                    sc.init(null, null, null);
                    ((HttpsURLConnection) connection).setSSLSocketFactory(sc.getSocketFactory());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Reading a header makes the connection connect, so the token is recorded before any
            // body bytes are read.
            String lastModified = connection.getHeaderField(w.anyValidIdentifierName(""));
            SimpleDateFormat formatter = new SimpleDateFormat(ub.L(""));
            if (lastModified != null) {
                setStoredToken(formatter.format(new Date(lastModified)));
            }

            // The output file is created before the body stream opens; HttpURLConnection throws
            // from getInputStream on error statuses, which leaves an empty file behind and skips
            // setStatusCode.
            File outPutFile = new File(filename);
            fos = new FileOutputStream(outPutFile);

            // Downloading the file
            bis = new BufferedInputStream(connection.getInputStream());
            byte[] buffer = new byte[1024];

            int read = 0;
            int total = 0;
            // BufferedInputStream.read returns -1 at end of stream, and never 0 for a non-empty
            // buffer, so the loop ends only at end of stream or on an exception.
            while ((read = bis.read(buffer)) > 0) {
                fos.write(buffer, 0, read);
                fos.flush();
                total += read;
                // The progress callback gets the running byte count and getContentLength, which is
                // -1 when the server sends no length.
                if (Constants.showDownloadProgress
                        && (server.contains(w.anyValidIdentifierName("")) || server.contains(ub.L("")))) {
                    SmartMedicUpdaterImpl.updateDownloadProgress("", total, connection.getContentLength());
                }
            }

            if (Constants.debug)
                Log.d(w.anyValidIdentifierName(""), ub.L("") + connection.getResponseCode());
            setStatusCode(Integer.toString(connection.getResponseCode()));

            fos.close();
            bis.close();

            // Completeness check, for example: with a length of 2048 and 2048 bytes read the file
            // is returned, but with 1500 bytes read null is returned and the partial file stays on
            // disk. An unknown length (-1) accepts any byte count.
            if ((connection.getContentLength() < 0 || total == connection.getContentLength()) && connection.getResponseCode() != 404) {
                return outPutFile;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            // Streams are closed here again for the exception path; closing an already closed file
            // stream does nothing.
            try {
                if (fos != null) {
                    fos.close();
                }

                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Both arguments are regular expressions passed to replaceAll, so every match of each pattern
     * is removed, the second pattern applying to the output of the first; a null errMsg throws
     * NullPointerException.
     */
    public static String removeMarkers(String errMsg) {
        return errMsg.replaceAll(w.anyValidIdentifierName(""), "").replaceAll(ub.L(""), "");
    }

    /**
     * This functions downloads a file from spceified server using the file path and
     * saves it in the file with specified name.
     *
     * @param context
     * @param server
     * @param filePath
     * @param fileName
     */

    public static File downloadFile(Context context, String server, String filePath, String fileName) {

        File downloadedFile = null;
        FileOutputStream outputStream = null;
        BufferedInputStream inputStream = null;

        try {

            String storagePath = context.getFilesDir().getAbsolutePath() + "";
            if (Constants.debug) Log.d(ub.L(""), w.anyValidIdentifierName("") + storagePath);

            File storageDir = new File(storagePath);
            storageDir.mkdirs();

            if (Constants.debug)
                Log.d(ub.L(""), w.anyValidIdentifierName("") + storageDir.getAbsolutePath());

            String destinationPath = storagePath + fileName;
            downloadedFile = new File(destinationPath);


            HttpClient httpClient = new DefaultHttpClient();
            HttpParams params = httpClient.getParams();
            // Waits at most 3 seconds to connect and at most 7 seconds between reads on the
            // socket.
            HttpConnectionParams.setConnectionTimeout(params, 3 * 1000);
            HttpConnectionParams.setSoTimeout(params, 7 * 1000);

            String fileUrl = server + filePath;
            HttpGet request = new HttpGet(fileUrl);
            HttpResponse response = httpClient.execute(request);

            if (Constants.debug)
                Log.d(ub.L(""), w.anyValidIdentifierName("") + response);

            // When several headers have this name, only the first is used.
            Header[] headers = response.getHeaders(ub.L(""));
            SimpleDateFormat formatter = new SimpleDateFormat(w.anyValidIdentifierName(""));
            if (headers.length > 0) {
                setStoredToken(formatter.format(new Date(headers[0].getValue())));
            }

            HttpEntity entity = response.getEntity();

            if (Constants.debug)
                Log.d(ub.L(""), w.anyValidIdentifierName("") + response.getStatusLine().getStatusCode());

            // The status is recorded before the body is read, so it is set even if reading later
            // fails.
            setStatusCode(Integer.toString(response.getStatusLine().getStatusCode()));

            // With no entity the File object is returned even though nothing was written, so the
            // file may not exist on disk.
            if (entity == null) {
                return downloadedFile;
            }

            byte[] buffer = new byte[1024];

            // Downloading the file
            inputStream = new BufferedInputStream(entity.getContent());
            // HttpClient does not throw on error statuses, so a 404 body is still written here;
            // the check below then returns null but leaves that file in place.
            outputStream = new FileOutputStream(downloadedFile);

            int readBytes = 0;
            int totalReadBytes = 0;
            while ((readBytes = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, readBytes);
                outputStream.flush();
                totalReadBytes += readBytes;
            }

            outputStream.close();
            inputStream.close();

            if (Constants.debug)
                Log.d(ub.L(""), w.anyValidIdentifierName("") + entity.getContentLength());

            if (Constants.debug)
                Log.d(ub.L(""), w.anyValidIdentifierName("") + totalReadBytes);

            // Same completeness rule as downloadFileViaUrl: an unknown length (negative) or an
            // exact byte match, together with a status other than 404.
            if ((entity.getContentLength() < 0 || totalReadBytes == entity.getContentLength()) && response.getStatusLine().getStatusCode() != 404) {
                return downloadedFile;
            }

        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {

            try {
                if (outputStream != null) {
                    outputStream.close();
                }

                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static void setStatusCode(String statusCode) {
        Util.statusCode = statusCode;
    }

    public static String getStatusCode() {
        return statusCode;
    }

    /**
     * Expects at least 12 characters laid out as year (0-3), month (4-5), day (6-7), 24-hour hour
     * (8-9), minute (10-11), then any remainder. A shorter string throws
     * StringIndexOutOfBoundsException and a non-numeric hour throws NumberFormatException.
     */
    public static String formatTimestamp(String dateStr) {
        StringBuffer dateBuffer = new StringBuffer();
        dateBuffer.append(dateStr.substring(0, 4));
        dateBuffer.append(ub.L(""));
        dateBuffer.append(dateStr.substring(4, 6));
        dateBuffer.append(w.anyValidIdentifierName(""));
        dateBuffer.append(dateStr.substring(6, 8));
        dateBuffer.append(ub.L(""));
        // The hour becomes a 12-hour value without zero padding. For example, "14" takes the first
        // marker branch and prints 2, "00" takes the second branch and prints 12, and "12" takes
        // the first branch, drops to 0 and is then shown as 12.
        int hour = Integer.parseInt(dateStr.substring(8, 10));
        if (hour > 11) {
            dateBuffer.append(w.anyValidIdentifierName(""));
        } else {
            dateBuffer.append(ub.L(""));
        }
        if (hour > 11) {
            hour = hour - 12;
        }
        if (hour == 0) {
            hour = 12;
        }
        dateBuffer.append(hour);
        dateBuffer.append(w.anyValidIdentifierName(""));
        dateBuffer.append(dateStr.substring(10, 12));
        dateBuffer.append(ub.L(""));
        // substring(12) keeps everything after the minutes, whatever its length.
        dateBuffer.append(dateStr.substring(12));
        return dateBuffer.toString();
    }

    public static String getSiteId() {
        return Constants.site_id;
    }

    public static String getLicenseKey() {
        return Constants.license_key;
    }

    /**
     * null or empty input gives ""; otherwise at least 8 characters are needed, split 4/2/2, and
     * anything after the eighth character is dropped.
     */
    public static String formatShortDate(String dateStr) {
        if (dateStr == null || "".equals(dateStr)) {
            return "";
        }
        StringBuffer dateBuffer = new StringBuffer();
        dateBuffer.append(dateStr.substring(0, 4));
        dateBuffer.append(w.anyValidIdentifierName(""));
        dateBuffer.append(dateStr.substring(4, 6));
        dateBuffer.append(ub.L(""));
        dateBuffer.append(dateStr.substring(6, 8));
        return dateBuffer.toString();
    }

    public static String getCurrentDate() {
        String dateFormat = ub.L("");
        // SimpleDateFormat uses the device's default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        return sdf.format(new Date());
    }

    /**
     * An invalid pattern makes the SimpleDateFormat constructor throw IllegalArgumentException.
     */
    public static String formatCurrentDate(String dateFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        return sdf.format(new Date());
    }

    /**
     * Delegates to the native method SmartMedicJni.getMasterKey.
     */
    public static byte[] getMasterKey() {
        return SmartMedicJni.getMasterKey();
    }

    public static boolean isFlagSet(Map map) {
        // Same check, using the key supplied by ub.L.
        return isFlagSet(map, ub.L(""));
    }

    /**
     * true only when the entry exists and equals the given constant ignoring case; the value is
     * cast to String, so a non-String value throws ClassCastException.
     */
    public static boolean isFlagSet(Map map, String flag) {
        String flagVal = (String)map.get(flag);
        if(flagVal == null) {
            return false;
        }
        if (w.anyValidIdentifierName("").equalsIgnoreCase(flagVal)) {
            return true;
        }
        return false;
    }

    public static void putFlag (Map map, boolean value) {
        // Stores the boolean as the string "true" or "false".
        map.put(w.anyValidIdentifierName(""), String.valueOf(value));
    }

    /**
     * When verifyIntegrity is false the check is skipped and true is returned. Otherwise one
     * failed check triggers a single recovery: the file is made writable, a source is set,
     * SmartMedic restarts, and the second check's result is returned. Any exception gives false.
     */
    public static boolean verifyIntegrity(Context context, boolean verifyIntegrity) {
        if (!verifyIntegrity) {
            return true;
        }
        else {
            try {
                boolean integrity = CheckIntegrity.verifyIntegrity(context,verifyIntegrity);
                VLog.log(ub.L(""), w.anyValidIdentifierName("") + integrity);

                if (!integrity) {
                    VLog.log(ub.L(""), w.anyValidIdentifierName(""));
                    String storagePath = context.getFilesDir().getAbsolutePath() + "";
                    File oldCache = new File(storagePath + ub.L(""));
                    if (oldCache.exists() && !oldCache.canWrite()) {
                        // setWritable(true, true) grants write permission to the owner only.
                        oldCache.setWritable(true, true);
                    }
                    SmartMedic.setSource(context, w.anyValidIdentifierName(""));
                    SmartMedic.restart(context);
                    // The outcome after the restart is the final answer; no further retries
                    // follow.
                    integrity = CheckIntegrity.verifyIntegrity(context,verifyIntegrity);
                    VLog.log(ub.L(""), w.anyValidIdentifierName("") + integrity);
                }
                return integrity;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Merges map into the Properties file files-dir + siteId + suffix, keeping existing entries
     * and overwriting keys that are present in both. Keys and values must be Strings, because each
     * value is looked up by key.toString() and cast, and Properties rejects nulls.
     */
    public static void saveProperties(Context context, String siteId, Map map) {
        FileOutputStream outPutStream =  null;
        FileInputStream inputStream = null;
        String storagePathStr = context.getFilesDir().getAbsolutePath() + "";
        File path2 = new File(storagePathStr);
        path2.mkdirs();
        String filename = storagePathStr + siteId + w.anyValidIdentifierName("");
        File propsFile = new File(filename);
        Properties p = new Properties();
        try {
                if (propsFile.exists()) {
                    inputStream =  new FileInputStream(filename);
                    p.load(inputStream);
                }
                Object[] keysArray = map.keySet().toArray();
                // The whole file is rewritten on every iteration, so n entries cause n writes and
                // only the last one holds every entry; an empty map writes nothing.
                for (int i = 0; i < map.size(); i++) {
                    p.setProperty(keysArray[i].toString(), (String) map.get(keysArray[i].toString()));
                    outPutStream = new FileOutputStream(filename);
                    try {
                        p.store(outPutStream, "");
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        CompressionUtil.closeQuietly(outPutStream);
                    }
                }
                // The file removed here is named from Constants.site_id through getSiteId(), not
                // from the siteId argument.
                File mScanFile = new File(storagePathStr + getSiteId() + ub.L(""));
                if (mScanFile.exists()) {
                    mScanFile.delete();
                }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outPutStream != null) {
                    outPutStream.close();
                }
            }catch (Exception ex) {

            }
        }
    }

    /**
     * Returns the parsed Properties, which is a Map; it is empty, never null, when the file is
     * missing or cannot be read.
     */
    public static Map loadProperties(Context context, String siteId) {
        FileInputStream inputStream =  null;
        String storagePathStr = context.getFilesDir().getAbsolutePath() + "";
        File path2 = new File(storagePathStr);
        path2.mkdirs();
        String filename = storagePathStr + siteId + w.anyValidIdentifierName("");
        File propsFile = new File(filename);
        Properties p = new Properties();
        try {
            if (propsFile.exists()) {
                inputStream =  new FileInputStream(filename);
                p.load(inputStream);
            } else {
                VLog.log(ub.L(""), filename + w.anyValidIdentifierName(""));
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (inputStream!= null) {
                try {
                    inputStream.close();
                }catch (Exception ex) {

                }
            }
        }
        return p;
    }

    /**
     * filename is used exactly as given, not relative to the files directory. A missing file or a
     * read error yields an empty set, so the result is null, as it is for an absent property.
     */
    public static String readProperty(Context context, String filename, String propertyName) {
        FileInputStream inputStream =  null;
        File propsFile = new File(filename);
        Properties p = new Properties();
        try {
                new File(context.getFilesDir().getAbsolutePath() + "").mkdirs();
                inputStream =  new FileInputStream(filename);
                p.load(inputStream);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (inputStream!= null) {
                try {
                    inputStream.close();
                }catch (Exception ex) {

                }
            }
        }
        return p.getProperty(propertyName);
    }

    /**
     * Resolves on a separate thread so the wait can be bounded. A testDNS_join_time below 1 waits
     * without limit, and any other value waits that many milliseconds.
     */
    public static boolean isHostResolvable(String url) {
        try {
            DNSResolver dnsResolver = new DNSResolver(url);
            Thread thread = new Thread(dnsResolver);
            thread.start();
            if (Constants.testDNS_join_time < 1) {
                thread.join();
            }
            else {
                thread.join(Constants.testDNS_join_time);
            }
            // After a timeout the worker may still be running, so the address is still null and
            // false is returned while the lookup continues in the background.
            InetAddress inetAddress = dnsResolver.getResolvedAddress();
            if (inetAddress != null) { //Resolved
                return true;
            }
        } catch (Exception ex) {
        }
        catch (OutOfMemoryError oom) {
        }
        return false;
    }

    // XORs the data with the key; once the last key byte is used the key index restarts at 1
    public static byte[] xorBytes(byte[] array1, byte[] array2) {
        // The result has the data's length. With a 3-byte key the key indices run 0,1,2,1,2,1,2,
        // so key byte 0 is used only for the first data byte.
        int array1Length = array1.length;
        int array2Length = array2.length;
        byte[] result = new byte[array1Length];
        int y = 0;
        for (int x = 0; x < array1Length; x++) {
            result[x] = (byte) (array1[x] ^ array2[y]);
            if (y >= array2Length-1) {
                y = 0;
            }
            y++;
        }
        return result;
    }

    /**
     * Fetches Constants.updateUrlCom + suffix, reads one property from it, and writes it to the
     * key file under sdCardPath. Any failure before the write leaves the existing key file
     * untouched.
     */
    public static void updateLicenseFromServer(String sdCardPath) {
            // If the update URL contains the given substring but the probe host does not resolve,
            // the method returns before any network request.
            if (Constants.updateUrlCom.contains(w.anyValidIdentifierName("")) && !isHostResolvable(ub.L(""))) {
                return;
            }
            String storagePathStr = sdCardPath;
            String updateUrlCom = Constants.updateUrlCom;
            String filename = updateUrlCom + w.anyValidIdentifierName("");
            Properties p = new Properties();
            BufferedInputStream inputStream = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(filename).openConnection();
                connection.setRequestMethod(ub.L(""));
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setConnectTimeout(3*1000);
                // Same SSL override as in downloadFileViaUrl, chosen here by the full URL string.
                if (connection instanceof HttpsURLConnection && filename.contains(w.anyValidIdentifierName(""))) {
                    SSLContext sc = null;
                    try {
                        sc = SSLContext.getInstance(ub.L(""));
                        sc.init(null,null,null);
                        ((HttpsURLConnection) connection).setSSLSocketFactory(sc.getSocketFactory());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                inputStream = new BufferedInputStream(connection.getInputStream());
                // The response body is parsed as Properties whatever its status; HttpURLConnection
                // throws on error statuses before this, and the exception is caught below.
                p.load(inputStream);
                String newLicense = p.getProperty(w.anyValidIdentifierName(""));
                VLog.log(ub.L(""), w.anyValidIdentifierName("") + (newLicense != null));
                if (newLicense == null) {
                    // A missing property falls back to the built-in Constants.dual_license, so a
                    // reachable server always causes a key file to be written.
                    newLicense = Constants.dual_license;
                }
                VLog.log(ub.L(""), w.anyValidIdentifierName(""));
                Util.writeKeyFile(storagePathStr, newLicense);
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        if (Constants.debug) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

    /**
     * Overwrites newCache + suffix with a Properties file holding only the license entry.
     * newLicense must be non-null, because Properties rejects null values.
     */
    public static void writeKeyFile(String newCache, String newLicense) {
            new File(newCache).mkdirs(); // here directory is created
            String outPath = newCache + ub.L("");
            VLog.log(w.anyValidIdentifierName(""), ub.L("") + outPath);

            Properties p = new Properties();
            FileOutputStream outPutStream = null;
            try{
                Map map = new HashMap();
                map.put(w.anyValidIdentifierName(""), newLicense);
                Object[] keysArray = map.keySet().toArray();

                // The map has exactly one entry, so this loop writes the file once.
                for (int i = 0; i < map.size(); i++) {
                    p.setProperty(keysArray[i].toString(), (String) map.get(keysArray[i].toString()));
                    outPutStream = new FileOutputStream(outPath);
                    try {
                        p.store(outPutStream, "");
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        CompressionUtil.closeQuietly(outPutStream);
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            } finally {
                if (outPutStream != null) {
                    try {
                        outPutStream.close();
                    } catch (Exception ex) {

                    }
                }
            }

        // Logs whether the key file exists after the write attempt.
        VLog.log(ub.L(""), w.anyValidIdentifierName("") + new File(outPath).exists());
        }

    /**
     * The hex text comes from the key file under localPath if it exists, otherwise from
     * Constants.dual_license. It is parsed as base-16, turned into bytes, XORed with xorKey and
     * decoded as a trimmed string; a read error returns "".
     */
    public static String readLicenseKey(String localPath) {
            String filePath = localPath + w.anyValidIdentifierName("");
            File licenseKeyFile = new File(filePath);
            VLog.log(ub.L(""), w.anyValidIdentifierName("") + licenseKeyFile.exists());
            String licenseKeyFileObfuscated = Constants.dual_license;
            if (licenseKeyFile.exists()) {
                try {
                    Properties p = new Properties();
                    p.load(new FileInputStream(filePath));
                    licenseKeyFileObfuscated = p.getProperty(ub.L(""));
                    VLog.log(w.anyValidIdentifierName(""), ub.L("") + (licenseKeyFileObfuscated != null));
                    if (licenseKeyFileObfuscated == null) {
                        licenseKeyFileObfuscated = Constants.dual_license;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return "";
                } catch (IOException e) {
                    e.printStackTrace();
                    return "";
                }
            }
            // Non-hex text throws NumberFormatException out of this method.
            BigInteger licenseKeyObfuscated = new BigInteger(licenseKeyFileObfuscated, 16);
            // toByteArray gives the minimal two's-complement form: "ff" becomes {0x00, 0xFF} with
            // a sign byte added, and "0041" becomes {0x41} with its leading zeros dropped.
            byte[] bytes = licenseKeyObfuscated.toByteArray();
            // Decoding uses the platform default charset, and trim removes leading and trailing
            // characters at or below space.
            String licenseKeyXORed = new String(xorBytes(bytes, xorKey.getBytes())).trim();
            return licenseKeyXORed;
        }

    /**
     * Reads the license from the key file under dataDir + suffix and initialises a new BDAVSDK
     * with dataDir, nativeDir and that license; init errors reach the caller as the declared
     * exceptions.
     */
    public static BDAVSDK createBitdefenderSdk(Context context, String dataDir, String nativeDir) throws UnsatisfiedLinkError, BDAVException {
        BDAVSDK _bitdefenderSDK = new BDAVSDK();
        String bdLicense = readLicenseKey(dataDir + ub.L(""));
        _bitdefenderSDK.init(dataDir, nativeDir, bdLicense);
        return _bitdefenderSDK;
    }

    /**
     * Appends all of fromFile to toFile. If either stream fails to open, the source is closed and
     * the method returns silently.
     */
    public static void appendFile(File fromFile, File toFile) {
        FileInputStream fin = null;
        FileOutputStream fileOutputStream = null;
        try {
            fin = new FileInputStream(fromFile);
            fileOutputStream = new FileOutputStream(toFile,true);
        } catch (IOException ex) {
            CompressionUtil.closeQuietly(fin);
            return;
        }
        try {
            copyStream(fin, fileOutputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // copyStream already closes both streams on success; these calls cover the case where
            // it throws first.
            CompressionUtil.closeQuietly(fin);
            CompressionUtil.closeQuietly(fileOutputStream);
        }
    }

    /**
     * Helper to close a file input stream, printing any close failure
     * @param stream FileInputStream to close
     */
    public static void closeQuietly(FileInputStream stream) {
        // A null stream is ignored; a close failure is printed and not rethrown.
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Helper to close a file output stream, printing any close failure
     * @param stream FileOutputStream to close
     */
    public static void closeQuietly(FileOutputStream stream) {
        // A null stream is ignored; a close failure is printed and not rethrown.
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Copies in 40 KiB chunks until read returns -1, then flushes and closes both streams, so
     * callers must not use either stream afterwards. If it throws mid-copy, it leaves both streams
     * open.
     */
    private static void copyStream(InputStream fin, OutputStream fos) throws IOException {
        byte[] buffer = new byte[40 * 1024];
        int bytes;
        while ((bytes = fin.read(buffer)) != -1) {
            fos.write(buffer, 0, bytes);
        }
        fos.flush();
        fos.close();
        fin.close();
    }

    /**
     * Creates the directory if it is missing, then deletes only the plain files directly inside
     * it; subdirectories and their contents stay. Failed deletes are ignored.
     */
    public static void clearDirectory(String directoryPath) {
        File dir = new File(directoryPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File[] files = dir.listFiles();
        for (File file : files) {
            if (!file.isDirectory()) {
                file.delete();
            }
        }
    }

    // Tries several candidate directories in turn and returns the last one checked
    public static String resolveDataDir(Context context) {
        // Candidate 1 is built from the package name, and a candidate is accepted when its probe
        // file exists.
        String dataDir = w.anyValidIdentifierName("") + context.getPackageName() + ub.L("");
        File dataDirFile = new File(dataDir + w.anyValidIdentifierName(""));
        VLog.log(ub.L(""), dataDir + w.anyValidIdentifierName("") + dataDirFile.exists());
        if (!dataDirFile.exists()) {

            // Candidate 2 is the files-dir path with one substring removed and a suffix appended.
            dataDir = context.getFilesDir().getAbsolutePath().replace(ub.L(""), "");
            dataDir += w.anyValidIdentifierName("");

            dataDirFile = new File(dataDir + ub.L(""));
            VLog.log(w.anyValidIdentifierName(""), dataDir + ub.L("") + dataDirFile.exists());
        }
        if (!dataDirFile.exists()) {
            dataDir = getNativeLibraryDir(context);
            dataDirFile = new File(dataDir + w.anyValidIdentifierName(""));
            VLog.log(ub.L(""), dataDir + w.anyValidIdentifierName("") + dataDirFile.exists());
        }
        // The last candidate is returned even if its probe file does not exist either.
        if (!dataDirFile.exists()) {
            dataDir = ub.L("");
            dataDirFile = new File(dataDir + w.anyValidIdentifierName(""));
            VLog.log(ub.L(""), dataDir + w.anyValidIdentifierName("") + dataDirFile.exists());
        }
        VLog.log(ub.L(""), w.anyValidIdentifierName("") + dataDir);
        return dataDir;
    }

    /**
     * ApplicationInfo.nativeLibraryDir exists from API 9 onward; on older versions the result is
     * null.
     */
    public static String getNativeLibraryDir(Context context) {
        if (Build.VERSION.SDK_INT >= 9 ) {
            String dataDir = context.getApplicationContext().getApplicationInfo().nativeLibraryDir;
            dataDir += "";
            return dataDir;
        }
        return null;
    }

    /**
     * Reverse lookup over parallel arrays: it finds the first index where values[i] equals key and
     * returns keys at that index. For example, keys {"a","b"}, values {"x","y"} and key "y" give
     * "b". No match, including a null key, gives "", and keys must be at least as long as values.
     */
    public static String lookupValue(String[] keys, String[] values, String key) {
        int index = -1;
        for (int i = 0; i < values.length; i++) {
            String value = values[i];
            if (value.equals(key)) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return "";
        }
        return keys[index];
    }

    public static String getStoredToken() {
        return storedToken;
    }
    public static void setStoredToken(String storedToken) {
        Util.storedToken = storedToken;
    }

    /**
     * Runnable that performs one blocking lookup; its result is read by isHostResolvable from
     * another thread.
     */
    public static final class DNSResolver implements Runnable {

        /**
         * Stays null when the lookup fails or has not finished; it is accessed only through the
         * synchronized methods, so the caller sees the worker's write.
         */
        private InetAddress inetAddress = null;
        private String url;

        public DNSResolver(String url) {
            this.url = url;
        }
        @Override
        public void run() {
            try {
                // On UnknownHostException the trace is printed and the address stays null.
                setResolvedAddress(InetAddress.getByName(url));
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }

        }
        public synchronized void setResolvedAddress(InetAddress i) {
            inetAddress = i;
        }
        public synchronized InetAddress getResolvedAddress() {
            return inetAddress;
        }
    }

    /**
     * FLAG_SECURE makes the system treat the window as secure, blocking screenshots and display on
     * non-secure screens.
     */
    public static void setSecureFlag(Activity context) {
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }
}
