/*
 * Copies audio-file.iit and its beep and bop into a temporary app root, writes a speech.raw of
 * silence, a tone and noise, and runs Main with ButtonLogic listening on a free port. The test
 * connects over TCP, names MEDIA_BUTTON and presses it twice. It then reads ButtonClassifier's BC:
 * event lines from stderr and checks their sample positions, the beeps and bop that reached
 * alsa-out.raw, and that no beep.raw file stays open.
 */
package iit.core.audio.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import iit.Run;

/**
 * app/audio-file.iit: a file source read in real time, MultiPower on it, and push-to-talk
 * through ButtonLogic's TCP remote control and ButtonClassifier.
 */
public class ClassifierTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static List<Long> events(String err, String tag) {
		List<Long> l = new ArrayList<Long>();
		// Allows an optional "0:" between the tag and the number, and captures the number as a
		// sample position.
		Matcher m = Pattern.compile(tag + ":(?:0:)?(\\d+)").matcher(err);
		while (m.find())
			l.add(Long.parseLong(m.group(1)));
		return l;
	}

	static void inRange(String what, long v, long lo, long hi) {
		assertTrue(what + "=" + v + " not in " + lo + ".." + hi, v >= lo && v <= hi);
	}

	@Test
	public void buttonPressesGetSpeechThenNoiseEventsAtTheirPositions() throws Exception {
		File root = tmp.getRoot();
		for (String f : new String[] { "audio-file.iit", "beep.raw", "bop.raw" })
			Files.copy(new File(Run.APP, f).toPath(), new File(root, f).toPath());
		AGCTest.soundCard(root);
		// speech-like tone 3 s..5 s, broadband noise too loud for speech 7 s..8.2 s
		Audio.raw(new File(root, "speech.raw"), Audio.join(Audio.silence(48000), Audio.tone(32000, 300, 1500),
			Audio.silence(32000), Audio.noise(19200, 12000), Audio.silence(32000)));
		int port = Audio.freePort();
		Run run = new Run(Arrays.asList("-Dapp.root=" + root, "-Dbuttonlogic.port=" + port),
			"iit.core.controller.Main", "audio-file.iit");
		try (AutoCloseable k = run::kill) {
			// Connecting before ButtonLogic logs that it accepts connections would be refused.
			assertTrue(run.err(), run.awaitErr("accepting connections on port " + port, 20000));
			long started = System.currentTimeMillis();
			// a client that has not named its button yet does not hold up the next one
			Socket idle = new Socket("localhost", port);
			Socket s = new Socket("localhost", port);
			s.setSoTimeout(10000);
			PrintStream out = new PrintStream(s.getOutputStream(), true);
			// The first line names the button; down then up is one press.
			out.print("MEDIA_BUTTON\ndown\nup\n");
			out.flush();
			assertEquals("Set as source for button MEDIA_BUTTON",
				new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
			idle.close();
			assertTrue(run.err(), run.awaitErr("BC:N_END_S:", 15000));
			// read in real time: the speech ends 5 s into the file
			assertTrue(System.currentTimeMillis() - started > 1500);
			out.print("down\nup\n");
			out.flush();
			assertTrue(run.err(), run.awaitErr("BC:END_N:", 15000));
			String err = run.err();
			List<Long> noise = events(err, "BC:START_N"), speech = events(err, "BC:START_S");
			assertEquals(err, 2, noise.size());
			assertEquals(err, 1, speech.size());
			inRange("noise start", noise.get(0), 48000, 50000);
			// detection less the slices' reach and the config's lead-in of 1600
			inRange("speech start", speech.get(0), 43500, 48000);
			// From the tone's end at 80000 up to 0.75 s after it.
			inRange("speech end", events(err, "BC:N_END_S").get(0), 80000, 92000);
			// At the noise's start, 112000, within 2000 samples.
			inRange("noise start", noise.get(1), 112000, 114000);
			// From the noise's end at 131200 up to 0.3 s after it.
			inRange("noise end", events(err, "BC:END_N").get(0), 131200, 136000);
			assertFalse(err, err.contains("Garbage"));
			// the bop when the second press found no speech
			assertTrue(err, run.awaitErr("Played bop.raw", 10000));
			short[] played = Audio.read(new File(root, "alsa-out.raw"));
			assertTrue(err, played.length >= 5600);
			// a beep at each press, then the bop
			assertEquals(1000, Audio.hz(played, 0, 4800), 60);
			assertEquals(400, Audio.hz(played, 4800, played.length), 60);
			// each beep's file closed once played
			for (File fd : new File("/proc/" + run.process.pid() + "/fd").listFiles())
				assertFalse(fd.getCanonicalPath(), fd.getCanonicalPath().endsWith("beep.raw"));
		}
	}
}
