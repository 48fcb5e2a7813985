/*
 * Contract for a media player that plays playlists of Image, Video or Audio items, can be stopped,
 * paused and resumed, reports whether it is playing, and calls finishPlaying on each added Client
 * when playback ends.
 */
package iit.interfaces.media;

import iit.data.media.Audio;
import iit.data.media.Image;
import iit.data.media.Video;

import java.util.Vector;

public interface MultimediaPlayer {
    /**
     * Name-service key, the fully qualified interface name.
     */
    public static final String SERVICE = MultimediaPlayer.class.getName();

    /** Told when the player has finished playing */
    public interface Client {
        void finishPlaying();
    }

    public boolean isPlaying();

    public void addClient(Client c);

    public void removeClient(Client c);

    public void showImage(Vector<Image> playlist);

    public void playVideo(Vector<Video> playlist);

    public void playAudio(Vector<Audio> playlist);

    public void stop();

    public void pause();

    public void resume();
}
