package iit.core.controller;

import iit.interfaces.controller.SystemServices;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;

/**
 * default instance of SystemServices
 * 
 * runOnSystemThread enables submission of GUI ops, from threads other than the GUI thread, to be executed ON the GUI thread.
 * use this barely.. actually basically never it should be a *real bug* if we need to use this
 * 
 * 
 */
public class JavaSystemServices extends SystemServices implements Runnable {


    @Override
    /**
     * Root directory for application files, taken from the app.root property, else the working
     * directory
     */
    public String getAppRoot() {
        // always with a trailing slash
        String root = System.getProperty("app.root",System.getProperty("user.dir"));
        // A trailing slash is added so that ap can append relative names directly. For example,
        // app.root=/opt/app gives "/opt/app/".
        if (!root.endsWith("/")) {
            root = root + "/";
        }
        return root;
    }

    public JavaSystemServices() {
        // Each instance starts its own worker thread, which loops forever in run.
        Thread th = new Thread(this,"for runOnSystemThread");
        th.start();
    }

    /**
     * A null or absolute name is returned unchanged. A relative name such as "rules.xml" becomes
     * the app root followed by "rules.xml".
     */
    private String ap(String fileName) {
        if (fileName == null ||
            fileName.startsWith("/")) {
            // dont know or absolute
            return fileName;
        } else {
            // relative to getAppRoot
            return getAppRoot() + fileName;
        }
    }
    public InputStream openIn(File file) {
        InputStream in = null;
        try {
            // Any failure is printed and null is returned, so callers must check for null.
            System.err.println("openIn " + file.getPath());
            in = new FileInputStream(file);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return in;
    }

    public InputStream openIn(String fileName) {
        return openIn(new File(ap(fileName)));
    }

    public OutputStream openOut(File file) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return out;

    }

    public OutputStream openOut(String fileName) {
        return openOut(new File(ap(fileName)));
    }

    public File[] listFiles(String dirName,FilenameFilter flt) {
        return (new File(ap(dirName))).listFiles(flt);
    }
    public File[] listFiles(String dirName,FileFilter flt) {
        return (new File(ap(dirName))).listFiles(flt);
    }
    public File[] listFiles(String dirName) {
        return (new File(ap(dirName))).listFiles();
    }
    public File[] listFiles(File file) {
        return file.listFiles();
    }

    public String getSystemId() {
        // This reads the "user" system property and returns "UNKNOWN" when it is unset.
        return System.getProperty("user","UNKNOWN");
    }

    /**
     * The pending queue is guarded by its own monitor. Tasks run one at a time in the order
     * submitted.
     */
    LinkedList<Runnable> pending = new LinkedList<Runnable>();
    public void runOnSystemThread(Runnable r) {
        synchronized(pending) {
            // This wakes the worker thread blocked in pending.wait().
            pending.addLast(r);
            pending.notifyAll();
        }
    }
    public void run() {
        while (true) {
            Runnable r = null;
            synchronized(pending) {
                // The queue is polled again after every wakeup, so spurious wakeups and interrupts
                // just repeat the loop.
                while (true) {
                    r = pending.poll();
                    if (r != null) {
                        break;
                    } else {
                        try {
                            pending.wait();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // The task runs outside the lock so that submitters are not blocked while it runs.
            // Throwables are caught so one failing task cannot end the worker.
            try {
                r.run();
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }
}
