package iit.interfaces.speech.synthesis;

import iit.data.speech.synthesis.Manuscript;

import java.util.Vector;

/** Speech output: queues text and manuscripts to be spoken, and tells its clients when the
 *  tagged manuscripts among them start and finish rendering and playing.
 */
public interface Synthesis {

    /** The name of the Controller Service */
    String SERVICE = Synthesis.class.getName();

   /** Queues plain text to be spoken.
    */
    public abstract void addSpeech(String text);

    /** Queues a manuscript, with its submanuscripts, to be spoken.
     */
    public abstract void addSpeech(Manuscript manuscript);

    /** Returns the queued manuscripts still to be played, in the order they play.
     */
    public abstract Vector<Manuscript> getPending();

    /** Pauses the audio output until resumeSynthesis.
     */
    void pauseSynthesis();

    /** Adds a client to be told of the tagged manuscripts as they are rendered and played.
     */
    public abstract void registerClient(Client listener);

    /**
     * Stops telling this client.
     */
    public abstract void removeClient(Client listener);

    /** Takes this manuscript, the object that was queued, out of the queue with its unplayed audio.
     */
    public abstract void removeSpeech(Manuscript manuscript);

    /** Drops all queued speech and the audio not yet played.
     */
    void resetSynthesis();

    /** Continue audio synthesis after a pause.
     */
    void resumeSynthesis();

    /** Tells the synthesis whether the rest of the system is idle.
     *
     * @param idle If true, rendering may run further ahead of the audio output.
     *              If false, it keeps a shorter backlog.
     */
    void setIdle(boolean idle);

    /** Sets the output volume.
     */
    void setVolume(double volume);

    /** Audio that a manuscript's data_source plays in place of rendered text. */
    public interface DataSource {
		/** Closes the current render stream. */
		void close();

        /** Reads audio into buf; returns the number of bytes read, 0 or less at the end. */
        int read(byte[] buf, int offset, int len);
    }

    /** Told of the progress of each tagged manuscript.
     */
    public interface Client {

        /** The audio of the manuscript with this tag has finished playing. */
        public void finishedOutput(String tag, Manuscript manuscript);

        /** The manuscript with this tag has been rendered; its audio may not have played yet. */
        public void finishedRendering(String tag, Manuscript manuscript);

        /** The audio of the manuscript with this tag has started to play.
         */
        public void startedOutput(String tag, Manuscript manuscript);

        /** The manuscript with this tag has begun to be rendered. */
        void startedRendering(String tag, Manuscript manuscript);
    }

}
