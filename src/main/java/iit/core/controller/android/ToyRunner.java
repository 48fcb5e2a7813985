/*
 * Main subclass for Android, built from a single config name. Once module initialisation finishes
 * it calls back a Callback, and it exposes name-server lookups of modules by class and optional
 * name.
 */
package iit.core.controller.android;

import android.app.Application;

public class ToyRunner extends AndroidMain
{
    private Callback callback;

    public ToyRunner(String config, Application app, Callback callback)
    {
        super(new String[] { config }, app);
        this.callback = callback;
    }

    protected void initialiseModules()
    {
        super.initialiseModules();

        // The callback runs after the superclass has initialised every module, so findModule works
        // inside finishInit.
        callback.finishInit(this);
    }

    public <C> C findModule(Class<C> C, boolean required)
    {
        return getNameServer().find(this, C, required);
    }

    public <C> C findModule(Class<C> C, String name, boolean required)
    {
        return getNameServer().find(this, C, name, required);
    }

    public interface Callback
    {
        public void finishInit(ToyRunner runner);
    }
}
