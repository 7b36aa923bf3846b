/*
 * Downloads an update package for the current site ID, extracts it in place, deletes the archive,
 * and returns the site's properties from Util.loadProperties. readUpdateData loads a properties
 * set that is already on disk, without downloading. A NullPointerException in either method gives
 * null instead of throwing.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.util.Log;

import com.dalleria.mvaccine.crypto.RsaPublicKey;
import com.dalleria.mvaccine.crypto.SocketConnection;
import com.solrelia.smartmedic.CompressionUtil;
import com.solrelia.smartmedic.VLog;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

public final class UpdateDao
{
    public static Properties updateProperties = null;

    public Map loadUpdateData(Context context)
    {
        String requestUrl;

        try
        {
            // When the update URL contains the decoded marker and its host cannot be resolved, the
            // method returns null early, logging only when Constants.debug is set.
            if (Constants.updateUrlCom.contains(SocketConnection.decode(""))
                    && !Util.isHostResolvable(RsaPublicKey.decode("")))
            {
                if (Constants.debug)
                {
                    Log.d(SocketConnection.decode(""), RsaPublicKey.decode(""));
                }

                return null;
            }

            requestUrl = Constants.updateUrlCom;

            VLog.log(SocketConnection.decode(""), RsaPublicKey.decode("") + Constants.updateUrlCom + Util.getSiteId() + SocketConnection.decode(""));

            // The two file names are both built from the site ID; a null result means the download
            // failed.
            File updateFile = Util.downloadFile(context, requestUrl,
                    Util.getSiteId() + RsaPublicKey.decode(""), Util.getSiteId() + SocketConnection.decode(""));

            if (updateFile == null)
            {
                return null;
            }

            try
            {
                CompressionUtil util = new CompressionUtil();
                File file = new File(updateFile.getAbsolutePath());
                try
                {
                    // An extraction IOException is only printed, so the archive is still deleted
                    // and the properties are still loaded.
                    util.extractInPlaceDefault(file);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

                // The downloaded archive is deleted whether or not extraction succeeded.
                file.delete();

                return Util.loadProperties(context, Util.getSiteId());
            }
            catch (NullPointerException e)
            {
                // Ignore
            }

            return null;
        }
        catch (NullPointerException e)
        {
            // Any NullPointerException on the way, such as from a missing site ID or file, gives
            // null.
            return null;
        }
        catch (IllegalStateException e)
        {
            // Other runtime exceptions are not caught and reach the caller.
            e.printStackTrace();
            return null;
        }
    }

    public Map readUpdateData(Context context)
    {
        Map result = null;
        try
        {
            result = Util.loadProperties(context, RsaPublicKey.decode(""));

            // Each key and value is cast to String, so a non-String entry throws an uncaught
            // ClassCastException; a null map throws a NullPointerException, which is caught and
            // printed.
            for(Object object : result.keySet())
            {
                String key = (String) object;
                String value = (String) result.get(key);

            }
        }
        catch(NullPointerException e)
        {
            e.printStackTrace();
        }

        return result;
    }


    private Map emptyMap()
    {
        // Returns null, not an empty map.
        return null;
    }
}
