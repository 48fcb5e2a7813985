/*
 * Android entry point for the controller. It stores the Application in a static field that other
 * code reads through getApplication, and it provides a services object backed by the app's assets.
 * It cannot be started through main.
 */
package iit.core.controller.android;

import android.app.Application;
import android.content.res.AssetManager;

import iit.core.controller.Main;
import iit.interfaces.controller.SystemServices;

public class AndroidMain extends Main
{
    static Application application;
    AssetManager assets;

    public static void main(String[] argv)
    {
        throw new Error("Cannot start android appliactions this way");
    }

    static public synchronized void setApplication(Application app)
    {
        application = app;
    }

    static public synchronized Application getApplication()
    {
        return application;
    }

    public AndroidMain(String[] argv, Application app) 
    {
        super(argv);
        assets = app.getAssets();
        // The constructor overwrites the static application, so later getApplication calls return
        // this app.
        application = app;
    }

    public SystemServices getServicesProvider()
    {
        return new AndroidSystemServices(assets);
    }
}
