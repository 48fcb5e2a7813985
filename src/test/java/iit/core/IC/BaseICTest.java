/*
 * Runs ic.iit under Robolectric and drives a conversation with it. A Synthesis client records each
 * finished utterance in spoken, a media-button event source and the shadow speech recognizer stand
 * in for the user, and the shadow AudioTrack's volume shows the ducking while the user speaks. The
 * test checks the greeting, the entry and focus dialog answers, the filler, the chat bot's answer,
 * and that a restart with a blank greeting still handles the start input.
 */
package iit.core.IC;

import static iit.core.controller.android.Toys.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.media.AudioTrack;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.util.ReflectionHelpers;

import iit.core.controller.android.ToyRunner;
import iit.core.controller.android.Toys;
import iit.data.speech.synthesis.Manuscript;
import iit.interfaces.IC.InteractionController;
import iit.interfaces.sensors.Button;
import iit.interfaces.speech.synthesis.Synthesis;

@RunWith(RobolectricTestRunner.class)
public class BaseICTest {

	/**
	 * A synchronized list, since the synthesis callbacks write it while the test's await
	 * conditions read it.
	 */
	final List<String> spoken = new Vector<String>();

	final Synthesis.Client listener = new Synthesis.Client() {
		public void finishedOutput(String tag, Manuscript m) { spoken.add(m.text); }
		public void finishedRendering(String tag, Manuscript m) { }
		public void startedOutput(String tag, Manuscript m) { }
		public void startedRendering(String tag, Manuscript m) { }
	};

	Button.EventHandler button;
	/**
	 * Set by the audio data listener to the last track that received data, so volume() reads the
	 * track playing the speech.
	 */
	AudioTrack track;

	float volume() {
		// AudioTrack's private left-channel volume, as last set, read by reflection.
		return (Float) ReflectionHelpers.getField(track, "mLeftVolume");
	}

	/** Presses the media button and has the recognizer hear the text. */
	void hear(String text) {
		button.buttonDown();
		button.buttonUp();
		// Runs the work the press posted to the main looper, so the recognizer exists before it is
		// fetched.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowSpeechRecognizer recognizer = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		// IC.asrVolume while someone speaks, IC.normalVolume after
		assertEquals(0.25f, volume(), 0.001f);
		// End of speech comes before the results, and the volume must be restored between the two.
		recognizer.triggerOnEndOfSpeech();
		assertEquals(1.0f, volume(), 0.001f);
		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(text)));
		recognizer.triggerOnResults(results);
	}

	static boolean threadAlive(String name) {
		// Scans every live thread for one with this exact name.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals(name)) return true;
		return false;
	}

	@Test
	public void greetsThenAnswersFromTheDialogsOrTheBot() throws Exception {
		ShadowAudioTrack.addAudioDataListener((t, data, format) -> track = t);
		ToyRunner runner = Toys.run("ic.iit", new File("app").getAbsolutePath(),
			r -> r.findModule(Synthesis.class, true).registerClient(listener));
		// The returned handler lets hear() press and release the media button.
		button = runner.findModule(Button.class, Button.MEDIA_BUTTON, true).addEventSource();

		// The greeting, then IC.start as input: the entry dialog answers and makes "cats" applicable.
		await("the start input's answer", () -> spoken.contains("Hello! Shall we talk about cats?"), 20000);
		assertEquals("hello, i am sue.", spoken.get(0));

		// Heard while the dialog client has focus: its focus dialog answers.
		hear("yeah please");
		await("the focus dialog's answer", () -> spoken.contains("I knew you would like cats."), 20000);
		// The client's filler was played while the recogniser worked.
		assertEquals("okay.", spoken.get(spoken.indexOf("I knew you would like cats.") - 1));

		// Matched by no dialog: the chat bot answers.
		await("the bot", () -> !threadAlive("iit.core.chat.RealFunBot"), 20000);
		hear("my name is Bob");
		await("the bot's answer", () -> spoken.contains("Nice to meet you, Bob."), 20000);

		// Started again with a blank greeting: the start input is still taken.
		int said = spoken.size();
		// A single space as greeting; the property is cleared once run returns, so later tests get
		// the default.
		System.setProperty("IC.greet", " ");
		((Runnable) runner.findModule(InteractionController.class, true)).run();
		System.clearProperty("IC.greet");
		await("the start input's answer again", () -> spoken.size() > said, 20000);
	}
}
