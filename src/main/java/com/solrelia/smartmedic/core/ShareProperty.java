/*
 * Persistent key-value store backed by java.util.Properties and a file named by PROPERTY_FILE_NAME
 * under the files directory. The constructor creates the file if it is absent and loads it into
 * memory. setProperty changes the in-memory map and then rewrites the whole file. getProperty
 * reads only the map. The map, file and lock are static, so every instance shares them, and
 * constructing another instance reloads the file into a fresh map.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Shared property wrapper
 */
public final class ShareProperty
{
    /**
     * Set by getInstance on its first call; later calls return it, and the Context from that first
     * call is the one kept.
     */
    public static ShareProperty instance;
    public void setProperty(String key, String value)
    {
        // The static lock keeps setProperty calls and constructors from interleaving their file
        // writes and reloads.
        lock.lock();

        prop.setProperty(key,value);

        try
        {
            // Opening the output stream truncates the file, and store then writes every entry
            // again under an empty comment plus a date line.
            output = new FileOutputStream(propFile);
            prop.store(output, "");
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(output!=null)
            {
                try
                {
                    output.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        lock.unlock();
    }

    public ShareProperty(Context context)
    {
        lock.lock();
        this.context = context;
        propPath = this.context.getFilesDir().getAbsolutePath() + PROPERTY_FILE_NAME;
        propFile = new File(propPath);
        prop = new Properties();

        // Creating an empty file first lets load below read an empty map rather than fail on a
        // missing file.
        if(!propFile.exists())
        {
            try
            {
                propFile.createNewFile();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        try
        {
            input = new FileInputStream(propFile);
            // A read error is printed and leaves the map with whatever was parsed before the
            // failure.
            prop.load(input);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(input!=null)
            {
                try
                {
                    input.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        lock.unlock();
    }

    public static ShareProperty getInstance(Context context)
    {
        // Built on the first call only.
        if(instance==null)
        {
            instance = new ShareProperty(context);
        }

        return instance;
    }

    public String getProperty(String key)
    {
        // Returns null when the key is absent.
        return prop.getProperty(key);
    }
    private static final String PROPERTY_FILE_NAME = "property";
    /**
     * Static, so it is replaced whenever a new ShareProperty is constructed.
     */
    private static Properties prop;
    Context context;
    String propPath;
    private static File propFile;
    private static FileInputStream input;
    private static FileOutputStream output;
    private static ReentrantLock lock = new ReentrantLock();
}
