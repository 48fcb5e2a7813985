/*
 * Stand-in for the speech engine SDK's exception (the engine can't be had here): a plain checked
 * exception with a message.
 */
package loquendo.tts.engine;

public class TTSException extends Exception {

	public TTSException(String message) {
		super(message);
	}
}
