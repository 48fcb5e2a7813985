/*
 * Runs the audio tools' main methods as child processes through Run, on raw audio written to a
 * temporary folder, and checks the speech boundaries they print to stderr and the files they leave
 * behind. The shared SPEECH clip has its tone between samples 32000 and 64000, so each boundary
 * check brackets those two numbers. Run.setup is a static hook applied to every child's
 * ProcessBuilder: a test that redirects output replaces it, and plain() puts back a no-op after
 * every test so later children start unredirected. MultiPower's traces go to the fixed folder MP,
 * which delete() clears before any run whose trace sizes are counted.
 */
package iit.core.audio.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import iit.Run;

/** The audio mains, each on audio made here. */
public class MainsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A fixed path outside the per-test folder, so its files outlive a test and a later run can
	 * find them; each test clears it before counting bytes.
	 */
	static final File MP = new File("/tmp/MP");

	/** 2 s of silence, 2 s of a speech-like tone, 2 s of silence. */
	static final short[] SPEECH = Audio.join(Audio.silence(32000), Audio.tone(32000, 300, 1500), Audio.silence(32000));

	@After
	public void plain() {
		Run.setup = b -> {
		};
	}

	/**
	 * Takes the first match of pattern in the stderr text, fails with that whole text as the
	 * message when there is none, and parses capture group 1, so every pattern needs one numeric
	 * group; "-?" must be written into the pattern where a value can be negative.
	 */
	static long at(String err, String pattern) {
		Matcher m = Pattern.compile(pattern).matcher(err);
		assertTrue(err, m.find());
		return Long.parseLong(m.group(1));
	}

	/**
	 * Deletes only the files directly inside dir and then dir itself; listFiles gives null when
	 * dir does not exist, so the first run on a clean machine passes.
	 */
	static void delete(File dir) {
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files)
				f.delete();
		dir.delete();
	}

	@Test
	public void multiPowerFindsTheSpeechAndFlushesItsTraces() throws Exception {
		File in = Audio.raw(tmp.newFile("in.raw"), SPEECH);
		delete(MP);
		Run run = new Run("iit.core.audio.input.filter.MultiPower", in.getPath());
		assertEquals(0, run.await(30000));
		long start = at(run.err(), "StartSpeech:(\\d+):"), end = at(run.err(), "EndSpeech:(\\d+):");
		// The start may come up to 12000 samples (0.75 s at 16 kHz) before the tone's onset at
		// 32000, and the end up to 12000 after its offset at 64000.
		assertTrue(run.err(), start > 32000 - 12000 && start < 32000 && end > 64000 && end < 76000);
		// every sample of each trace reaches its file
		assertEquals(2 * SPEECH.length, new File(MP, "MultiPower_SPEECH.raw").length());
		// The filtered copy keeps every sample, with silence before the detected start and the
		// tone's 1500 peak, within 2, in the middle second.
		short[] kept = Audio.read(new File(MP, "filtered.raw"));
		assertEquals(SPEECH.length, kept.length);
		assertEquals(0, Audio.peak(kept, 0, (int) start));
		assertEquals(1500, Audio.peak(kept, 32000, 64000), 2);

		// its tool on a 4-sample stride: the start is backed off by the slices' reach in samples
		run = new Run("iit.core.audio.input.filter.MultiPowerLL", in.getPath());
		assertEquals(0, run.await(30000));
		// This tool prints its boundaries in another format, and its start may be negative, so the
		// sign is allowed.
		start = at(run.err(), "SPEECH START @(-?\\d+)");
		assertTrue(run.err(), start > 32000 - 12000 && start < 32000);
		assertTrue(run.err(), at(run.err(), "SPEECH STOP @(\\d+)") > 64000);
		// One 16-bit value per 4 input samples: 96000 samples give 24000 values, that is 48000
		// bytes, or SPEECH.length / 2.
		assertEquals(SPEECH.length / 2, new File(MP, "MultiPower_SPEECH.raw").length());

		// the first form, with the window sizes and bands given on the command line
		delete(MP);
		run = new Run("iit.core.audio.input.filter.OldMultiPower", in.getPath(), "4096", "0:512:10:300",
			"512:1024:10:300", "1024:2048:10:300", "2048:4096:10:300");
		assertEquals(0, run.await(30000));
		start = at(run.err(), "START:(\\d+):");
		// This form is held to a tighter lead of 6000 samples before the onset.
		assertTrue(run.err(), start > 32000 - 6000 && start < 32000 && at(run.err(), "END:(\\d+):") > 64000);
		// Two bytes per input sample: 96000 samples make 192000 bytes.
		assertEquals(2 * SPEECH.length, new File(MP, "OldMultiPower_N.raw").length());
	}

	@Test
	public void powerBufferAndWav2RawWriteRawAudio() throws Exception {
		File in = Audio.raw(tmp.newFile("in.raw"), SPEECH), out = tmp.newFile("out.raw");
		// Both children of this test write their stdout to the same file, which is read after each
		// run; plain() removes the redirection afterwards.
		Run.setup = b -> b.redirectOutput(out);
		assertEquals(0, new Run("iit.core.audio.input.filter.PowerBuffer", in.getPath(), "1600").await(30000));
		short[] power = Audio.read(out);
		assertEquals(SPEECH.length, power.length);
		// Sample 31999 is the last of the leading silence, so its power must be exactly zero.
		assertEquals(0, power[31999]);
		// Sample 48000 is mid-tone; 1060 matches the RMS of a 1500-amplitude sine, 1500/√2 ≈ 1061,
		// within 15.
		assertEquals(1060, power[48000], 15);

		// 8 kHz in (440 Hz: a 16 kHz 880 Hz tone taken as 8 kHz), 16 kHz out, up to the last sample
		File wav = Audio.wav(tmp.newFile("in.wav"), 8000, Audio.tone(8100, 880, 8000));
		assertEquals(0, new Run("iit.utils.WAV2RAW", wav.getPath()).await(30000));
		short[] raw = Audio.read(out);
		assertEquals(16200, raw.length, 4);
		assertEquals(440, Audio.hz(raw, 0, 16000), 3);
	}

	@Test
	public void commandLineInputLogsEachLine() throws Exception {
		File log = new File(tmp.getRoot(), "session.log");
		// Closing stdin after the two lines ends the input, so the process can exit by itself.
		Run run = new Run("iit.utils.CommandLineInput", log.getPath()).send("hello there\nbye\n").close();
		assertEquals(0, run.await(30000));
		String text = Files.readString(log.toPath());
		// Each line must appear once, in order, as a non-space token, the class and method name,
		// then the text.
		assertTrue(text, text.matches("(?s)\\S+ iit\\.utils\\.CommandLineInput\\.main: hello there\n\\S+ "
			+ "iit\\.utils\\.CommandLineInput\\.main: bye\n"));
	}

	@Test
	public void javaSoundListsTheStandInAndServesItOverASocket() throws Exception {
		File home = tmp.getRoot();
		AGCTest.soundCard(home);
		new File(home, ".asoundrc").delete();
		// no sound card: no mixer, and the input module says so
		Run run = new Run("iit.core.audio.input.JavaSoundInputSource");
		assertEquals(0, run.await(30000));
		// With no card, nothing may be listed between the header and the footer.
		assertTrue(run.err(), run.err().matches("(?s)AUDIO SYSTEM\\s+END AUDIO SYSTEM\\s*"));
		// The socket config, with its source swapped for the sound-card input, so the controller
		// tries to open a mixer that is not there.
		Files.writeString(new File(home, "c.iit").toPath(), Files.readString(new File(Run.APP, "audio-socket.iit").toPath())
			.replace("SocketAudioSource", "JavaSoundInputSource"));
		run = new Run(Arrays.asList("-Dapp.root=" + home), "iit.core.controller.Main", "c.iit");
		// The try-with-resources kills the controller even when an assertion fails, since it does
		// not exit on this error.
		try (AutoCloseable k = run::kill) {
			assertTrue(run.err(), run.awaitErr("IllegalArgumentException: Mixer not supported", 20000));
			assertFalse(run.err(), run.err().contains("ArrayIndexOutOfBounds"));
		}

		AGCTest.soundCard(home);
		// 48000 samples of a 440 Hz tone at amplitude 1000 in home become the capture input for
		// the runs that follow.
		Audio.raw(new File(home, "alsa-in.raw"), Audio.tone(48000, 440, 1000));
		run = new Run("iit.core.audio.input.JavaSoundInputSource");
		assertEquals(0, run.await(30000));
		// Now the listing must name a mixer with input lines in signed PCM and output lines.
		assertTrue(run.err(), run.err().matches("(?s).*MIXER: .*Input lines.*PCM_SIGNED.*Output lines.*END AUDIO SYSTEM\\s*"));

		int port = Audio.freePort();
		Run server = new Run("iit.core.audio.input.SocketAudioSource", "" + port);
		Run client = null;
		try (AutoCloseable k = server::kill) {
			assertTrue(server.err(), server.awaitErr("Listening on port " + port, 20000));
			client = new Run(Arrays.asList("-Dsound_port=" + port), "iit.core.controller.Main", "audio-socket.iit");
			File captured = new File(home, "raw_audio_0.raw");
			// Polls every 100 ms for up to 20 s until the capture holds 64000 bytes, that is 32000
			// samples.
			for (int i = 0; i < 200 && captured.length() < 64000; i++)
				Thread.sleep(100);
			assertTrue(server.err(), server.err().contains("Opening Audio 16000:16:1"));
			short[] got = Audio.read(captured);
			assertTrue(client.err(), got.length >= 32000);
			// The first 32000 captured samples must equal the source sample for sample, so the
			// socket path at 16000:16:1 passes audio unchanged.
			assertEquals(Arrays.toString(Arrays.copyOf(Audio.tone(48000, 440, 1000), 32000)),
				Arrays.toString(Arrays.copyOf(got, 32000)));
		} finally {
			// The client is started inside the try, so it is killed here even when an assertion
			// before or after its start fails.
			if (client != null)
				client.kill();
		}
	}

	@Test
	public void multiPowerControlsShowTheHoldsInSamples() throws Exception {
		File in = Audio.raw(tmp.newFile("in.raw"), Audio.silence(1600));
		// BaseControl makes the child print its control values; 1600 samples of silence are enough
		// for the run to finish.
		Run run = new Run(Arrays.asList("-DBaseControl=true"), "iit.core.audio.input.filter.MultiPower", in.getPath());
		assertEquals(0, run.await(30000));
		// as set, not in the detector's steps of 8 samples
		assertTrue(run.err(), run.err().contains("MultiPower.SPEECH_START_HOLD=1600 ")
			&& run.err().contains("MultiPower.SPEECH_END_HOLD=3200 "));
	}
}
