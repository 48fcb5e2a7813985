package iit.interfaces.speech.synthesis;

import iit.interfaces.audio.RawFormat;

/** Turns text, marked up by its own TextMarkup, into raw audio.
 */
public interface Renderer extends TextMarkup {

    /** The raw audio format this renderer produces.
     */
    RawFormat getFormat();

    /** Takes the audio of a render as it is made.
     */
    public interface Client {
		/**
		 *
		 * @param buffer the audio
		 * @param length how many bytes of buffer are audio
         * @return true so will continue to output more, false to cease.
		 */
        public abstract boolean generated(byte[] buffer, int length);

		/** The rendering has completed. */
        void finished();
    }

    /** Starts rendering the text, sending its audio to the client and then calling its finished.
     *  Every fragment the text opens must also be closed in it.
     */
    public abstract void render(String text, Client client);
}
