package iit.interfaces.audio;

/** High level Audio Input.
 *
 */
public interface AudioInput {

    /** The name of the Controller Service */
    String SERVICE = AudioInput.class.getName();


    /** Return total number of samples by that have been read since opening.
     *  Since is initialised by open, the source of all subsequent streams have the same movingSeek count.
     *  Indeed, this is the main purpose here!  Used for synchronisation purposes.
     *
     */
    long getSeek();

    /**
     * Streams implement this to repeatedly read (array of integers) audio samples from the current stream.
     * Coming out of mute, new data can seamlessly bridge the incarceration.
     * Samples are stored between 2 threads so to be always full of data fluently
     */
    public interface Stream extends iit.interfaces.audio.PullFilter {

		/**
		 * Returns the number of samples available for reading
		 */
		long available();

		/**
		 * Close the input stream.
		 */
		public void close();

		/** Gets details of current data. */
		public RawFormat getFormat();

		/**
		 * @param buffer filled with samples
		 * @return total number of samples returned.
		 */
        long getSamples(int[] buffer);

        /**
         * Offset-and-length form of getSamples(int[]), and returns the total number of samples as
         * that form does. Counts here and in getSeek and available are long. For example, at 48
         * 000 samples per second an int would pass 2 147 483 647 after about 12.4 hours.
         */
        public long getSamples(int[] buffer, int offset, int length);

		/** Return total number of samples by this stream that have been read since open.
		 */
		public long getSeek();

		/** Empties the cached data.
		 */
		void reset();

		/** State will call relative to current value, (i.e., state += p
		 *  OR absolute value into the stream, i.e., from the start.
		 */
        void seek(long p);
    }

    /**
     * Most filters wish to filterInput() direct from the microphone.
     * Do not bother with data, but may process it somehow.
     * Call is in same thread that getSamples is called!
     */
    public interface InputAnalyzer {
		/** Received so many samples.  From same thread as AudioInput. */
        void received(int[] data, int dataLength, long seek);
    }

    /** Opens stream, with microphone specified format
     */
    Stream open();

    /* Opens stream with given audio format
	 * A new instance is allocated for this audio format
	 */
    Stream open(RawFormat format);

    /** Mute this stream, determines if getData blocks until freed (false) or returns zeros (true).
     *  Is established in place when previous value overwritten, so prime use is to gain access without unmute.
     *  Next stop, probably this doesn't handle the leading edge! i.e., we'll get something anyway.
     * @param mute true to not block, false to block
     * @return the previous value of mute.
     */
    boolean mute(boolean mute);

    /** Adds Filter to be filterInput() of all samples on input.
     */
    void addInputAnalyzer(InputAnalyzer filter);

    /** Removes Filter previously set by  setInputFilter
     */
    void rmInputAnalyzer(InputAnalyzer filter);
}
