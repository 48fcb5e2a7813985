/*
 * Runs the asr config under Robolectric through Toys and drives Google recognition with a media
 * button, triggering the recognizer's callbacks by hand. recorder adds each Recognition.Client
 * call it gets to events, so the tests can check both which calls come and their order. The button
 * has to be released before the recognizer exists, and Toys.await or an idle of the main looper
 * lets it start.
 */
package iit.core.speech.recognition.android.googlevoice;

import static iit.core.controller.android.Toys.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import iit.core.controller.android.ToyRunner;
import iit.core.controller.android.Toys;
import iit.data.speech.recognition.RecognitionState;
import iit.interfaces.sensors.Button;
import iit.interfaces.speech.recognition.Recognition;

@RunWith(RobolectricTestRunner.class)
public class GoogleASRModuleTest {

	/**
	 * A Vector, which is a synchronized List.
	 */
	final List<String> events = new Vector<String>();

	Recognition.Client recorder = new Recognition.Client() {
		public void update(long time, RecognitionState rs, boolean misrecognition) { events.add("update:" + rs.bestResult()); }
		public void error(int code, String string) { events.add("error"); }
		public void recognitionStarted(long time) { events.add("recognitionStarted"); }
		public void recognitionStopped(long time) { events.add("recognitionStopped"); }
		public void speechStarted(long time) { events.add("speechStarted"); }
		public void speechStopped(long time) { events.add("speechStopped"); }
		public void noiseStarted(long time) { events.add("noiseStarted"); }
		public void noiseStopped(long time) { events.add("noiseStopped"); }
	};

	/**
	 * Builds the results bundle a recognizer hands to onResults.
	 */
	static Bundle results(String... texts) {
		Bundle b = new Bundle();
		b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(texts)));
		return b;
	}

	@Test
	public void mediaButtonReleaseRecognisesAndTellsTheClients() throws Exception {
		ToyRunner runner = Toys.run("asr.iit", new File("app").getAbsolutePath(), null);
		Recognition asr = runner.findModule(Recognition.class, true);
		Button.EventHandler button = runner.findModule(Button.class, Button.MEDIA_BUTTON, true).addEventSource();

		// With no client yet, the events of a recognition reach nobody and nothing throws.
		button.buttonDown();
		button.buttonUp();
		await("a recognizer", () -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null, 5000);
		ShadowSpeechRecognizer recognizer = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getLastRecognizerIntent().getAction());
		// With no client added yet, these results must go nowhere and throw nothing.
		recognizer.triggerOnResults(results("nobody listens"));

		asr.addClient(recorder);
		button.buttonDown();
		button.buttonUp();
		await("speech to start", () -> events.contains("speechStarted"), 5000);
		recognizer.triggerOnEndOfSpeech();
		recognizer.triggerOnResults(results("hello robot", "yellow robot"));
		// The whole sequence of calls, in order, with the first result taken as the best one.
		assertEquals(Arrays.asList("noiseStarted", "speechStarted", "speechStopped", "noiseStopped",
			"recognitionStarted", "recognitionStopped", "update:hello robot"), events);
		assertEquals("hello robot", asr.getRecognitionState().bestResult());

		// A failed recognition ends with an empty result, and a new one can start.
		events.clear();
		button.buttonDown();
		button.buttonUp();
		// Lets the recognition start before the error is triggered.
		shadowOf(Looper.getMainLooper()).idle();
		recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
		// A failed recognition still reports noise and speech starting, then stops with an empty
		// result.
		assertEquals(Arrays.asList("noiseStarted", "speechStarted", "recognitionStopped", "update:"), events);
		assertTrue(asr.getRecognitionState().getResults().get(0).getWords().isEmpty());
	}
}
