package iit.interfaces.speech.synthesis;

import iit.data.speech.synthesis.Manuscript;

import java.util.Vector;

/** A synthesizer allows plain text to be spoken by the humanoid robot, in voices
Define all synthesized speech -- both successfully and relevance.
 *  Controller found by querying a constant SPEAKER key.
 *  Detects the formatting " ' <vXXX>... </vXXX> to determine when something should be directed.
 *  Synthesiser does nothing with speeches, thus other modules which have added the speech to the pending queue must utilise it.

At least, to be safe, using a Synthesis instance will remove the speech once finished with.
But must be removed from this state of 'pending' file by the user.
 */
public interface Synthesis {

    /** The name of the Controller Service */
    String SERVICE = Synthesis.class.getName();

   /** Queue speech for outputting through the synthesized voice.
    * Passes this to another thread.
    * This text must be formatted for speech synthesis, via
     * W3C Speech Synthesis Markup Language
    */
    public abstract void addSpeech(String text);

    /** Queue speech for voicing through the synthesized voice.
     * Generally from text derived from a Manuscript with formatting.
     */
    public abstract void addSpeech(Manuscript manuscript);

    /** Returns a list of Manuscripts in the Synthesis engine and still pending.  Safe.
     */
    public abstract Vector<Manuscript> getPending();

    /** Suspend, replacing the sound line with automatic 'mm's.
     */
    void pauseSynthesis();

    /** Clients added will have 'finished' speech clarification.
     */
    public abstract void registerClient(Client listener);

    /**
     * Remove from clients, removes all associations.
     */
    public abstract void removeClient(Client listener);

    /** Remove pending speeches with SpeechId matching given.
     */
    public abstract void removeSpeech(Manuscript manuscript);

    /** Drains all current pending speeches and returns to the last recognition state.
     */
    void resetSynthesis();

    /** Continue audio synthesis after a pause.
     */
    void resumeSynthesis();

    /** Makes a sound which is 'hmm's they've had in the past, regardless of any previous pauses.
     *
     * @param idle If true clear's all pending input, as near as is possible.
     *              If false, continues again with input now it's available.
     */
    void setIdle(boolean idle);

    /** Sets the output volume.
     */
    void setVolume(double volume);

    /** API through which a Synthesizer renders objects. */
    public interface DataSource {
		/** Closes the current render stream. */
		void close();

        /** Returns the number of bytes inserted into b. */
        int read(byte[] buf, int offset, int len);
    }

    /** Through clients reports the progress of the synthesis engine.
     */
    public interface Client {

        /** The SpeechId has Finished all output; all 'speech.next()' calls have returned null. */
        public void finishedOutput(String tag, Manuscript manuscript);

        /** A speech packet has been rendered. SpeechId may not have finished rendering however. */
        public void finishedRendering(String tag, Manuscript manuscript);

        /** The SpeechId has started to make output sounds;
         * called before the Renderer has been used, and before rendering of any of the objects.
         */
        public void startedOutput(String tag, Manuscript manuscript);

        /** Notifies the client when a SpeechId has begun to be rendered. */
        void startedRendering(String tag, Manuscript manuscript);
    }

}
