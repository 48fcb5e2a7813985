package iit.core.audio.input;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import iit.Run;

/**
 * app/audio-agc.iit under Xvfb, with the ALSA stand-in as the sound card: AGCTuning shows its
 * window and plays the AGC's output, squelched by AutoSquelch, into $HOME/alsa-out.raw.
 */
public class AGCTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A HOME holding the ALSA stand-in, as HOME and folder of the JVMs started after it. */
	static void soundCard(File home) throws Exception {
		Files.copy(new File("stubs/alsa/asoundrc").toPath(), new File(home, ".asoundrc").toPath(),
			StandardCopyOption.REPLACE_EXISTING);
		// Replaces any earlier setup entirely, so whatever a previous test set is dropped.
		Run.setup = b -> {
			b.environment().put("HOME", home.getPath());
			b.directory(home);
		};
	}

	/** That and an Xvfb display. */
	static Process desktop(File home) throws Exception {
		soundCard(home);
		// The search starts at 100 plus the pid mod 400, so test JVMs running side by side try
		// different displays; a lock file marks a display as taken.
		int free = 100 + (int) (ProcessHandle.current().pid() % 400);
		while (new File("/tmp/.X" + free + "-lock").exists())
			free++;
		// Copied into a variable that is never reassigned, so the lambda below can use it.
		int display = free;
		Process x = new ProcessBuilder("Xvfb", ":" + display, "-nolisten", "tcp").start();
		// Waits up to 10 s for the display's socket and carries on even if it never appears.
		for (int i = 0; i < 100 && !new File("/tmp/.X11-unix/X" + display).exists(); i++)
			Thread.sleep(100);
		// andThen keeps the HOME and folder set by soundCard.
		Run.setup = Run.setup.andThen(b -> b.environment().put("DISPLAY", ":" + display));
		return x;
	}

	static String windows() throws Exception {
		ProcessBuilder b = new ProcessBuilder("xwininfo", "-root", "-tree");
		// Gives xwininfo the same DISPLAY as the child JVMs.
		Run.setup.accept(b);
		// The \A delimiter makes the whole output a single token; with no output, the result is
		// empty.
		try (Scanner s = new Scanner(b.start().getInputStream()).useDelimiter("\\A")) {
			return s.hasNext() ? s.next() : "";
		}
	}

	@Test
	public void tuningWindowPlaysGainedAndSquelchedInput() throws Exception {
		File root = tmp.getRoot();
		Process x = desktop(root);
		Files.copy(new File(Run.APP, "audio-agc.iit").toPath(), new File(root, "audio-agc.iit").toPath());
		// rms 141, then rms 14 under AutoSquelch's 60, then rms 141 again
		Audio.raw(new File(root, "agc.raw"), Audio.join(Audio.silence(8000), Audio.tone(48000, 300, 200),
			Audio.tone(32000, 300, 20), Audio.tone(48000, 300, 200)));
		File played = new File(root, "alsa-out.raw");
		Run run = new Run(Arrays.asList("-Dapp.root=" + root), "iit.core.controller.Main", "audio-agc.iit");
		try (AutoCloseable k = () -> {
			run.kill();
			x.destroy();
		}) {
			// Waits up to 30 s for 200000 bytes, which are 100000 samples or 6.25 s.
			for (int i = 0; i < 300 && played.length() < 200000; i++)
				Thread.sleep(100);
			assertTrue(windows(), windows().contains("\"AGC Tuning\""));
			assertTrue(run.err(), run.err().contains("MARK"));
			short[] out = Audio.read(played);
			// peaks of 160-sample blocks: the two loud parts and the gap between them
			int[] loud = new int[2], gap = new int[2];
			int part = -1, level = 0;
			// Steps in 10 ms blocks and stops once a third loud part would begin.
			for (int i = 0; i + 160 <= out.length && part < 2; i += 160) {
				int p = Audio.peak(out, i, i + 160);
				// A loud block opens a new part only at the start or after a quiet block has been
				// counted for the current part.
				if (p > 1000 && (part == -1 || gap[part] > 0))
					part++;
				else if (part >= 0 && p < 1000)
					gap[part] += 160;
				// Keeps the last loud peak of the first part, when the gain has settled.
				if (part == 0 && p > 1000)
					level = p;
				if (part >= 0 && part < 2 && p > 1000)
					loud[part] += 160;
			}
			// part == 1 means the second loud part was reached and no third; loud[0] > 40000
			// samples is more than 2.5 s.
			assertTrue(run.err(), part == 1 && loud[0] > 40000);
			// target 1000 over an rms of 141
			assertTrue("level " + level, level > 1300 && level < 1550);
			// only the fade and the replay ring of the quiet 32000 samples come out
			assertTrue("gap " + gap[0], gap[0] > 8000 && gap[0] < 24000);
		}
	}
}
