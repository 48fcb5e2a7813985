/*
 * Plays audio playlists through one MediaPlayer held in a static field, so every instance shares
 * it. It also shows image playlists as a one-shot frame animation on the view's background, and
 * plays the first item of a video playlist in the view, which must be a VideoView. The object
 * registers itself under both the multimedia-player and screen services. setEnvironment must
 * supply the view before image or video calls do anything, and audio plays only after initialise
 * has created mp. playAudio queues the items and starts the first; the completion listener starts
 * each next item and notifies the active client after the last. Image and video work is posted to
 * the system thread.
 */
package iit.media.android;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.VideoView;

import iit.data.media.Audio;
import iit.data.media.Image;
import iit.data.media.Video;
import iit.interfaces.controller.Controller;
import iit.interfaces.controller.SystemServices;
import iit.interfaces.media.MultimediaPlayer;
import iit.interfaces.media.Screen;
import iit.utils.ModuleBase;

import java.util.Vector;

public class AndroidPlayer extends ModuleBase implements MultimediaPlayer, Screen{

    /**
     * Created once, in initialise. The null checks in isPlaying, stop, pause and resume cover
     * calls made before that.
     */
    private static MediaPlayer mp;
    /** The items of the audio playlist still to play, shared like mp. */
    private static Vector<Audio> pending;
    /**
     * Set by setEnvironment. For images it only holds the background; for video it is cast to
     * VideoView.
     */
    private View view;
    private Vector<MultimediaPlayer.Client> clientDB;
    /**
     * The most recently added client. It is told finishPlaying on stop or at the end of an audio
     * playlist, and is null after being removed.
     */
    private MultimediaPlayer.Client activeClient;
    private final static String IMAGE_BASE = "media/images/";
    private final static String AUDIO_BASE = "media/audios/";
    private final static String VIDEO_BASE = "media/videos/";

    public AndroidPlayer(Controller c, Object o, String[] args){
        super(c, o, args);
    }

    @Override
    public void initialise(){
        super.initialise();
        // Only the first call builds the player and listener. The listener is bound to the
        // instance that ran it, so it reads that instance's activeClient.
        if(mp==null){
            mp = new MediaPlayer();
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer p) {
                    // Reports natural end of playback, after a playlist's last item, to the most
                    // recently added client.
                    if (!playNext() && activeClient != null) activeClient.finishPlaying();
                }
            });
        }
    }

    @Override
    public void register() {
        controller.getNameServer().register(MultimediaPlayer.SERVICE, this);
        controller.getNameServer().register(Screen.SERVICE, this);
    }

    public boolean isPlaying() {
        // Reports false before initialise.
        return (mp != null) ? mp.isPlaying() : false ;
    }

    public void addClient(MultimediaPlayer.Client c) {
        if(clientDB==null) clientDB = new Vector<MultimediaPlayer.Client>();
        // Each added client becomes active, even if others are registered. Adding the same client
        // twice stores it twice.
        activeClient = c;
        clientDB.add(c);
    }

    public void removeClient(MultimediaPlayer.Client c) {
        if(clientDB==null) return;
        if(!clientDB.contains(c)) return;
        // Removing the active client clears it; removing another leaves the active one.
        if (activeClient == c) activeClient = null;
        // Vector.remove(Object) drops only the first occurrence, so a client added twice stays
        // listed once.
        clientDB.remove(c);
    }


    public void showImage(final Vector<Image> playlist) {

        if(playlist == null || playlist.size() == 0) return;

        if (view == null) return;

        Runnable r = new Runnable() {
            @Override
            public void run() {

                final CustomAnimationDrawable animation = new CustomAnimationDrawable();

                for(Image img : playlist){
                    String path = IMAGE_BASE + img.filename;
                    // Each frame is read from IMAGE_BASE plus the filename and shown for
                    // img.duration. For example, durations 500 and 1000 run 1.5 s in total; being
                    // one-shot, the animation then stays on the last frame.
                    animation.addFrame(Drawable.createFromStream(
                            SystemServices.getServices().openIn(path),
                            img.filename), img.duration);

                    System.gc();
                }
                animation.setOneShot(true);

                view.setBackgroundDrawable(animation);

                // Starting is posted to the view's queue so it runs after the new background has
                // been set.
                view.post(new Runnable() {
                    public void run() {
                        animation.start();
                    }
                });
                // CustomAnimationDrawable schedules this no-op after the last frame's duration.
                animation.setOnFinishCallback(new Runnable() {
                    public void run() {
                        // DO Nothing!
                    }
                });
            }
        };
        SystemServices.getServices().runOnSystemThread(r);
    }

    public void playVideo(final Vector<Video> playlist) {
        if(playlist == null || playlist.size() == 0) return;
        if (view == null) return;

        Runnable r = new Runnable() {
            @Override
            public void run() {

                // Play only the first item!
                String path = SystemServices.getServices().getAppRoot() + VIDEO_BASE + playlist.get(0).filename;
                // Throws ClassCastException on the system thread if the environment view is not a
                // VideoView.
                VideoView vv = (VideoView) view;
                vv.setVideoPath(path);
                vv.start();
            }
        };
        SystemServices.getServices().runOnSystemThread(r);
    }


    public void playAudio(final Vector<Audio> playlist) {
        if(playlist == null || playlist.size()==0) return;
        // The items play one after another: the end of each starts the next.
        pending = new Vector<Audio>(playlist);
        // If every item fails, nothing plays and no client is told.
        playNext();
    }

    /**
     * Starts the next pending item. prepare() is synchronous and blocks the calling thread.
     * @return false when no item is left.
     */
    private boolean playNext() {
        final String appRoot = SystemServices.getServices().getAppRoot();
        // For example, with [a, b, c] where a fails, b starts and true is returned; c starts when
        // b completes.
        while (pending != null && !pending.isEmpty()) {
            Audio audio = pending.remove(0);
            try {
                // A used player must be reset before it takes a new data source.
                mp.reset();
                mp.setDataSource(appRoot + AUDIO_BASE+ audio.filename);
                mp.setVolume(audio.volume, audio.volume);
                mp.prepare();
                mp.start();
                return true;
            } catch (Exception e) {
                // A failing item is logged and the next one is tried.
                e.printStackTrace();
            }
        }
        return false;
    }

    public void stop() {
        if(mp==null) return;
        // The pending queue is kept, and the active client is told even if nothing was playing.
        mp.stop();
        if (activeClient != null) activeClient.finishPlaying();
    }

    public void pause() {
        if(mp==null) return;
        mp.pause();
    }

    public void resume() {
        if(mp==null) return;
        mp.start();
    }

    @Override
    public void setEnvironment(View view){
        this.view = view;
    }
}
