/*
 * Drives the filter, zero-crossing and input parts directly in this JVM, feeding them synthetic
 * samples from Audio and checking what they produce; only analyserShowsItsDisplay starts a child,
 * which re-enters this class's main. source() wraps an array as a PullFilter that gives each
 * sample once and then zeros, so a part that reads past the end sees silence rather than an
 * exception. Several tests also count reads or blocks, which checks how often a part pulls from
 * its source and not only its output.
 */
package iit.core.audio.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import iit.Run;

import iit.core.audio.input.filter.AGCInit;
import iit.core.audio.input.filter.DFTFilter;
import iit.core.audio.input.filter.HoldAGC;
import iit.core.audio.input.filter.LoopAGC;
import iit.core.audio.input.filter.LoopAGCInit;
import iit.core.audio.input.filter.MultiChannel;
import iit.core.audio.input.filter.MultiFilter;
import iit.core.audio.input.filter.MultiPower;
import iit.core.audio.input.zeroc.Analyser;
import iit.core.audio.input.zeroc.Roller;
import iit.core.audio.input.zeroc.Ruler;
import iit.core.audio.input.zeroc.Slicer;
import iit.interfaces.audio.AudioClassifier;
import iit.interfaces.audio.AudioInput;
import iit.interfaces.audio.PullFilter;

/** Parts that callers chain, on their own. */
public class PartsTest {

	static PullFilter source(short[] s) {
		// A one-element array holds the position, since the lambda can only capture effectively
		// final locals.
		int[] i = { 0 };
		return () -> i[0] < s.length ? s[i[0]++] : 0;
	}

	@Test
	public void slicerRecordsEachHalfCycleAsARun() {
		Slicer slicer = new Slicer(100000);
		// a square wave of 10 samples up, 10 down, then one of 6 and 6 that closes the slice
		for (int i = 0; i < 400; i++)
			slicer.digest((i / 10) % 2 == 0 ? 1000 : -1000);
		for (int i = 0; i < 60; i++)
			slicer.digest((i / 6) % 2 == 0 ? 1000 : -1000);
		for (int i = 0; i < 60; i++)
			slicer.digest((i / 12) % 2 == 0 ? 1000 : -1000);
		// Plays the recorded run lengths from offset 0; the first run, up to the first crossing,
		// has no fixed length and is skipped.
		Iterator<Integer> runs = slicer.play(true, 0);
		runs.next(); // the run from the start to the first crossing
		int n = 0;
		while (runs.hasNext()) {
			int run = runs.next();
			// Only runs of 10 or 6 are accepted, so the 12-sample half cycles after the closing 6s
			// must not be played.
			assertTrue("run " + run, run == 10 || run == 6);
			n++;
		}
		// The 400 samples of 10-sample half cycles alone give 40 runs.
		assertTrue(n > 30);
	}

	@Test
	public void rollerCountsOverItsWindowOnly() {
		Roller roller = new Roller(320, 16, 50);
		short[] tone = Audio.tone(2000, 400, 1000);
		for (short s : tone)
			roller.digest(s);
		// After 2000 samples the count is still about 320, so older samples leave the window.
		assertEquals(320, roller.getCounts().getN(), 1);
		// 400 Hz crosses zero twice a cycle: 16 times in 320 samples
		assertEquals(16, roller.getCounts().getZV(), 1);
	}

	@Test
	public void holdAgcAimsAtItsTargetNotItsLength() {
		// a noise floor of 300, then a tone of 10000: the gain heads for 3000 / 10000; were the
		// length the target, 16000 / 10000 would count as noise and leave the gain at 1
		HoldAGC agc = new HoldAGC(source(Audio.join(Audio.noise(32000, 300), Audio.tone(96000, 300, 10000))), 16000);
		// 128000 reads cover the whole input: 32000 of noise and 96000 of tone.
		for (int i = 0; i < 128000; i++)
			agc.getSample();
		// The bounds bracket the expected gain of 3000 / 10000 = 0.3.
		assertTrue("gain " + agc.getGain(), agc.getGain() > 0.25 && agc.getGain() < 0.45);
	}

	@Test
	public void sineGeneratorGivesEachToneItsShareOfTheAmplitude() {
		SineGeneratorModule sine = new SineGeneratorModule(null, null,
			new String[] { "amplitude.0:5000", "frequency.0:500", "amplitude.1:5000", "frequency.1:1500" });
		AudioInput.Stream s = sine.open();
		int[] samples = new int[8000];
		// Eight thousand samples fill without reaching the end, so the read returns 0.
		assertEquals(0, s.getSamples(samples));
		short[] shorts = new short[samples.length];
		for (int i = 0; i < samples.length; i++)
			shorts[i] = (short) samples[i];
		// two tones of 2500 each meet at 5000 when both phases are 0
		assertEquals(5000, Audio.peak(shorts, 0, shorts.length), 1);
		// The next, larger read is expected to return -1.
		assertEquals(-1, s.getSamples(new int[16000]));
	}

	@Test
	public void inputGoesOnToItsAnalyzersWhenOneLeaves() throws Exception {
		File f = File.createTempFile("input", ".raw");
		f.deleteOnExit();
		// 20 reads of 1600 samples
		Audio.raw(f, Audio.tone(32000, 300, 1000));
		// One second of 300 Hz tone, 32000 samples, read in blocks of 1600 gives the 20 blocks
		// counted below.
		AudioInputModule in = new AudioInputModule(null, null, new String[] {
			"source:iit.core.audio.input.FileAudioInputSource", "audiofile:" + f.getPath(), "speedup:10" });
		in.initialise();
		AtomicInteger blocks = new AtomicInteger();
		in.addInputAnalyzer((data, n, seek) -> blocks.incrementAndGet());
		// This analyzer removes itself from within its own first callback, while the input is
		// delivering to its list.
		in.addInputAnalyzer(new AudioInput.InputAnalyzer() {
			public void received(int[] data, int n, long seek) {
				in.rmInputAnalyzer(this);
			}
		});
		in.start();
		for (int i = 0; i < 100 && blocks.get() < 20; i++)
			Thread.sleep(50);
		// The counting analyzer must still get all 20 blocks after the other one has left.
		assertEquals(20, blocks.get());
	}

	@Test
	public void loopAgcReadsEachInputSampleOnce() {
		LoopAGCInit init = new LoopAGCInit();
		init.agc = new AGCInit();
		init.leadin = 0;
		short[] tone = Audio.tone(16000, 300, 1000);
		int[] read = { 0 };
		// The modulo keeps extra reads from throwing, so any surplus shows up in read[0] instead.
		LoopAGC agc = new LoopAGC(() -> tone[read[0]++ % tone.length], init);
		for (int i = 0; i < 16000; i++)
			agc.getSample();
		assertEquals(16000, read[0]);
	}

	@Test
	public void multiFilterGivesTheFrameThenEachFilteredChannel() {
		int[] frame = { 0 };
		// getSample advances the frame, and getChannel derives each channel's value from the
		// current frame as frame * 10 + chan.
		MultiChannel stereo = new MultiChannel() {
			public int getSample() {
				return ++frame[0];
			}

			public int getChannel(int chan) {
				return frame[0] * 10 + chan;
			}
		};
		MultiFilter f = new MultiFilter(stereo, 2) {
			protected PullFilter channelFilter(PullFilter source, int chan) {
				return () -> -source.getSample();
			}
		};
		int[] out = new int[6];
		for (int i = 0; i < out.length; i++)
			out[i] = f.getSample();
		// For each frame, the frame value comes first, then each channel negated: frame 1 gives 1,
		// -10, -11.
		assertEquals("[1, -10, -11, 2, -20, -21]", Arrays.toString(out));
	}

	@Test
	public void multiPowerAfterResetFindsTheSpeechAfresh() {
		MultiPower mp = new MultiPower(new Properties());
		List<String> events = new ArrayList<String>();
		mp.setClient(new AudioClassifier.Client() {
			public void startSpeech(long t) {
				events.add("start " + t);
			}

			public void endSpeech(long t) {
				events.add("end " + t);
			}

			public void startNoise(long t) {
			}

			public void endNoise(long t) {
			}
		});
		// a second of speech, the detector reset, then 2 s of silence, 2 s of speech, 2 s of silence
		short[] s = Audio.join(Audio.tone(16000, 300, 1500), MainsTest.SPEECH);
		int[] block = new int[1600];
		for (int p = 0; p < s.length; p += block.length) {
			// The reset falls on a block boundary after the first second; clearing the events
			// keeps only what the detector reports afterwards.
			if (p == 16000) {
				mp.reset();
				events.clear();
			}
			for (int i = 0; i < block.length; i++)
				block[i] = s[p + i];
			// p is the absolute sample position, so reported times count from the start of s,
			// across the reset.
			mp.addBuffer(p, block, block.length);
		}
		assertEquals(events.toString(), 2, events.size());
		assertTrue(events.toString(), events.get(0).startsWith("start ") && events.get(1).startsWith("end "));
		long start = Long.parseLong(events.get(0).substring(6));
		// SPEECH's tone starts at 16000 + 32000 = 48000, with up to 12000 samples of lead allowed.
		assertTrue(events.toString(), start > 48000 - 12000 && start < 48000);
	}

	@Test
	public void dftPeaksAreTheStrongestBins() {
		// 1000 Hz at 2000 as a cosine and 3000 Hz at 1000 as a sine: bins 32 and 96 of 512 at 16 kHz
		short[] s = new short[512];
		for (int i = 0; i < s.length; i++)
			s[i] = (short) (2000 * Math.cos(2 * Math.PI * 1000 * i / Audio.RATE)
				+ 1000 * Math.sin(2 * Math.PI * 3000 * i / Audio.RATE));
		// At 16 kHz over 512 samples each bin spans 31.25 Hz: 1000 Hz falls in bin 32 and 3000 Hz
		// in bin 96.
		DFTFilter dft = new DFTFilter(source(s), 9, 512);
		for (int i = 0; i < s.length; i++)
			dft.getSample();
		assertTrue(dft.ready());
		// With one peak asked for, only the stronger, 2000-amplitude bin is returned.
		assertEquals("[32]", dft.getPeaks(1, null).toString());
		assertEquals("[32, 96]", dft.getPeaks(2, null).toString());
	}

	@Test
	public void slicerPlaysFromAnOffsetOnlyWhatIsLeft() {
		Slicer slicer = new Slicer(100000);
		// half cycles of 10, 10 and 6 samples, over and over: a first slice of 27, then one of 26
		// repeated
		for (int p = 0, sign = 1; p < 20; p++)
			for (int run : new int[] { 10, 10, 6 }) {
				for (int i = 0; i < run; i++)
					slicer.digest(sign * 1000);
				sign = -sign;
			}
		int total = 0, rest = 0;
		// The sum of every run played from the start.
		for (Iterator<Integer> i = slicer.play(true, 0); i.hasNext();)
			total += i.next();
		// 36 into the repeated slice: 10 into its second repetition
		for (Iterator<Integer> i = slicer.play(true, 63); i.hasNext();)
			rest += i.next();
		// Playing from 63 must give exactly what is left after those 63 samples.
		assertEquals(total - 63, rest);
		// An offset at the very end leaves nothing to play.
		assertFalse(slicer.play(true, total).hasNext());
	}

	@Test
	public void rulersOfOneTimeOrderTheSameBothWaysRound() {
		// Both rulers are fed the same number of samples, one of tone and one of zeros.
		Ruler tone = new Ruler(), quiet = new Ruler();
		for (short s : Audio.tone(1600, 400, 1000)) {
			tone.digest(s);
			quiet.digest(0);
		}
		assertTrue(tone.compareTo(quiet) != 0);
		// The comparison must be antisymmetric: swapping the operands flips the sign.
		assertEquals(-tone.compareTo(quiet), quiet.compareTo(tone));
	}

	/** An Analyser with its display on, for analyserShowsItsDisplay. */
	public static void main(String[] args) {
		// The entry point for the child that analyserShowsItsDisplay starts with the display
		// property set.
		new Analyser();
	}

	@Test
	public void analyserShowsItsDisplay() throws Exception {
		// Created and deleted by hand here, not as a rule.
		TemporaryFolder home = new TemporaryFolder();
		home.create();
		Process x = AGCTest.desktop(home.getRoot());
		Run run = new Run(Arrays.asList("-Diit.speech.display=true"), PartsTest.class.getName());
		try {
			ProcessBuilder b = new ProcessBuilder("xwininfo", "-name", "Analyser Display");
			// xwininfo runs through the current Run.setup hook, which the finally block resets to
			// a no-op.
			Run.setup.accept(b);
			String info = "";
			// Polls up to 100 times, 100 ms apart, until the window is reported as viewable.
			for (int i = 0; i < 100 && !info.contains("IsViewable"); i++, Thread.sleep(100))
				info = new String(b.start().getInputStream().readAllBytes());
			assertTrue(info + run.err(), info.contains("Map State: IsViewable"));
		} finally {
			run.kill();
			x.destroy();
			Run.setup = b -> {
			};
			home.delete();
		}
	}
}
