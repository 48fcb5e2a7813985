/*
 * Two tests run audio-loopback.iit with a desktop HOME whose alsa-in.raw holds 3 s of a 440 Hz
 * tone at amplitude 1000, and with -Diit.dump.loopback=true. The first waits for the dump, splits
 * its interleaved pairs into microphone and echo samples, and checks both over the last second.
 * The second puts a folder where the dump would go, then checks that the error is logged and that
 * no NullPointerException follows.
 */
package iit.core.audio.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import iit.Run;

/**
 * app/audio-loopback.iit: the microphone is Java Sound over the ALSA stand-in, reading
 * $HOME/alsa-in.raw; AGCTuning plays it back and Loopback interleaves both into loopback.raw.
 */
public class LoopbackTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void microphoneAndWhatIsPlayedComeInterleaved() throws Exception {
		File home = tmp.getRoot();
		Process x = AGCTest.desktop(home);
		Audio.raw(new File(home, "alsa-in.raw"), Audio.tone(48000, 440, 1000));
		File dump = new File(home, "loopback.raw");
		// No app.root is given, so Run's default app folder is used, while setup makes HOME the
		// working folder where loopback.raw is written.
		Run run = new Run(Arrays.asList("-Diit.dump.loopback=true"), "iit.core.controller.Main",
			"audio-loopback.iit");
		try (AutoCloseable k = () -> {
			run.kill();
			x.destroy();
		}) {
			// the stand-in records its first seconds at once, then in real time as it plays
			Thread.sleep(8000);
			// 4 * 64000 bytes are 64000 pairs of 16-bit samples, 4 s at 16 kHz.
			for (int i = 0; i < 300 && dump.length() < 4 * 64000; i++)
				Thread.sleep(100);
			assertTrue(run.err(), run.err().contains("REGISTER:iit.core.audio.input.Loopback AS PROVIDING EchoAudioInput"));
			short[] pairs = Audio.read(dump);
			assertTrue(run.err(), pairs.length >= 2 * 64000);
			// Even indexes are the microphone, odd ones what was played.
			short[] mic = new short[pairs.length / 2], echo = new short[pairs.length / 2];
			for (int i = 0; i < mic.length; i++) {
				mic[i] = pairs[2 * i];
				echo[i] = pairs[2 * i + 1];
			}
			// the AGC brings the tone's rms of 707 to 1000
			int n = mic.length;
			// A peak of 1000 is rms 707; lifted to rms 1000, the peak becomes 1414, checked over
			// the last 16000 samples (1 s).
			assertEquals(1414, Audio.peak(mic, n - 16000, n), 30);
			assertEquals(440, Audio.hz(mic, n - 16000, n), 5);
			// what AGCTuning played, less any gaps where the output fell behind
			assertEquals(1414, Audio.peak(echo, n - 16000, n), 30);
			// Counts samples above 100 in magnitude; more than half of the last second must be
			// sounding.
			int sounding = 0;
			for (int i = n - 16000; i < n; i++)
				if (Math.abs(echo[i]) > 100)
					sounding++;
			assertTrue("echo sounding " + sounding, sounding > 8000);
		}
	}

	@Test
	public void aDumpFileThatCannotBeOpenedLeavesTheLoopbackReading() throws Exception {
		File home = tmp.getRoot();
		Process x = AGCTest.desktop(home);
		Audio.raw(new File(home, "alsa-in.raw"), Audio.tone(48000, 440, 1000));
		// a folder stands where the dump would go
		new File(home, "loopback.raw").mkdir();
		Run run = new Run(Arrays.asList("-Diit.dump.loopback=true"), "iit.core.controller.Main",
			"audio-loopback.iit");
		try (AutoCloseable k = () -> {
			run.kill();
			x.destroy();
		}) {
			assertTrue(run.err(), run.awaitErr("REGISTER:iit.core.audio.input.Loopback AS PROVIDING EchoAudioInput", 20000));
			assertTrue(run.err(), run.err().contains("loopback.raw (Is a directory)"));
			// Leaves time for any failure in the reading after the failed open to reach stderr.
			Thread.sleep(5000);
			assertFalse(run.err(), run.err().contains("NullPointerException"));
		}
	}
}
