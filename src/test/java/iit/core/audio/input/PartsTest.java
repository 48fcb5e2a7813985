package iit.core.audio.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;

import org.junit.Test;

import iit.core.audio.input.filter.HoldAGC;
import iit.core.audio.input.zeroc.Roller;
import iit.core.audio.input.zeroc.Slicer;
import iit.interfaces.audio.AudioInput;
import iit.interfaces.audio.PullFilter;

/** Parts that callers chain, on their own. */
public class PartsTest {

	static PullFilter source(short[] s) {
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
		Iterator<Integer> runs = slicer.play(true, 0);
		runs.next(); // the run from the start to the first crossing
		int n = 0;
		while (runs.hasNext()) {
			int run = runs.next();
			assertTrue("run " + run, run == 10 || run == 6);
			n++;
		}
		assertTrue(n > 30);
	}

	@Test
	public void rollerCountsOverItsWindowOnly() {
		Roller roller = new Roller(320, 16, 50);
		short[] tone = Audio.tone(2000, 400, 1000);
		for (short s : tone)
			roller.digest(s);
		assertEquals(320, roller.getCounts().getN(), 1);
		// 400 Hz crosses zero twice a cycle: 16 times in 320 samples
		assertEquals(16, roller.getCounts().getZV(), 1);
	}

	@Test
	public void holdAgcAimsAtItsTargetNotItsLength() {
		// a noise floor of 300, then a tone of 10000: the gain heads for 3000 / 10000; were the
		// length the target, 16000 / 10000 would count as noise and leave the gain at 1
		HoldAGC agc = new HoldAGC(source(Audio.join(Audio.noise(32000, 300), Audio.tone(96000, 300, 10000))), 16000);
		for (int i = 0; i < 128000; i++)
			agc.getSample();
		assertTrue("gain " + agc.getGain(), agc.getGain() > 0.25 && agc.getGain() < 0.45);
	}

	@Test
	public void sineGeneratorGivesEachToneItsShareOfTheAmplitude() {
		SineGeneratorModule sine = new SineGeneratorModule(null, null,
			new String[] { "amplitude.0:5000", "frequency.0:500", "amplitude.1:5000", "frequency.1:1500" });
		AudioInput.Stream s = sine.open();
		int[] samples = new int[8000];
		assertEquals(0, s.getSamples(samples));
		short[] shorts = new short[samples.length];
		for (int i = 0; i < samples.length; i++)
			shorts[i] = (short) samples[i];
		// two tones of 2500 each meet at 5000 when both phases are 0
		assertEquals(5000, Audio.peak(shorts, 0, shorts.length), 1);
		assertEquals(-1, s.getSamples(new int[16000]));
	}
}
