package iit.interfaces.audio;

/** Audio output system manages sound output, streaming audio, and asynchronous sounds.
Defines the data which would ultimately be reproduced through the speaker.
 *  Has details of 'total gain' (not linear).
 *  Streams:  each stream represents a form of sound out, and doesn't necessarily imply AudioData is presented,
 *      only that ultimately it will be. 
*   Note? synchronous sounds are those closest to the speaker number; generally speech, and are therefore treated
 *      being defined as 'level 1' for auditory processing.
 */
public interface AudioOutput {

    /** The name of the Controller Service */
    String SERVICE = AudioOutput.class.getName();

	/**
	 * Create a new sound File.  Associates format with the stream.
	 *
	 * @param sound
	 * @param format
	 *            The audio format of this sound stream
	 */
    public abstract void play(String sound, RawFormat format);

    /**
     * Takes the same sound and format arguments as play.
     */
    void playAsync(String sound, RawFormat format);

    /** Sets nominal dB level = 1.0 alters Sound Gain.
     */
    void setMasterVolume(double v);

    /** Streams are essentially the connection between the application and the speaker.
     *
     */
    public interface Stream
    {

		/**
		 * @return the number of samples available for writing to input.
		 */
        public abstract long available();

        /**
         * The current stream no longer attached to the device.
         *
         * SamplesStream [and stream] therefore free to be destroyed, closed EVERYTHING.
         *
         */
        public void close();

        /**
         * Stream offers flush separately from close. queuedSamples reports how many samples are
         * still waiting to play.
         */
        public void flush();

        /**
		 * @return the format of the current sound writing.
		 */
		public RawFormat getFormat();

        /**
		 * Lock the current stream from writing to the speaker.
		 */
        public void pause();

        /**
		 * pads the end of the buffer with silence, instead of loading the data
		 * with it.
		 */
        public long putSamples(byte[] buff, int offset, int length);

        /**
         * @return samples queued for playing.
         */
        public abstract long queuedSamples();

        /**
		 * Unlock the current stream to continue writing to the speaker.
		 */
        public abstract void resume();

        /**
		 * Sets the clients sound gain to a 'multiplier' amount.
		 */
        public abstract void setVolume(double gain);
    }

    /** Use AudioOutputStream with known format.
     * Just use default SplitAudioOutputStream format as much as possible.
     */
    Stream open();

    /**
     * Variant of open() that fixes the stream's format. getFormat on the returned Stream reports
     * that format.
     */
    public Stream open(RawFormat format);

    /** Loopback is used using a filter at the output of the speakers, to determine what is actually suppose to come from the speaker.
     *
     */
    public interface Loopback
    {
		/**
		 * Called from SamplesStream Thread
		 */
        public abstract void write(byte[] buff, int offset, int length, Stream stream);
    }

    /** Add a loopback.
     */
    public abstract void addLoopback(Loopback l);
    /**
     * Undoes addLoopback for the same Loopback instance. Loopback.write is called from the
     * SamplesStream thread, not the caller's thread.
     */
    public abstract void deleteLoopback(Loopback l);
}
