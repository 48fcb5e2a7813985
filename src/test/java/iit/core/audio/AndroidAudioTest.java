/*
 * Under Robolectric, feeds the shadow AudioRecord a known ramp and captures every byte written to
 * shadow AudioTracks, then starts audio.iit. The test checks that an AudioInput stream delivers
 * the ramp, gives zeros while muted and the ramp again once unmuted, and that bytes put into an
 * AudioOutput stream reach the track unchanged.
 */
package iit.core.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import iit.core.controller.android.ToyRunner;
import iit.core.controller.android.Toys;
import iit.interfaces.audio.AudioInput;
import iit.interfaces.audio.AudioOutput;
import iit.interfaces.audio.RawFormat;

@RunWith(RobolectricTestRunner.class)
public class AndroidAudioTest {

	/** The microphone: a ramp of 16-bit samples rising by 7, paced at 16 kHz. */
	static class Ramp implements ShadowAudioRecord.AudioRecordSource {
		/**
		 * Grows as an int, but only its low 16 bits are written, so the samples wrap like shorts.
		 */
		int next = 0;
		public int readInByteArray(byte[] b, int offset, int len, boolean blocking) {
			// Writes little-endian pairs; an odd last byte is left unwritten and is not counted in
			// the returned length.
			for (int i = 0; i + 1 < len; i += 2, next += 7) {
				b[offset + i] = (byte) next;
				b[offset + i + 1] = (byte) (next >> 8);
			}
			// len bytes are len/2 samples, which at 16 samples per ms take len/32 ms; 3200 bytes
			// give 1600 samples in 100 ms.
			try { Thread.sleep(len / 32); } catch (InterruptedException e) { }
			return len & ~1;
		}
	}

	static boolean isRamp(int[] s) {
		for (int i = 1; i < s.length; i++)
			if ((short) (s[i - 1] + 7) != s[i]) return false;
		return true;
	}

	/** Reads the latest samples until the test holds, for at most 5 s. */
	static boolean latest(AudioInput.Stream stream, Predicate<int[]> test) {
		int[] samples = new int[1600];
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
			// Each try reads 1600 fresh samples; false once 5 s have passed without a match.
			stream.reset();
			stream.getSamples(samples);
			if (test.test(samples)) return true;
		}
		return false;
	}

	@Test
	public void microphoneReachesTheInputStreamsAndStreamsReachTheTrack() throws Exception {
		ShadowAudioRecord.setSource(new Ramp());
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		ShadowAudioTrack.addAudioDataListener((AudioTrack t, byte[] data, android.media.AudioFormat f) -> played.write(data, 0, data.length));
		ToyRunner runner = Toys.run("audio.iit", new File("app").getAbsolutePath(), null);

		AudioInput input = runner.findModule(AudioInput.class, true);
		AudioInput.Stream stream = input.open();
		int[] samples = new int[1600];
		stream.getSamples(samples);
		assertTrue(isRamp(samples));

		// Muted, the recorder is released and the stream gets silence; unmuted, a new recorder reads.
		input.mute(true);
		// An all-zero array means silence.
		assertTrue(latest(stream, s -> Arrays.equals(new int[1600], s)));
		input.mute(false);
		assertTrue(latest(stream, AndroidAudioTest::isRamp));

		AudioOutput output = runner.findModule(AudioOutput.class, true);
		AudioOutput.Stream out = output.open(new RawFormat(16000, 16, 1, true, false));
		byte[] sound = new byte[8000];
		for (int i = 0; i < sound.length; i++)
			sound[i] = (byte) (i * 13);
		out.putSamples(sound, 0, sound.length);
		// Compared with everything played since start, so these 8000 bytes must be the only data
		// that reached a track.
		assertArrayEquals(sound, played.toByteArray());
	}
}
