/*
 * Speaks every request with espeak-ng's default voice: streamAudio ignores locale, voice and
 * effects and checks neither inputType nor outputType, where the MARY client sends them all to its
 * server.
 */
package de.dfki.lt.mary.client;

import de.dfki.lt.signalproc.util.AudioPlayer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;

/**
 * Stand-in for the MARY TTS client, which no registry serves; only the members the project calls.
 * A MARY server can't be had either, so it speaks on this machine with Debian's espeak-ng instead
 * of asking the server at host and port, and hands on 16 kHz 16-bit mono audio, as MaryModule
 * expects.
 */
public class MaryClient {
	/** Told when the player has played the whole stream, or when speaking failed. */
	public interface AudioPlayerListener {
		void playerFinished();

		void playerException(Exception e);
	}

	private final String host;
	private final int port;

	public MaryClient(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * Returns at once. A thread of its own speaks input, hands the audio to player.setAudio, runs
	 * the player, then tells listener. Only plain text in and WAVE out are served.
	 */
	public void streamAudio(final String input, String inputType, String outputType, String locale,
			String voice, String effects, final AudioPlayer player, final AudioPlayerListener listener) {
		new Thread("MaryClient " + host + ":" + port) {
			public void run() {
				try {
					Process espeak = new ProcessBuilder("espeak-ng", "--stdout")
							.redirectError(ProcessBuilder.Redirect.INHERIT).start();
					try (OutputStream text = espeak.getOutputStream()) {
						text.write(input.getBytes(StandardCharsets.UTF_8));
					}
					byte[] wave = espeak.getInputStream().readAllBytes();
					if (espeak.waitFor() != 0)
						throw new IOException("espeak-ng ended with " + espeak.exitValue());
					player.setAudio(AudioSystem.getAudioInputStream(new AudioFormat(16000, 16, 1, true, false),
							AudioSystem.getAudioInputStream(new ByteArrayInputStream(wave))));
					player.run();
					listener.playerFinished();
				} catch (Exception e) {
					listener.playerException(e);
				}
			}
		}.start();
	}
}
