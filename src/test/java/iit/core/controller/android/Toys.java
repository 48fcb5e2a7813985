/*
 * Starts a ToyRunner on a config under Robolectric and plays the parts a device would: the audio
 * track blocks for its real play time, and await(), while pumping the main looper, answers the
 * TextToSpeech init and synthesis calls the shadows only record. ready and synthesized are static,
 * keeping the last instance and file answered, so each is answered once across calls in the same
 * JVM.
 */
package iit.core.controller.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Runs a config through ToyRunner under Robolectric, as other apps start one. */
public class Toys {

	/** app.root is the folder given; a config not found there is read from the assets (app/). */
	public static ToyRunner run(String config, String appRoot, ToyRunner.Callback callback) {
		System.setProperty("app.root", appRoot);
		// The TTS service's part is played by await; the audio track plays in real time, as on a
		// device (16 kHz, 16-bit mono)
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			try { Thread.sleep(data.length / 32); } catch (InterruptedException e) { }
		});
		System.setProperty("robolectric.enableShadowTtsSynthesisToFileCallbackSuppression", "true");
		ToyRunner runner = new ToyRunner(config, RuntimeEnvironment.getApplication(),
			callback != null ? callback : r -> { });
		runner.run();
		return runner;
	}

	private static TextToSpeech ready;
	private static File synthesized;

	/**
	 * Runs the main looper's due tasks until the condition holds. Plays the TTS service too, as
	 * on a device: each new TextToSpeech is told its engine is ready, and each synthesizeToFile
	 * gets a WAV (a tone, 30 ms a character) and its utterance's onDone.
	 */
	public static void await(String what, BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			shadowOf(Looper.getMainLooper()).idle();
			TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
			// Only a newly created instance is told its engine is ready.
			if (tts != null && tts != ready) {
				ready = tts;
				shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
			}
			File f = tts == null ? null : shadowOf(tts).getLastSynthesizeToFile();
			String text = tts == null ? null : shadowOf(tts).getLastSynthesizeToFileText();
			// once the shadow has written its text there
			if (f != null && !f.equals(synthesized) && text != null && written(f, text)) {
				synthesized = f;
				// 480 samples a character is 30 ms at 16 kHz.
				writeWav(f, text.length() * 480);
				// The utterance id is the file's name without ".wav".
				shadowOf(tts).getUtteranceProgressListener().onDone(f.getName().replace(".wav", ""));
			}
			try { Thread.sleep(20); } catch (InterruptedException e) { }
		}
	}

	static boolean written(File f, String text) {
		try {
			return Files.readString(f.toPath()).equals(text + System.lineSeparator());
		} catch (IOException e) {
			return false;
		}
	}

	/** A 16 kHz 16-bit mono WAV of a 440 Hz tone. */
	public static void writeWav(File f, int samples) {
		// A 44-byte header, then 2 bytes a sample.
		ByteBuffer b = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size counts everything after its own field, 36 + data; the fmt chunk is PCM
		// (1), mono, 16000 Hz, 32000 bytes a second, 2-byte frames, 16 bits.
		b.put("RIFF".getBytes()).putInt(36 + 2 * samples).put("WAVEfmt ".getBytes()).putInt(16)
			.putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000)
			.putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(2 * samples);
		for (int i = 0; i < samples; i++)
			b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000)));
		try {
			Files.write(f.toPath(), b.array());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
