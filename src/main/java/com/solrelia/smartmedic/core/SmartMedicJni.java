/*
 * Wraps a native library through JNI. The constructor passes a working directory and a data
 * directory to native code. If the native methods are not bound yet, it loads the library from
 * SmartMedic.libraryPath and tries once more. Most public methods call one native function while
 * holding a per-instance ReentrantLock, and catch UnsatisfiedLinkError so that an unloaded library
 * gives a default result instead of a crash. callbackEvent forwards events to the Callback unless
 * they are disabled. callbackElfCheckList collects messages in the static ElfCheckFile builder.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;

import com.dalleria.mvaccine.crypto.RsaPublicKey;
import com.dalleria.mvaccine.crypto.SocketConnection;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.VLog;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * JNI interface to native SmartMedic library
 */
public final class SmartMedicJni
{
    /**
     * Static, so all instances share it; each constructor replaces it, and callbackElfCheckList
     * appends to it.
     */
    public static StringBuilder ElfCheckFile;
    public static int CB_START = 0;
    public static int CB_END = 3;
    public static int CB_FILE_START = 1;
    public static int CB_FILE_END = 2;
    /**
     * Read on every checkRootAndReturnPackage call and passed to nativeOptionSetup, so a change
     * takes effect at the next check.
     */
    public static int checkSUFile = 0;
    public static int rooting_DelayExit = 0;

    public interface Callback
    {
        void onStatus(int action, String path);
        void onEvent(int event, String message);
    }

    /**
     * Set true by a successful loadLibrary and false when the constructor fails to bind the native
     * methods.
     */
    public static boolean loaded = false;

    Context context;
    Callback callback;
    boolean callbackDisabled;

    public SmartMedicJni(Context context, Callback callback)
    {
        // Delegates with empty schedule and kst strings, then replaces ElfCheckFile a second time,
        // seeding it from a different decoded string.
        this(context, callback, "", "");
        ElfCheckFile = new StringBuilder(SocketConnection.decode(""));
    }

    public SmartMedicJni(Context context, Callback callback, String schedule, String kst)
    {
        this.context = context;
        this.callback = callback;
        ElfCheckFile = new StringBuilder(RsaPublicKey.decode(""));

        // useWorkDirSuffix chooses whether the working directory gets a suffix; the data directory
        // is always the files directory itself.
        String workDir = SmartMedic.useWorkDirSuffix
                ? context.getFilesDir().getAbsolutePath() + SocketConnection.decode("")
                : context.getFilesDir().getAbsolutePath() + "";
        String dataDir = context.getFilesDir().getAbsolutePath() + "";

        lock.lock();

        try
        {
            // An UnsatisfiedLinkError here means the native methods are not bound. The catch
            // reloads the library once from the remembered path, if one exists, and retries.
            nativeSetDbPathReload(context, workDir, dataDir);
        }
        catch (UnsatisfiedLinkError e)
        {
            VLog.log(null, e.getMessage());
            loaded = false;

            // Retry after loading the library from the remembered path
            if (SmartMedic.libraryPath.length() > 0)
            {
                loadLibrary(SmartMedic.libraryPath);
            }

            try
            {
                // If the second attempt fails too, the error is only logged; the object is still
                // built, and each later call catches its own link error.
                nativeSetDbPathReload(context, workDir, dataDir);
            }
            catch (UnsatisfiedLinkError ex)
            {
                VLog.log(null, e.getMessage());
                loaded = false;
            }
        }

        lock.unlock();
    }

    /**
     * System.load needs an absolute path. On success the path is stored in SmartMedic.libraryPath
     * so constructors can retry from it. A link failure is an Error, not an Exception, so it needs
     * its own catch to return false.
     */
    public static boolean loadLibrary(String path)
    {
        try
        {
            System.load(path);

            loaded = true;
            SmartMedic.libraryPath = path;

            VLog.log(SocketConnection.decode(""), RsaPublicKey.decode(""));
        }
        catch (Exception e)
        {
            VLog.log(SocketConnection.decode(""), e.getMessage());
            return false;
        }
        catch (UnsatisfiedLinkError e)
        {
            VLog.log(RsaPublicKey.decode(""), e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Returns 0 without forwarding while callbacks are disabled, and 1 after forwarding.
     */
    public int callbackEvent(int what, int event, String msg)
    {
        if (callbackDisabled)
        {
            return 0;
        }

        callback.onEvent(event, msg);

        return 1;
    }

    public int callbackElfCheckList(String msg)
    {
        ElfCheckFile.append(RsaPublicKey.decode("") + msg);
        return 1;
    }

    public String checkRoot()
    {
        String result = SocketConnection.decode("");

        try
        {
            // Waits up to 60,000 ms for the lock; on timeout it returns the decoded default string
            // without calling native code.
            if (!lock.tryLock(60000L, TimeUnit.MILLISECONDS))
            {
                return result;
            }
        }
        catch (InterruptedException e)
        {
        }

        try
        {
            result = nativeCheckRoot();
        }
        catch (Exception e)
        {
        }
        finally
        {
            lock.unlock();
        }

        return result;
    }

    public String checkRootAndReturnPackage(Context context, boolean pre_flag, String[] pkg_name_array)
    {
        String result = RsaPublicKey.decode("");

        try
        {
            if (!lock.tryLock(60000L, TimeUnit.MILLISECONDS))
            {
                return result;
            }
        }
        catch (InterruptedException e)
        {

        }

        try
        {
            // Options go first: checkSUFile, rooting_DelayExit and a package delay of 0. If either
            // native call is missing, the code falls back to nativeCheckRoot1 without the package
            // list. If that is missing too, the default string is returned.
            nativeOptionSetup(context, checkSUFile, rooting_DelayExit, 0);
            return nativeCheckRootAndReturnPackage(context, pre_flag, pkg_name_array);
        }
        catch (UnsatisfiedLinkError e)
        {
            try
            {
                result = nativeCheckRoot1(context, pre_flag);
            }
            catch (UnsatisfiedLinkError ex)
            {
            }
        }
        finally
        {
            lock.unlock();
        }

        return result;
    }

    public String checkFilePath(String name, String exec_type)
    {
        // Takes no lock and catches nothing, so a link error reaches the caller.
        String result = nativeCheckFilePath(context, name, exec_type);
        return result;
    }

    public String removeAllPackages()
    {
        String result = "";

        try
        {
            // The license key is set before the removal runs. If the native method is missing, the
            // result stays "".
            nativeStrOptionSetup(context, Constants.license_key, "", "");
            result = nativeCheckRmAllPkg(context);
        }
        catch (UnsatisfiedLinkError e)
        {
        }

        // A result equal to the decoded marker, ignoring case, is logged and turned into ""; a
        // null result is returned as null.
        if (result != null && result.equalsIgnoreCase(RsaPublicKey.decode("")))
        {
            VLog.log(SocketConnection.decode(""), RsaPublicKey.decode(""));
            result = "";
        }

        return result;
    }

    public void stopCheck()
    {
        // lock.lock() waits until any other locked call on this instance, such as checkAll,
        // returns before the cancel reaches native code.
        lock.lock();

        try
        {
            nativeCheckCancel(context);
        }
        catch (UnsatisfiedLinkError e)
        {
        }

        lock.unlock();
    }

    public String checkRootWithContext(Context context, boolean pre_flag)
    {
        String result = SocketConnection.decode("");

        try
        {
            if (!lock.tryLock(60000L, TimeUnit.MILLISECONDS))
            {
                return result;
            }
        }
        catch (InterruptedException e)
        {
        }

        try
        {
            result = nativeCheckRoot1(context, pre_flag);
        }
        catch (Exception e)
        {
        }
        finally
        {
            lock.unlock();
        }

        return result;
    }

    public void disableCallbacks()
    {
        // Stays in effect until the next checkAll, which clears it.
        callbackDisabled = true;
    }

    public void checkAll(boolean first, boolean force)
    {
        // Callbacks are re-enabled before the lock is taken, so events can be forwarded as soon as
        // the native scan starts.
        callbackDisabled = false;
        lock.lock();

        try
        {
            nativeCheckAll(context, first, force);
        }
        catch (UnsatisfiedLinkError e)
        {
        }

        lock.unlock();
    }

    public void checkAllQuick()
    {
        // Same as checkAll(false), which passes false as the third native argument.
        checkAll(false);
    }

    public void checkAll(boolean first)
    {
        callbackDisabled = false;
        lock.lock();

        try
        {
            nativeCheckAll(context, first, false);
        }
        catch (Exception | UnsatisfiedLinkError e)
        {

        }

        lock.unlock();
    }

    public void reload()
    {
        try
        {
            // Runs without the lock.
            nativeReload();
        }
        catch (UnsatisfiedLinkError e)
        {
        }
    }

    public void cancel()
    {
        lock.lock();

        try
        {
            nativeCheckCancel(context);
        }
        catch (UnsatisfiedLinkError e)
        {
        }

        lock.unlock();
    }

    public String checkFile(String path)
    {
        lock.lock();

        String result = "";

        try
        {
            // Returns "" when the native method is not bound.
            result = nativeCheckFile(context, path);
        }
        catch (UnsatisfiedLinkError e)
        {
        }

        lock.unlock();

        return result;
    }

    public String lastDbLog()
    {
        lock.lock();

        String result = "";

        try
        {
            result = nativeLastDbLog();
        }
        catch (UnsatisfiedLinkError e)
        {
        }

        lock.unlock();

        return result;
    }

    /**
     * These static natives have no wrapper, so calling them before the library loads throws
     * UnsatisfiedLinkError directly.
     */
    public static native byte[] getMasterKey();
    public static native byte[] getKeyedHash(byte[] data, byte[] tag);

    native void nativeCheckCancel(Context context);
    native String nativeCheckFile(Context context, String path);
    native String nativeLastDbLog();
    native void nativeSetDbPathReload(Context context, String workingDir, String dbFilesDir);
    native String nativeCheckRoot();
    native String nativeCheckRoot1(Context context, boolean pre_flag);
    native String nativeCheckRootAndReturnPackage(Context context, boolean pre_flag, String[] pkg_name_array);
    native String nativeCheckRmAllPkg(Context context);
    native String nativeCheckFilePath(Context context, String name, String exec_type);
    native void nativeStrOptionSetup(Context context, String license, String encPath, String encFileName);
    native void nativeOptionSetup(Context context, int checkSU, int rootingDelay, int pkgDelay);
    native int nativeCheckAll(Context context, boolean forcePatch, boolean freeCheckCode);
    native void nativeReload();

    public static SmartMedicJni smartMedicJni;
    /**
     * The lock belongs to each instance, so it only orders calls made on the same SmartMedicJni
     * object.
     */
    private ReentrantLock lock = new ReentrantLock();
}
