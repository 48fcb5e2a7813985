/*
 * Builds signals as short[] (silence, sine tone, seeded noise) and joins them. It writes them as
 * raw little-endian or WAV files and reads raw samples back, measures peak and zero-crossing
 * frequency, and picks a free TCP port for a test to pass on.
 */
package iit.core.audio.input;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Random;

/** Test audio made on the spot: 16 kHz 16-bit mono little-endian samples. */
class Audio {

	static final int RATE = 16000;

	static short[] silence(int samples) {
		return new short[samples];
	}

	static short[] tone(int samples, double hz, int amplitude) {
		short[] s = new short[samples];
		for (int i = 0; i < samples; i++)
			s[i] = (short) (amplitude * Math.sin(2 * Math.PI * hz * i / RATE));
		return s;
	}

	static short[] noise(int samples, int amplitude) {
		// A fixed seed gives the same noise on every run.
		Random r = new Random(1);
		short[] s = new short[samples];
		for (int i = 0; i < samples; i++)
			s[i] = (short) (r.nextInt(2 * amplitude + 1) - amplitude);
		return s;
	}

	static short[] join(short[]... parts) {
		int n = 0;
		for (short[] p : parts)
			n += p.length;
		short[] all = new short[n];
		n = 0;
		for (short[] p : parts) {
			System.arraycopy(p, 0, all, n, p.length);
			n += p.length;
		}
		return all;
	}

	static byte[] bytes(short[] s) {
		ByteBuffer b = ByteBuffer.allocate(2 * s.length).order(ByteOrder.LITTLE_ENDIAN);
		// The short view writes through into the byte array in the buffer's little-endian order.
		b.asShortBuffer().put(s);
		return b.array();
	}

	static File raw(File f, short[] s) throws IOException {
		Files.write(f.toPath(), bytes(s));
		return f;
	}

	/** A plain 44-byte header WAV file, mono 16-bit, at the given rate. */
	static File wav(File f, int rate, short[] s) throws IOException {
		ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		// RIFF size is 36 plus the data size; then the fmt chunk of 16 bytes: PCM 1, 1 channel,
		// the rate, byte rate 2 * rate, block align 2, 16 bits, and finally the data size. For
		// 16000 samples, data is 32000 bytes and RIFF 32036.
		h.put("RIFF".getBytes()).putInt(36 + 2 * s.length).put("WAVEfmt ".getBytes()).putInt(16)
			.putShort((short) 1).putShort((short) 1).putInt(rate).putInt(2 * rate).putShort((short) 2)
			.putShort((short) 16).put("data".getBytes()).putInt(2 * s.length);
		Files.write(f.toPath(), h.array());
		// The samples go after the header already written.
		Files.write(f.toPath(), bytes(s), java.nio.file.StandardOpenOption.APPEND);
		return f;
	}

	static short[] read(File f) throws IOException {
		return samples(Files.readAllBytes(f.toPath()));
	}

	static short[] samples(byte[] b) {
		// An odd trailing byte is dropped.
		short[] s = new short[b.length / 2];
		ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
		return s;
	}

	/** Largest magnitude in s[from..to). */
	static int peak(short[] s, int from, int to) {
		int p = 0;
		// Bounds are clamped to the array; Math.abs(-32768) gives 32768, which fits an int.
		for (int i = Math.max(0, from); i < Math.min(to, s.length); i++)
			p = Math.max(p, Math.abs(s[i]));
		return p;
	}

	/** Rising zero crossings a second in s[from..to). */
	static double hz(short[] s, int from, int to) {
		int n = 0;
		for (int i = from + 1; i < to; i++)
			if (s[i - 1] < 0 && s[i] >= 0)
				n++;
		// Crossings scaled to one second: 440 crossings in a 16000-sample window give 440 Hz.
		// Unlike peak, the bounds here are not clamped.
		return n * (double) RATE / (to - from);
	}

	static int freePort() throws IOException {
		// Port 0 lets the system choose; the socket closes on return, so the port is free but
		// could be taken again before use.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}
}
