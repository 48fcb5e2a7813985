/*
 * Stand-in for the speech engine SDK's reader (the engine can't be had here; no voice is
 * rebuilt). read() tells its listeners audio start, writes a plain tone, 60 ms a character, to
 * the audio destination as 16-bit PCM, then tells them end of speech.
 */
package loquendo.tts.engine;

import java.util.Vector;

public class TTSReader {

	private TTSAudioDestination destination;
	private Vector<TTSAudioDestination> listeners = new Vector<TTSAudioDestination>();
	private int speed = 100;

	/**
	 * Session and device are ignored here, unlike the real reader, which uses both.
	 */
	public TTSReader(TTSSession session, String device) {
	}

	void setDestination(TTSAudioDestination destination) {
		this.destination = destination;
	}

	public void addTTSListener(TTSAudioDestination listener) {
		listeners.add(listener);
	}

	/** No voice data exists: any persona is taken. */
	public void loadPersona(String persona, String language, String style) throws TTSException {
	}

	/**
	 * The parameter is dropped here; the real reader applies it.
	 */
	public void setParam(String name, String value) throws TTSException {
	}

	/** 100 is normal, more is faster. */
	public void setSpeed(int speed) throws TTSException {
		if (speed > 0)
			this.speed = speed;
	}

	public void read(String text, boolean async, boolean fromFile) throws TTSException {
		if (destination == null)
			throw new TTSException("No audio destination");
		fire(0, text);
		int rate = destination.getFrequency(), channels = destination.getChannels();
		int samples = text.length() * rate * 60 / 1000 * 100 / speed;
		byte[] pcm = new byte[samples * channels * 2];
		for (int i = 0, j = 0; i < samples; i++) {
			short v = (short) (8000 * Math.sin(2 * Math.PI * 220 * i / rate));
			for (int c = 0; c < channels; c++) {
				pcm[j++] = (byte) v;
				pcm[j++] = (byte) (v >> 8);
			}
		}
		destination.putData(pcm);
		fire(1, text);
	}

	/** Drops the audio not yet taken. */
	public void stop() throws TTSException {
		if (destination != null)
			destination.cleanBuffer();
	}

	private void fire(int reason, Object data) {
		for (TTSAudioDestination l : listeners)
			l.eventOccurred(new TTSEvent(reason, data));
	}
}
