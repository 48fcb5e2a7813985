package iit.utils;

/**
 * Typical interface that is presented for capturing an audio
 * stream. Arrays of bytes/shorts are ingested by the audio
 * stream object.
 */

public interface AudioCapture {
	/**
	 * Sinks take byte or short arrays, whole or limited to a slice by offset and length.
	 */
	public void put(byte audio[],int offset, int len);
	public void put(byte audio[],int len);
	public void put(byte audio[]);
	public void put(short audio[],int offset, int len);
	public void put(short audio[],int len);
	public void put(short audio[]);
}
