/*
 * Writes captured audio into numbered raw dump files, checking the enabling attribute on every
 * non-null put. The short overloads pack two bytes per sample and then, like the other byte
 * overloads, call the synchronized byte put, which owns the current file, its byte count and the
 * next file number.
 */
package iit.debug.utils;

import iit.utils.Attributes;
import iit.utils.AudioCapture;
import iit.utils.CyclicByteBuffer;
import iit.utils.DumpFile;

/**
 * Captures audio to the raw files name_0.raw, name_1.raw, ... while the attribute enableAttr is
 * true. put(null) ends the current file; a file that reaches maxBytes is continued in the next.
 */
public class GenericAudioCapture implements AudioCapture {

	private final String name;
	private final int maxBytes;
	private final String enableAttr;
	private DumpFile file = null;
	private int count = 0;
	private int written = 0;

	public GenericAudioCapture(String name, int maxBytes, String enableAttr) {
		this.name = name;
		this.maxBytes = maxBytes;
		this.enableAttr = enableAttr;
	}

	private boolean enabled() {
		Attributes.AttributeDescription ad = Attributes.getDescription(enableAttr);
		// A changed attribute value wins over the stored one; with neither, the boolean config
		// decides, defaulting to false.
		String v = ad == null ? null : (ad.modified_value != null ? ad.modified_value : ad.value);
		return v != null ? Boolean.parseBoolean(v.trim()) : Attributes.getBoolConfig(enableAttr, false);
	}

	public synchronized void put(byte[] audio, int offset, int len) {
		if (audio == null) {
			// Checked before enabled, so a file can be ended even while capture is off; count
			// keeps rising, so the next data opens a new number.
			file = null;
			return;
		}
		if (!enabled())
			return;
		while (len > 0) {
			if (file == null || written >= maxBytes) {
				file = new DumpFile(name + "_" + (count++) + ".raw");
				written = 0;
			}
			// Example: maxBytes 1000, written 900, len 250: 100 bytes finish this file, then a new
			// file takes the other 150.
			int n = Math.min(len, maxBytes - written);
			file.write(audio, offset, n);
			written += n;
			offset += n;
			len -= n;
		}
	}

	public void put(byte[] audio, int len) {
		put(audio, 0, len);
	}

	public void put(byte[] audio) {
		put(audio, 0, audio == null ? 0 : audio.length);
	}

	public void put(short[] audio, int offset, int len) {
		if (audio == null) {
			put((byte[]) null);
			return;
		}
		byte[] b = new byte[len * 2];
		for (int i = 0; i < len; i++)
			CyclicByteBuffer.sampleToBytes(b, i * 2, audio[offset + i]);
		put(b, 0, b.length);
	}

	public void put(short[] audio, int len) {
		put(audio, 0, len);
	}

	public void put(short[] audio) {
		put(audio, 0, audio == null ? 0 : audio.length);
	}
}
