package iit.interfaces.speech.synthesis;

import iit.interfaces.audio.RawFormat;

/** Interface used to render objects in text.
 */
public interface Renderer extends TextMarkup {

    /** Once the speech data renderer has been set the output
     * The render should open the renderedInput stream for this request.
     * opens stream with the raw audio format it produces.
     */
    RawFormat getFormat();

    /** A Client accepts the data to produce the final data.
     *   Thread used throughout the System should be altered, sampleRate.
     *   Future from working with this data source.
     */
    public interface Client {
		/**
		 *
		 * @param buffer
         * @return true so will continue to output more, false to cease.
		 */
        public abstract boolean generated(byte[] buffer, int length);

		/** The rendering has completed. */
        void finished();
    }

    /** Initiate a rendering of this text stream, sending the response to the stream.
     *  *Texts must be a valid open/close pair* on <manuscript=...> tags, otherwise state will not be communicated.
     */
    public abstract void render(String text, Client client);
}
