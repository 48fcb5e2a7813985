/*
 * Stand-in for the speech engine SDK's audio destination (the engine can't be had here). The
 * reader it is made for writes its PCM into this object's buffer; getBufferData drains it.
 */
package loquendo.tts.engine;

import java.io.PipedInputStream;

public class TTSAudioDestination {

	private byte[] buffer = new byte[0];
	private int frequency = 16000;
	private int channels = 1;

	/**
	 * The device argument is ignored here; whatever device is named, the destination only queues
	 * audio for getBufferData.
	 */
	public TTSAudioDestination(TTSReader reader, String device) {
		reader.setDestination(this);
	}

	/** Only 16-bit linear PCM is produced. */
	public void setAudio(int frequency, String encoding, int channels) throws TTSException {
		if (!"linear".equals(encoding))
			throw new TTSException("Unsupported audio encoding " + encoding);
		this.frequency = frequency;
		this.channels = channels;
	}

	int getFrequency() {
		return frequency;
	}

	int getChannels() {
		return channels;
	}

	synchronized void putData(byte[] data) {
		byte[] b = new byte[buffer.length + data.length];
		System.arraycopy(buffer, 0, b, 0, buffer.length);
		System.arraycopy(data, 0, b, buffer.length, data.length);
		buffer = b;
	}

	/** Moves up to data.length queued bytes into data; returns how many (0 when empty). */
	public synchronized int getBufferData(byte[] data) {
		int n = Math.min(data.length, buffer.length);
		System.arraycopy(buffer, 0, data, 0, n);
		byte[] b = new byte[buffer.length - n];
		System.arraycopy(buffer, n, b, 0, b.length);
		buffer = b;
		return n;
	}

	/** Drops the queued bytes; returns how many there were. */
	public synchronized int cleanBuffer() {
		int n = buffer.length;
		buffer = new byte[0];
		return n;
	}

	public void deallocateBuffer() {
		cleanBuffer();
	}

	/** No pipe is fed: audio goes through getBufferData. */
	public void setPipe(PipedInputStream pis) {
	}

	/** No thread is kept. */
	public void killThread() {
	}

	/** Called by the reader for each event. */
	public void eventOccurred(TTSEvent event) {
	}
}
