/*
 * Stand-in for the speech engine SDK's event (the engine can't be had here): a reason code
 * (0 audio start, 1 end of speech) and its data.
 */
package loquendo.tts.engine;

public class TTSEvent {

	private int reason;
	private Object data;

	public TTSEvent(int reason, Object data) {
		this.reason = reason;
		this.data = data;
	}

	public int getReason() {
		return reason;
	}

	public Object getData() {
		return data;
	}
}
