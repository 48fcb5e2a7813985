package iit.media.android;

import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;

public class CustomAnimationDrawable extends AnimationDrawable {

    /**
     * Index of the frame now shown, from 0 at start(); -1 before it. Each run() call advances it.
     */
    private int mCurFrame = -1;
    private Runnable mCallback = null;

    @Override
    public void run() {
        super.run();

        mCurFrame ++;

        // On the last frame, schedule the finish callback after its duration
        if(mCurFrame == getNumberOfFrames()-1) {
            if(mCallback == null) return;
            // The finish callback fires once the last frame's own duration has elapsed.
            scheduleSelf(mCallback, SystemClock.uptimeMillis()+getDuration(mCurFrame));
        }
    }

    @Override
    public void start() {
        // start() shows the first frame without calling run(), so counting starts there.
        if (!isRunning()) mCurFrame = 0;
        super.start();
    }

    public void setOnFinishCallback(Runnable callback){
        mCallback = callback;
    }

    public Runnable getOnFinishCallback(){
        return mCallback;
    }
}
