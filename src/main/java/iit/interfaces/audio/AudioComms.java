package iit.interfaces.audio;

/**
 * This is the audio communications() is used to allow sending audio data between server and client pairs.
 * The audio can be streamed live or queued.
 *
 */

public interface AudioComms {

	/** The name of the Controller Service */
	public static final String SERVICE = AudioComms.class.getName();

	/**
	 * Receive an audio buffer in its entirety or not at all. Blocks until success.
     * Returns total number of samples written.
	 */

	int receive(int[] buffer, int count);

	/** Sends an audio buffer. */
	void send(int[] buffer, int count);

}
