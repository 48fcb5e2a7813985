package iit.core.speech.synthesis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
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

/**
 * The speech-output configs of app/ in controllers of their own, as README starts them: the
 * renderers on PATH, the ALSA stand-in as the sound card, so what is played lands in
 * $HOME/alsa-out.raw.
 */
public class SpeechTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	File home, temp;

	@Before
	public void soundCardAndPath() throws Exception {
		home = tmp.newFolder("home");
		temp = tmp.newFolder("tmp");
		Files.copy(new File("stubs/alsa/asoundrc").toPath(), new File(home, ".asoundrc").toPath());
		String path = new File("bin").getAbsolutePath() + ":" + new File("stubs/bin").getAbsolutePath() + ":"
			+ System.getenv("PATH");
		Run.setup = b -> {
			b.environment().put("HOME", home.getPath());
			b.environment().put("PATH", path);
		};
	}

	Run controller(String config, String... props) throws Exception {
		List<String> jvm = new ArrayList<String>(Arrays.asList(props));
		jvm.add("-Diit.synthesis.debug=true");
		jvm.add("-Djava.io.tmpdir=" + temp);
		return new Run(jvm, "iit.core.controller.Main", config);
	}

	/** Samples played louder than silence, waiting up to 20 s for the paced output to reach the file. */
	int loudSamples() throws Exception {
		File played = new File(home, "alsa-out.raw");
		int loud = 0;
		for (int i = 0; i < 40 && loud < 8000; i++, Thread.sleep(500)) {
			if (!played.exists())
				continue;
			ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(played.toPath())).order(ByteOrder.LITTLE_ENDIAN);
			for (loud = 0; b.remaining() > 1;)
				if (Math.abs(b.getShort()) > 1000)
					loud++;
		}
		return loud;
	}

	static int port() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	void assertCallbacksInOrder(String err) {
		for (String tag : new String[] { "0", "1" }) {
			int sr = err.indexOf("startedRendering:" + tag), fr = err.indexOf("finishedRendering:" + tag);
			int so = err.indexOf("startedOutput:" + tag), fo = err.indexOf("finishedOutput:" + tag);
			assertTrue(err, 0 <= sr && sr < so && so < fo && sr < fr);
		}
		assertTrue(err, err.indexOf("finishedRendering:0") < err.indexOf("startedRendering:1"));
		assertTrue(err, err.indexOf("finishedOutput:0") < err.indexOf("finishedOutput:1"));
	}

	/** Two paragraphs, the last with no blank line after it, spoken and played in order. */
	void speaks(String config) throws Exception {
		Run run = controller(config);
		try {
			run.send("Hello there, this is the first paragraph.\n\nAnd here is\nthe second one.").close();
			assertTrue(run.err(), run.awaitErr("finishedOutput:1", 40000));
			assertCallbacksInOrder(run.err());
			assertTrue(loudSamples() >= 8000);
		} finally {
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
		Run server = controller("renderer-server.iit", "-DRendererServerModule.port=" + port);
		try {
			assertTrue(server.err(), server.awaitErr("RendererServerModule RUNNING", 20000));
			Run run = controller("speech-remote.iit", "-DRendererClientModule.port=" + port);
			try {
				run.send("Hello there, this is the first paragraph.\n\nAnd here is the second one.\n\n");
				assertTrue(run.err(), run.awaitErr("finishedOutput:1", 40000));
				assertCallbacksInOrder(run.err());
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
		Run server = new Run("iit.core.audio.output.SocketAudioOutputServer", "" + port);
		try {
			assertTrue(server.err(), server.awaitErr("Waiting for connections", 20000));
			Run run = controller("speech-socket.iit", "-Dsound_port=" + port);
			try {
				run.send("This paragraph is long enough to be paused in the middle, and then to go on to its end.\n\n");
				assertTrue(run.err(), run.awaitErr("startedOutput:0", 30000));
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
		Run run = controller("speech-socket.iit", "-Dsound_port=" + port());
		try {
			run.send("Hello there.\n\n");
			assertTrue(run.err(), run.awaitErr("Cant open audio output", 20000));
			assertTrue(run.err(), run.awaitErr("startModules:Story", 10000));
			Thread.sleep(2000);
			assertFalse(run.err(), run.err().contains("NullPointerException"));
		} finally {
			run.kill();
		}
	}
}
