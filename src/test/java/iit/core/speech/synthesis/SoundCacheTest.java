/*
 * Runs the controller in a child JVM on the cache config, with the renderer module swapped, and
 * checks what the sound cache evicts, keeps, replays and cleans up. Each test lays its recordings
 * into the cache and store folders with entry() before it starts the controller, since the
 * controller reads those folders as it runs. soundCardAndPath resets the static Run.setup before
 * every test, so each child process gets this test's HOME and a PATH with the stub programs first.
 */
package iit.core.speech.synthesis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import iit.Run;

/** app/speech-cache.iit with the Cepstral stand-in, whose markup is the plain text. */
public class SoundCacheTest {

	/**
	 * JUnit makes a fresh root for each test and deletes it afterwards, so cache, store and config
	 * files never carry over between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * home gets the sound card config; cache and store are passed to the controller as cache_dir
	 * and store_dir.
	 */
	File home, cache, store;

	@Before
	public void soundCardAndPath() throws Exception {
		home = tmp.newFolder("home");
		cache = tmp.newFolder("cache");
		store = tmp.newFolder("store");
		// The child reads its sound card setup from HOME, so the copied .asoundrc is what sends
		// played audio to a file.
		Files.copy(new File("stubs/alsa/asoundrc").toPath(), new File(home, ".asoundrc").toPath());
		// stubs/bin is put ahead of the inherited PATH, so its programs are found before any
		// installed ones of the same name.
		String path = new File("stubs/bin").getAbsolutePath() + ":" + System.getenv("PATH");
		// Run.setup is static and applies to every process Run starts afterwards, so it must be
		// set before controller() is called.
		Run.setup = b -> {
			b.environment().put("HOME", home.getPath());
			b.environment().put("PATH", path);
		};
	}

	Run controller() throws Exception {
		// The shipped config is read from Run.APP, and only its module class name is replaced;
		// every other setting is kept.
		String config = new String(Files.readAllBytes(new File(Run.APP, "speech-cache.iit").toPath()))
			.replace("festival.FestivalModule", "cepstral.CepstralModule");
		// The edited copy goes into the temporary root, which is the app.root given to the child,
		// so "c.iit" resolves to it.
		Files.write(new File(tmp.getRoot(), "c.iit").toPath(), config.getBytes());
		// cache_size=0 puts the cache over its limit as soon as anything new is added, which
		// forces an eviction on the first new recording.
		return new Run(Arrays.asList("-Dapp.root=" + tmp.getRoot(), "-Diit.synthesis.debug=true",
			"-Djava.io.tmpdir=" + tmp.newFolder("tmp"), "-Dcache_dir=" + cache, "-Dstore_dir=" + store, "-Dcache_size=0"), "iit.core.controller.Main", "c.iit");
	}

	/** A recording of size bytes of text, as the cache keeps it, last used daysAgo. */
	static File entry(File dir, String name, String text, int size, int daysAgo) throws Exception {
		// The .raw holds the samples and the .info beside it, under the same name, describes them.
		File raw = new File(dir, name + ".raw");
		byte[] tone = new byte[size];
		// Only odd bytes are set, so the even-indexed bytes stay 0, and size must be even or
		// tone[i + 1] runs past the end. Read as 16-bit little-endian samples, each value is
		// ±40·256 = ±10240, flipping every 32 samples (64 bytes).
		for (int i = 0; i < size; i += 2)
			tone[i + 1] = (byte) (i % 64 < 32 ? 40 : -40);
		Files.write(raw.toPath(), tone);
		// The modification time is what sets the recording's age: 30 days is 30 · 86400000 ms
		// before now.
		raw.setLastModified(System.currentTimeMillis() - daysAgo * 86400000L);
		// The text field is what the cache matches against, and file points at the .raw written
		// above.
		Files.writeString(new File(dir, name + ".info").toPath(),
			"<Object type=\"iit.core.speech.synthesis.CacheInfo\" id=\"1\">\n"
				+ "  <Field name=\"text\"><String>" + text + "</String></Field>\n"
				+ "  <Field name=\"when\">0 </Field>\n  <Field name=\"size\">0 </Field>\n"
				+ "  <Field name=\"file\"><String>" + raw + "</String></Field>\n"
				+ "  <Field name=\"cached\">1 </Field>\n</Object>\n");
		return raw;
	}

	/**
	 * Past the size limit the least recently used recording goes, however old, and a stored one
	 * never; stored and cached recordings are played in place of rendering.
	 */
	@Test
	public void evictsTheOldestCachedKeepsTheStoredAndPlaysBoth() throws Exception {
		// Both cached entries are 50000 bytes, so only their ages, 30 days and 0 days, decide
		// which one goes.
		File old = entry(cache, "SNDold", "Old text.", 50000, 30);
		File recent = entry(cache, "SNDrecent", "Recent text.", 50000, 0);
		// The stored entry is the oldest of all, which shows that age alone does not make a stored
		// recording go.
		File stored = entry(store, "SNDstored", "Stored text.", 10000, 60);
		Run run = controller();
		try {
			// "Something new." is sent twice: the first time it is rendered and cached, and the
			// second time it should be found. close() ends the input, so the last paragraph is
			// taken as well.
			run.send("Warm up.\n\nSomething new.\n\nStored text.\n\nSomething new.\n\n").close();
			// Tags count paragraphs from 0, so tag 3 is the fourth paragraph, the second
			// "Something new.".
			assertTrue(run.err(), run.awaitErr("finishedOutput:3", 40000));
			String err = run.err();
			assertTrue(err, err.contains("SC: Found cache for: Stored text."));
			assertTrue(err, err.contains("SC: Found cache for: Something new."));
			// Adding the new recording is what pushed the cache over its zero size limit.
			assertFalse(old.exists());
			assertTrue(recent.exists() && stored.exists());
		} finally {
			run.kill();
		}
	}

	/** A recording cut short by removing its speech leaves the cache ready for the next. */
	@Test
	public void removedSpeechAbortsItsRecordingCleanly() throws Exception {
		Run run = controller();
		try {
			// Twenty repeats make the second paragraph long enough to still be rendering when it
			// is removed.
			String longer = "The quick brown fox jumps over the lazy dog. ".repeat(20);
			run.send("Warm up.\n\n" + longer + "\n\nThird one.\n\n");
			assertTrue(run.err(), run.awaitErr("startedOutput:1", 30000));
			// "d:1" removes the speech tagged 1 once the first paragraph has started playing.
			run.send("d:1\n");
			assertTrue(run.err(), run.awaitErr("finishedRendering:2", 30000));
			String err = run.err();
			// The cut-short recording has to be deleted before rendering of the third paragraph
			// begins.
			assertTrue(err, err.indexOf("SC: Deleting") < err.indexOf("startedRendering:2"));
			assertFalse(err, err.contains("addToCache when already adding to cache"));
			// At this point the test expects exactly one .info file in the cache folder.
			assertEquals(1, cache.list((dir, name) -> name.endsWith(".info")).length);
		} finally {
			run.kill();
		}
	}
}
