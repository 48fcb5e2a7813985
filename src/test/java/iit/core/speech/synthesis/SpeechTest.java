/*
 * Runs each speech config from app/ in its own controller JVM and checks the order of the
 * callbacks, the sound that reaches the sound card file, and that the temporary pipes are cleaned
 * up. The remote and socket tests start a second JVM on a free port before the client. The tests
 * after the divider run SynthesisModule inside this JVM instead. There, proxies registered with a
 * fresh NameServer act as the renderer, the audio output and the client, and the lists ended and
 * asked record what they were told.
 */
package iit.core.speech.synthesis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import iit.Run;
import iit.core.controller.Main;
import iit.core.nameserver.NameServer;
import iit.data.speech.synthesis.Manuscript;
import iit.interfaces.audio.AudioOutput;
import iit.interfaces.audio.RawFormat;
import iit.interfaces.speech.synthesis.Renderer;
import iit.interfaces.speech.synthesis.Synthesis;

/**
 * The speech-output configs of app/ in controllers of their own, as README starts them: the
 * renderers on PATH, the ALSA stand-in as the sound card, so what is played lands in
 * $HOME/alsa-out.raw.
 */
public class SpeechTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * temp becomes the child's java.io.tmpdir, so anything the controller leaves in it can be
	 * checked after the process ends.
	 */
	File home, temp;

	@Before
	public void soundCardAndPath() throws Exception {
		home = tmp.newFolder("home");
		temp = tmp.newFolder("tmp");
		Files.copy(new File("stubs/alsa/asoundrc").toPath(), new File(home, ".asoundrc").toPath());
		// bin and stubs/bin both come before the inherited PATH, so the project's scripts and the
		// stub programs win over installed ones.
		String path = new File("bin").getAbsolutePath() + ":" + new File("stubs/bin").getAbsolutePath() + ":"
			+ System.getenv("PATH");
		// Run.setup is static, so every child a test starts, server or client, gets this same HOME
		// and PATH.
		Run.setup = b -> {
			b.environment().put("HOME", home.getPath());
			b.environment().put("PATH", path);
		};
	}

	/**
	 * Extra properties come first and the debug and tmpdir properties are always added, because
	 * the callback lines the tests wait for come from the debug output.
	 */
	Run controller(String config, String... props) throws Exception {
		List<String> jvm = new ArrayList<String>(Arrays.asList(props));
		jvm.add("-Diit.synthesis.debug=true");
		jvm.add("-Djava.io.tmpdir=" + temp);
		return new Run(jvm, "iit.core.controller.Main", config);
	}

	/** Samples played louder than silence, waiting up to 20 s for the paced output to reach the file. */
	int loudSamples() throws Exception {
		// The file can be missing at first, or only part-written, because the output is paced in
		// real time.
		File played = new File(home, "alsa-out.raw");
		int loud = 0;
		// At most 40 passes, one every 500 ms, which makes the 20 s. The loop stops early once
		// 8000 loud samples are seen, and the whole file is counted again on each pass.
		for (int i = 0; i < 40 && loud < 8000; i++, Thread.sleep(500)) {
			if (!played.exists())
				continue;
			ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(played.toPath())).order(ByteOrder.LITTLE_ENDIAN);
			// Samples are read as signed 16-bit little-endian, and any with a magnitude above 1000
			// counts as loud; an odd last byte is left out.
			for (loud = 0; b.remaining() > 1;)
				if (Math.abs(b.getShort()) > 1000)
					loud++;
		}
		return loud;
	}

	static int port() throws Exception {
		// Binding to port 0 lets the system pick a free port, which is closed again at once so the
		// child can take it. Another process could still take it in between.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	void assertCallbacksInOrder(String err) {
		for (String tag : new String[] { "0", "1" }) {
			int sr = err.indexOf("startedRendering:" + tag), fr = err.indexOf("finishedRendering:" + tag);
			int so = err.indexOf("startedOutput:" + tag), fo = err.indexOf("finishedOutput:" + tag);
			// For each tag: rendering starts, then output starts, then output finishes, and
			// rendering also finishes after it started. sr must be found (≥0), which makes the
			// later indexes meaningful.
			assertTrue(err, 0 <= sr && sr < so && so < fo && sr < fr);
		}
		// The second paragraph's rendering may only begin once the first paragraph's rendering has
		// finished.
		assertTrue(err, err.indexOf("finishedRendering:0") < err.indexOf("startedRendering:1"));
		assertTrue(err, err.indexOf("finishedOutput:0") < err.indexOf("finishedOutput:1"));
	}

	/** Two paragraphs, the last with no blank line after it, spoken and played in order. */
	void speaks(String config) throws Exception {
		Run run = controller(config);
		try {
			// The blank line splits the text into two paragraphs, and the lone newline stays
			// inside the second. Closing the input is what ends the second paragraph.
			run.send("Hello there, this is the first paragraph.\n\nAnd here is\nthe second one.").close();
			assertTrue(run.err(), run.awaitErr("finishedOutput:1", 40000));
			assertCallbacksInOrder(run.err());
			assertTrue(loudSamples() >= 8000);
		} finally {
			// destroy rather than kill lets the child shut down normally, which is when it removes
			// its pipes. The check after the finally depends on this.
			run.process.destroy();
			run.await(10000);
		}
		assertEquals("temporary pipes left", 0, temp.list().length);
	}

	@Test
	public void festivalSpeaks() throws Exception {
		speaks("speech-festival.iit");
	}

	@Test
	public void cepstralSpeaks() throws Exception {
		speaks("speech-cepstral.iit");
	}

	@Test
	public void marySpeaks() throws Exception {
		speaks("speech-mary.iit");
	}

	@Test
	public void remoteRendererSpeaksWithTheServersFestival() throws Exception {
		int port = port();
		// The server's renderer properties are set on the server JVM and the client's on the
		// client JVM, both using the same port.
		Run server = controller("renderer-server.iit", "-DRendererServerModule.port=" + port);
		try {
			// The client is only started once the server logs that it is running, so its
			// connection is not refused.
			assertTrue(server.err(), server.awaitErr("RendererServerModule RUNNING", 20000));
			Run run = controller("speech-remote.iit", "-DRendererClientModule.port=" + port);
			try {
				run.send("Hello there, this is the first paragraph.\n\nAnd here is the second one.\n\n");
				assertTrue(run.err(), run.awaitErr("finishedOutput:1", 40000));
				assertCallbacksInOrder(run.err());
				// Both JVMs share HOME, so whichever one plays writes to the one file that
				// loudSamples reads.
				assertTrue(server.err(), loudSamples() >= 8000);
			} finally {
				run.kill();
			}
		} finally {
			server.kill();
		}
	}

	@Test
	public void pauseAndResumeThroughTheSocketOutput() throws Exception {
		int port = port();
		// This uses the plain Run constructor, so it starts the server class directly with the
		// port as its only argument.
		Run server = new Run("iit.core.audio.output.SocketAudioOutputServer", "" + port);
		try {
			assertTrue(server.err(), server.awaitErr("Waiting for connections", 20000));
			Run run = controller("speech-socket.iit", "-Dsound_port=" + port);
			try {
				// The paragraph is long enough that its output is still going when the pause
				// arrives.
				run.send("This paragraph is long enough to be paused in the middle, and then to go on to its end.\n\n");
				assertTrue(run.err(), run.awaitErr("startedOutput:0", 30000));
				// "p" pauses and "r" resumes the output. The 1.5 s in between must not stop the
				// paragraph from finishing afterwards.
				run.send("p\n");
				Thread.sleep(1500);
				run.send("r\n");
				assertTrue(run.err(), run.awaitErr("finishedOutput:0", 30000));
				assertTrue(loudSamples() >= 8000);
			} finally {
				run.kill();
			}
		} finally {
			server.kill();
		}
	}

	@Test
	public void noAudioOutputStopsSynthesisWithoutAnError() throws Exception {
		// port() returns a port that nothing listens on, so the socket output cannot connect.
		Run run = controller("speech-socket.iit", "-Dsound_port=" + port());
		try {
			run.send("Hello there.\n\n");
			assertTrue(run.err(), run.awaitErr("Cant open audio output", 20000));
			// After the failed open, the controller still has to go on to start its other modules.
			assertTrue(run.err(), run.awaitErr("startModules:Story", 10000));
			// The 2 s gives a late NullPointerException time to show up in the error log.
			Thread.sleep(2000);
			assertFalse(run.err(), run.err().contains("NullPointerException"));
		} finally {
			run.kill();
		}
	}

	/** Text that reads as SABLE markup is spoken as it reads. */
	@Test
	public void festivalSpeaksAmpersandAndLessThan() throws Exception {
		Run run = controller("speech-festival.iit");
		try {
			// "&" and "<and>" would be markup if passed through unescaped. The test expects loud
			// output all the same.
			run.send("Fish & chips <and> peas.\n\n");
			assertTrue(run.err(), run.awaitErr("finishedOutput:0", 40000));
			assertTrue(loudSamples() >= 8000);
		} finally {
			run.kill();
		}
	}

	// SynthesisModule in this JVM, on a renderer and an audio output of the test's own.

	/** The controller, one a JVM; each test gives it a name server of its own. */
	static final Main main = new Main(new String[0]);

	/** Tags whose output was told finished, and texts the renderer was given, in order. */
	final List<String> ended = new ArrayList<String>(), asked = new ArrayList<String>();

	@SuppressWarnings("unchecked")
	static <T> T of(Class<T> type, InvocationHandler h) {
		// A single-interface dynamic proxy: every call on the returned object goes to h with the
		// method and its arguments.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, h);
	}

	/**
	 * The renderer makes N chunks of a tenth of a second for the text N, until one is refused; the
	 * output takes them as a sound card does, in real time.
	 */
	SynthesisModule synthesis() {
		// A new NameServer for each test, so the registrations below do not leak into other tests.
		NameServer names = new NameServer(main, null);
		AudioOutput.Stream stream = of(AudioOutput.Stream.class, (p, m, a) -> {
			if (m.getName().equals("putSamples"))
				Thread.sleep((Integer) a[2] / 32);
			// available always reports 32000 bytes free, other long-returning methods give 0, and
			// everything else returns null.
			return m.getName().equals("available") ? 32000L : m.getReturnType() == long.class ? 0L : null;
		});
		names.register(AudioOutput.class.getName(), of(AudioOutput.class, (p, m, a) -> stream));
		names.register(Renderer.class.getName(), of(Renderer.class, (p, m, a) -> {
			// addText appends the text to the StringBuffer it is handed.
			if (m.getName().equals("addText"))
				((StringBuffer) a[0]).append(a[1]);
			if (m.getName().equals("render")) {
				synchronized (asked) {
					asked.add((String) a[0]);
				}
				Renderer.Client client = (Renderer.Client) a[1];
				// Rendering runs on its own thread, as a real renderer's callbacks would, so
				// render returns at once.
				new Thread(() -> {
					// The text is read as a chunk count N: each chunk is 3200 bytes, which is 100
					// ms. The loop stops early once generated returns false. A text of "0" makes
					// no audio at all.
					for (int n = Integer.parseInt((String) a[0]); n > 0 && client.generated(new byte[3200], 3200); n--)
						;
					// finished is always called, whether all N chunks were taken or one was
					// refused.
					client.finished();
				}).start();
			}
			// Every call that is not getFormat returns null; getFormat gives 16000 Hz, 16-bit,
			// mono.
			return m.getName().equals("getFormat") ? new RawFormat(16000, 16, 1, true, false) : null;
		}));
		SynthesisModule synth = new SynthesisModule(main, null, new String[0]);
		// Only finishedOutput is recorded; it notifies endedBy, which waits on the same list.
		synth.registerClient(of(Synthesis.Client.class, (p, m, a) -> {
			if (m.getName().equals("finishedOutput"))
				synchronized (ended) {
					ended.add((String) a[0]);
					ended.notifyAll();
				}
			return null;
		}));
		// initialise must run before start, once the proxies are registered, because the module
		// looks its services up through the NameServer.
		synth.initialise();
		synth.start();
		return synth;
	}

	/** The tags told finished once tag is, or after 10 s. */
	List<String> endedBy(String tag) throws Exception {
		synchronized (ended) {
			// It waits in 100 ms steps until the tag arrives or 10 s have passed. On a timeout,
			// the assertions that follow fail on the returned list.
			for (long end = System.currentTimeMillis() + 10000; !ended.contains(tag) && System.currentTimeMillis() < end;)
				ended.wait(100);
			// A copy is returned, so later callbacks cannot change what the caller compares.
			return new ArrayList<String>(ended);
		}
	}

	static Manuscript speech(String tag, String text) {
		Manuscript m = new Manuscript(text);
		m.tag = tag;
		return m;
	}

	/** A speech of two tagged parts, the first making no audio: the second is still rendered and played. */
	@Test
	public void aPartWithoutAudioLeavesTheNextPartSpoken() throws Exception {
		Manuscript m = new Manuscript();
		// Part "a" renders 0 chunks, so it has no audio, but it must still be reported finished
		// before part "b".
		m.addSubManuscript(speech("a", "0"));
		m.addSubManuscript(speech("b", "5"));
		synthesis().addSpeech(m);
		assertEquals(Arrays.asList("a", "b"), endedBy("b"));
		// asked shows that both parts went to the renderer, and in order.
		assertEquals(Arrays.asList("0", "5"), asked);
	}

	/** A later speech removed while it renders and an earlier one plays stops rendering, so the next is spoken. */
	@Test
	public void removingALaterSpeechStopsItsRender() throws Exception {
		SynthesisModule synth = synthesis();
		// "1000" is 100 s of rendering, far longer than the test waits, so only its removal can
		// end it.
		Manuscript later = speech("1", "1000");
		// "30" plays for 3 s. After 1.5 s it is still playing while "1000" is rendering, which is
		// the moment the removal lands.
		synth.addSpeech(speech("0", "30"));
		synth.addSpeech(later);
		Thread.sleep(1500);
		synth.removeSpeech(later);
		synth.addSpeech(speech("2", "2"));
		// Tag 1 must never be reported, and tag 2 must follow tag 0.
		assertEquals(Arrays.asList("0", "2"), endedBy("2"));
	}
}
