package iit.interfaces.media;

import android.view.View;

public interface Screen {
    /**
     * Name-service key, the fully qualified interface name.
     */
    public static final String SERVICE = Screen.class.getName();

    /** Sets the environment used for all screen events and icons */
    public abstract void setEnvironment(View env);
}
