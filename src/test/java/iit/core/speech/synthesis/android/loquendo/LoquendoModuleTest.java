/*
 * Loads the module's config under Robolectric, checks where its session and licence files go, and
 * checks that the session refuses the licence code that is shipped. It then wires a TTSReader into
 * the module by reflection, the way the module's run would, and checks that each render delivers
 * the expected PCM and a finished callback. client collects the bytes in pcm and counts calls to
 * finished, and awaitFinished waits on that count.
 */
package iit.core.speech.synthesis.android.loquendo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import loquendo.tts.engine.TTSException;
import loquendo.tts.engine.TTSReader;
import loquendo.tts.engine.TTSSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import iit.core.controller.android.ToyRunner;
import iit.core.controller.android.Toys;
import iit.interfaces.speech.synthesis.Renderer;

@RunWith(RobolectricTestRunner.class)
public class LoquendoModuleTest {

	/**
	 * Every buffer the reader produces ends up here, so its size is the total audio rendered so
	 * far.
	 */
	final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
	/**
	 * Only changed and read while holding client's monitor, which finished and awaitFinished both
	 * synchronise on.
	 */
	int finished = 0;

	final Renderer.Client client = new Renderer.Client() {
		// Always returns true, so the reader is never told to stop early.
		public boolean generated(byte[] buffer, int length) {
			pcm.write(buffer, 0, length);
			return true;
		}
		public synchronized void finished() {
			finished++;
			// Wakes awaitFinished, which waits on this same object.
			notifyAll();
		}
	};

	void awaitFinished(int n) throws InterruptedException {
		synchronized (client) {
			// It waits in 100 ms steps for up to 10 s, and the assertEquals after it fails if the
			// count was not reached in time.
			long end = System.currentTimeMillis() + 10000;
			while (finished < n && System.currentTimeMillis() < end)
				client.wait(100);
		}
		assertEquals(n, finished);
	}

	@Test
	public void licenceIsRefusedAndBehindItTheReaderRendersPcm() throws Exception {
		// The module writes its session under /data/data/<Android.ActivtyName>, as on a device.
		new File("/data/data").mkdirs();
		// The config is loaded from the project's app folder, and the Renderer module is looked up
		// after that.
		ToyRunner runner = Toys.run("loquendo.iit", new File("app").getAbsolutePath(), null);
		LoquendoModule module = (LoquendoModule) runner.findModule(Renderer.class, true);
		assertEquals("/data/data/iit.realsue/default.session", LoquendoModule.conf);
		String licence = Files.readString(new File("/data/data/iit.realsue/LicenseCode.txt").toPath());
		assertTrue(licence, licence.contains("\"Code\" = \"YOUR_LICENSE_CODE\""));

		// The licence check stays in force: the session refuses the placeholder code.
		try {
			// A fresh session on the same conf file must fail in the same way the module's own
			// attempt did.
			new TTSSession(LoquendoModule.conf);
			fail("session made");
		} catch (TTSException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Licence refused: code YOUR_LICENSE_CODE"));
		}
		// reader is private, so it is read and later set through reflection. Null shows the module
		// gave up when the session failed.
		Field reader = LoquendoModule.class.getDeclaredField("reader");
		reader.setAccessible(true);
		assertEquals(null, reader.get(module));
		// Without a reader a render is told finished at once, and the next render is taken.
		Thread failed = new Thread(() -> module.render("hello there", client));
		// A daemon thread, so a render that never returns cannot keep the test JVM alive;
		// awaitFinished still reports the failure.
		failed.setDaemon(true);
		failed.start();
		awaitFinished(1);

		// Behind the check: a reader with its AudioDestination, set up as the module's run does.
		TTSReader r = new TTSReader(null, "_Android");
		reader.set(module, r);
		// AudioDestination is an inner class, so it is made on this module instance and listens to
		// the reader r.
		LoquendoModule.AudioDestination destination = module.new AudioDestination(r);
		r.addTTSListener(destination);
		// 16000 Hz, linear, one channel, which is the rate the byte count below assumes.
		destination.setAudio(16000, "linear", 1);
		// running must be set before the loop starts, or renders will not wait for the loop.
		module.running = true; // as at a start: renders wait for the loop
		Thread loop = new Thread(destination::run);
		loop.setDaemon(true);
		loop.start();

		for (int n = 1; n <= 2; n++) {
			module.render("hello there", client);
			// The count is n + 1 because the readerless render above already finished once, and
			// pcm keeps growing across renders: 21120 after the first, 42240 after the second.
			awaitFinished(n + 1);
			// 11 characters of 60 ms at 16 kHz, 16-bit mono
			assertEquals(n * 21120, pcm.size());
		}
		// A text that makes no audio is finished too.
		module.render("", client);
		// The fourth finish adds no bytes, so the total stays at two renders' worth.
		awaitFinished(4);
		assertEquals(2 * 21120, pcm.size());
		// The empty name deletes the directory itself, after the two files in it, so nothing is
		// left for the next run.
		for (String f : new String[] { "default.session", "LicenseCode.txt", "" })
			new File("/data/data/iit.realsue/" + f).delete();
	}
}
