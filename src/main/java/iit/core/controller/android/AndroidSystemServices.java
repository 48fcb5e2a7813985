/*
 * Resolves names to streams and directory listings. A name starting with "/" goes to the file
 * system. For openIn, a relative name is tried under the app root and then in the packaged assets;
 * for listFiles, a relative path is listed only from the asset manager. Failures are printed and
 * returned as null or an empty array, not thrown. runOnSystemThread posts work to the
 * Application's main looper, so AndroidMain's static application must be set before this is
 * constructed.
 */
package iit.core.controller.android;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.telephony.TelephonyManager;

import iit.interfaces.controller.SystemServices;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class AndroidSystemServices extends SystemServices
{
    private AssetManager assetManager;
    Handler main;

    public AndroidSystemServices(AssetManager manager)
    {
        assetManager = manager;
        // If AndroidMain.getApplication() still returns null here, this line throws a
        // NullPointerException.
        main = new Handler(AndroidMain.getApplication().getMainLooper());
    }

    public String getAppRoot()
    {
        // When the property is missing, "" becomes "/", so relative names resolve from the file
        // system root. For example, app.root=/data/app gives "/data/app/".
        String s = System.getProperty("app.root", "");
        if(!s.endsWith("/"))
            s += "/";

        return s;
    }

    public InputStream openIn(File f)
    {
        InputStream ret = null;

        try
        {
            // Returns null on failure, such as a missing file, so callers must check the result.
            ret = new FileInputStream(f);
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }

        return ret;
    }

    public InputStream openIn(String name)
    {
        InputStream ret = null;

        if(name.startsWith("/"))
        {
            ret = openIn(new File(name));
        }
        else
        {
            String appRoot = getAppRoot();
            File f = new File(appRoot + name);
            if(f.exists())
                ret = openIn(f);
            else
            {
                f = new File(appRoot + name);
                if(f.exists())
                    ret = openIn(f);
                else
                try
                {
                    // A relative name that is not found under the app root is opened as the
                    // packaged asset of the same name; if that also fails, null is returned.
                    ret = assetManager.open(name);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    public OutputStream openOut(File f)
    {
        OutputStream ret = null;

        try
        {
            ret = new FileOutputStream(f);
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }

        return ret;
    }

    public OutputStream openOut(String name)
    {
        // Unlike openIn, a leading "/" is not treated as absolute here; the name is always
        // appended to the app root.
        File f = new File(getAppRoot() + name);
        return openOut(f);
    }

    public File[] listFiles(String path, FilenameFilter filter)
    {
        File[] ret;
        // A null filter falls through to the unfiltered listing.
        if(filter == null)
            ret = listFiles(path);
        else if(path.startsWith("/"))
        {
            File dir = new File(path);
            // File.listFiles returns null when the path is not a readable directory.
            ret = dir.listFiles(filter);
        }
        else
        {
            try
            {
                // Relative paths are listed from the assets, not from the app root. Each entry is
                // wrapped as a relative File, so path "info" with entry "a.xml" gives
                // "info/a.xml", which openIn can later open through its asset fallback.
                String[] ss = assetManager.list(path);
                Vector<File> files = new Vector<File>();
                File dir = new File(path);
                for(String s: ss)
                {
                    File f = new File(path, s);
                    // As FilenameFilter expects, the filter is given the asset directory and the
                    // bare entry name.
                    if(filter.accept(dir, f.getName()))
                    {
                        files.add(f);
                    }
                }
                ret = files.toArray(new File[files.size()]);
            }
            catch(IOException e)
            {
                e.printStackTrace();

                // A listing error yields an empty array rather than null.
                ret = new File[0];
            }
        }

        return ret;
    }

    public File[] listFiles(String path, FileFilter filter)
    {
        File[] ret;

        if(filter == null)
            ret = listFiles(path);
        else if(path.startsWith("/"))
        {
            File dir = new File(path);
            ret = dir.listFiles(filter);
        }
        else
        {
            try
            {
                String[] ss = assetManager.list(path);
                Vector<File> files = new Vector<File>();
                for(String s: ss)
                {
                    File f = new File(path, s);
                    // The filter receives asset paths, which need not exist on disk.
                    if(filter.accept(f))
                    {
                        files.add(f);
                    }
                }
                ret = files.toArray(new File[files.size()]);
            }
            catch(IOException e)
            {
                e.printStackTrace();

                ret = new File[0];
            }
        }


        return ret;
    }

    public File[] listFiles(String path)
    {
        File[] ret;
        if(path.startsWith("/"))
        {
            File dir = new File(path);
            ret = dir.listFiles();
        }
        else
        {
            try
            {
                String[] ss = assetManager.list(path);
                Vector<File> files = new Vector<File>();
                for(String s: ss)
                {
                    File f = new File(path, s);
                    files.add(f);
                }
                ret = files.toArray(new File[files.size()]);
            }
            catch(IOException e)
            {
                e.printStackTrace();

                ret = new File[0];
            }
        }

        return ret;
    }

    public File[] listFiles(File dir)
    {
        // The File is listed by its path string, so a relative File is read from the assets.
        return listFiles(dir.getPath());
    }

    /**
     * Returns "UNKNOWN" when neither the Application nor the telephony service is available. The
     * error is printed but not thrown.
     */
    public String getSystemId()
    {
        String ret;
        Context application;
        if((application = AndroidMain.getApplication()) == null)
        {
            new Error("getSystemId cant get Application").printStackTrace();
            ret = "UNKNOWN";
        }
        else
        {
            TelephonyManager tMgr =(TelephonyManager)application.getSystemService(Context.TELEPHONY_SERVICE);
            if(tMgr == null)
            {
                new Error("getSystemId cant get TELEPHONY_SERVICE").printStackTrace();
                ret = "UNKNOWN";
            }
            else
            {
                ret = tMgr.getDeviceId();
            }
        }

        return ret;
    }


    public synchronized void runOnSystemThread(Runnable R)
    {
        // Hand the runnable to the main looper's thread
        System.err.printf("%d ROST:%s\n", System.currentTimeMillis(), R);
        // post queues R on the main thread and returns at once, so R runs later, even when this is
        // called from the main thread.
        main.post(R);
    }
}
