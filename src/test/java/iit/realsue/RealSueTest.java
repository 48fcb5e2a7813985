/*
 * Drives the RealSue activity under Robolectric, and the test itself acts as the speech engine.
 * engine() finishes the engine's setup, writes the WAV file it was asked for and reports it done,
 * and the audio track listener counts the samples that are played. The bot, controller and
 * transcript history are static, so tests count new lines rather than assume an empty transcript.
 * await() polls the shared statics and reflected fields until they are ready. type() and open()
 * act as the user would.
 */
package iit.realsue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import iit.interfaces.IC.ChatBot;
import iit.interfaces.controller.SystemServices;
import iit.interfaces.speech.synthesis.Renderer;

/**
 * RealSue under Robolectric. Its bot thread, controller and history are static, so they outlive a
 * test; each test builds its own activity on them. The test plays the speech engine.
 */
@RunWith(RobolectricTestRunner.class)
public class RealSueTest {

	/**
	 * This is the longest any await() polls before it fails.
	 */
	static final long TIMEOUT = 30000;
	/**
	 * The bot's answer to "Who made you", which several tests expect to be both spoken and shown.
	 */
	static final String REPLY = "I was made by the IIT team. It was fun.";

	/** Sound samples (not silence) that reached the audio track. */
	final AtomicLong played = new AtomicLong();

	@BeforeClass
	public static void appRoot() throws Exception {
		// The bot unpacks its files under app.root: a temp folder, the shipped files stay assets.
		System.setProperty("app.root", Files.createTempDirectory("realsue").toString());
		// This is the value the typed-line test expects as the rate parameter.
		System.setProperty("iit.tts.speed", "100");
		// The engine's completion is sent by engine() below, once it has written the WAV file.
		System.setProperty("robolectric.enableShadowTtsSynthesisToFileCallbackSuppression", "true");
	}

	@Before
	public void listen() {
		// Registered before each test. Each 16-bit pair with any non-zero byte counts as one
		// played sample, and silence is not counted.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			for (int i = 0; i + 1 < data.length; i += 2)
				if (data[i] != 0 || data[i + 1] != 0)
					played.incrementAndGet();
			try { // plays in real time, as a device's track blocks: 32 bytes a millisecond
				// For example, 3200 bytes blocks for 100 ms, so playback takes real time.
				Thread.sleep(data.length / 32);
			} catch (InterruptedException e) {
			}
		});
	}

	static <T> T await(Callable<T> c) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < end) {
			T t;
			try {
				// A RuntimeException, for example from a field that does not exist yet, counts the
				// same as not ready.
				t = c.call();
			} catch (RuntimeException e) {
				t = null;
			}
			// The callable is ready once it returns a non-null value other than Boolean.FALSE, so
			// boolean conditions and lookups can share this loop.
			if (t != null && !Boolean.FALSE.equals(t))
				return t;
			Thread.sleep(20);
		}
		// After TIMEOUT with nothing ready, the test fails.
		throw new AssertionError("timed out");
	}

	/**
	 * Acts as the TTS engine: initialises the module's engine, writes the next requested file as
	 * a 16 kHz WAV of the given samples and reports it done. Returns the text to speak. Tests that
	 * don't count the sound played ask for none, so none reaches the next test.
	 */
	static String engine(int samples) throws Exception {
		ShadowTextToSpeech tts = shadowOf(tts());
		// The shadow does not report that it is ready by itself, so initialisation is reported as
		// successful here.
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// This waits until the module has asked for a file to be written.
		File wav = await(tts::getLastSynthesizeToFile);
		// 44 bytes of WAV header, then 2 bytes for each 16-bit sample.
		ByteBuffer b = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
		// RIFF size is 36 + data; fmt is 16 bytes of PCM (1), mono (1), 16000 Hz, 32000 bytes/s, a
		// block of 2 and 16 bits; then the data size.
		b.put("RIFF".getBytes()).putInt(36 + 2 * samples).put("WAVEfmt ".getBytes()).putInt(16)
			.putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2)
			.putShort((short) 16).put("data".getBytes()).putInt(2 * samples);
		// Each level lasts 16 samples, so one period is 32 samples, and 16000 / 32 = 500 Hz.
		for (int i = 0; i < samples; i++)
			b.putShort((short) (i % 32 < 16 ? 1000 : -1000)); // a 500 Hz square wave
		Files.write(wav.toPath(), b.array());
		// The utterance id is the file name without .wav, so the module matches this finish to its
		// own request.
		tts.getUtteranceProgressListener().onDone(wav.getName().replace(".wav", ""));
		// This returns the text of the same request whose file was written.
		return tts.getLastSynthesizeToFileText();
	}

	/** Starts the app, and waits for the bot's rules to load, as a user would. */
	static ActivityController<RealSue> open() throws Exception {
		// setup() takes the activity through create, start and resume.
		ActivityController<RealSue> c = Robolectric.buildActivity(RealSue.class).setup();
		// The module lookup can be null, or throw, until the controller has started, so it is
		// polled.
		ChatBot bot = await(() -> SystemServices.findModule(ChatBot.class, false));
		// Rules are loaded once the bot's aiml field is set.
		await(() -> ReflectionHelpers.getField(bot, "aiml"));
		return c;
	}

	static TextToSpeech tts() throws Exception {
		Renderer renderer = await(() -> SystemServices.findModule(Renderer.class, false));
		// mTts is filled in later than the module is found, so it is polled as well.
		return await(() -> ReflectionHelpers.getField(renderer, "mTts"));
	}

	static String transcript(RealSue sue) {
		// Updates to the transcript are posted to the main looper, so it must be idled before the
		// text is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) sue.findViewById(R.id.displayer)).getText().toString();
	}

	/** Types a line into the focused window, as a keyboard does, and sends it with its action key. */
	static void type(ActivityController<RealSue> c, String line) {
		// Focus has to go to the window first, or the input cannot take focus.
		c.windowFocusChanged(true);
		EditText input = c.get().findViewById(R.id.input);
		input.requestFocus();
		EditorInfo info = new EditorInfo();
		InputConnection keyboard = input.onCreateInputConnection(info);
		keyboard.commitText(line, 1);
		// This sends whatever action the field declares, masked out of its imeOptions, just as a
		// keyboard's action key does.
		keyboard.performEditorAction(info.imeOptions & EditorInfo.IME_MASK_ACTION);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int count(String text, String part) {
		// The limit -1 keeps trailing empty strings, so a match at the very end still counts. For
		// example, "x You said y You said" splits into 3 parts, which gives 2. part is a regex.
		return text.split(part, -1).length - 1;
	}

	@Test
	public void typedLineIsAnsweredShownAndSpoken() throws Exception {
		ActivityController<RealSue> c = open();
		RealSue sue = c.get();
		// Earlier tests may have left lines in the static history, so the count starts from what
		// is already there.
		int said = count(transcript(sue), "You said");
		type(c, "Who made you");
		// 1600 samples is 100 ms at 16 kHz.
		String reply = engine(1600);
		assertEquals(REPLY, reply);
		assertEquals(transcript(sue), said + 1, count(transcript(sue), "You said"));
		assertTrue(transcript(sue), transcript(sue).endsWith("You said : Who made you\nRealSue : " + reply + "\n\n"));
		await(() -> played.get() > 0);
		// Once some sound has been heard, the 500 ms lets the rest of the track play out before
		// the exact count is checked.
		Thread.sleep(500);
		assertEquals(1600, played.get());
		// iit.tts.speed 100 is the normal rate
		assertEquals(100, ((Bundle) ReflectionHelpers.getField(tts(), "mParams")).getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
	}

	@Test
	public void enterSendsTheLineOnce() throws Exception {
		ActivityController<RealSue> c = open();
		RealSue sue = c.get();
		c.windowFocusChanged(true);
		EditText input = sue.findViewById(R.id.input);
		input.requestFocus();
		input.setText("Who made you");
		int said = count(transcript(sue), "You said");
		// A down and an up for one key press must send the line only once.
		sue.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		sue.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		// Asking for no samples keeps this test's sound from being counted by the next one.
		assertEquals(REPLY, engine(0));
		assertEquals(transcript(sue), said + 1, count(transcript(sue), "You said"));
	}

	/** On a phone-sized screen (720x1280) the transcript, the input and every button show whole. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void everyControlShowsOnAPhoneScreen() throws Exception {
		// The qualifiers give 360×640 dp at 2× density, which is 720×1280 px, and NATIVE graphics
		// lays the views out for real.
		RealSue sue = open().get();
		shadowOf(Looper.getMainLooper()).idle();
		for (int id : new int[] { R.id.chatbox_scroll, R.id.input, R.id.replay_button, R.id.talk_button, R.id.exit_button }) {
			View v = sue.findViewById(id);
			Rect shown = new Rect();
			// A false result means the control is not on screen at all.
			assertTrue(sue.getResources().getResourceEntryName(id), v.getGlobalVisibleRect(shown));
			// If the visible area equals the view's full area, nothing is clipped.
			assertEquals(sue.getResources().getResourceEntryName(id) + shown, v.getWidth() * v.getHeight(), shown.width() * shown.height());
			// This rules out controls that show but have been squeezed flat.
			assertTrue(shown.toString(), shown.height() > 40);
		}
	}

	@Test
	public void talkButtonAsksTheRecogniserAndSendsItsResult() throws Exception {
		RealSue deaf = open().get();
		// No activity answers the recognise intent yet, so the button starts out disabled.
		assertFalse(deaf.findViewById(R.id.talk_button).isEnabled());

		Intent recognise = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		ResolveInfo recogniser = new ResolveInfo();
		recogniser.activityInfo = new ActivityInfo();
		recogniser.activityInfo.packageName = "speech.recogniser";
		recogniser.activityInfo.name = "speech.recogniser.Recognise";
		// The package manager is shared, so an activity opened after this sees the recogniser.
		shadowOf(deaf.getPackageManager()).addResolveInfoForIntent(recognise, recogniser);
		// A new activity is needed because the button's state is decided when the activity is
		// built.
		RealSue sue = open().get();
		assertTrue(sue.findViewById(R.id.talk_button).performClick());
		Intent asked = shadowOf(sue).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		assertEquals("RealSue", asked.getStringExtra(RecognizerIntent.EXTRA_PROMPT));

		ArrayList<String> heard = new ArrayList<>(Arrays.asList("who made you", "who paid you"));
		// There are two candidate results; the test expects the first to be used.
		shadowOf(sue).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra(RecognizerIntent.EXTRA_RESULTS, heard));
		assertEquals(REPLY, engine(0));
		// The recognised text is put in the input as well as sent.
		assertEquals("who made you", ((EditText) sue.findViewById(R.id.input)).getText().toString());
		assertTrue(transcript(sue).endsWith("You said : who made you\nRealSue : " + REPLY + "\n\n"));
	}

	@Test
	public void replaySpeaksTheLastReplyAgain() throws Exception {
		ActivityController<RealSue> c = open();
		RealSue sue = c.get();
		type(c, "Who made you");
		assertEquals(REPLY, engine(800));
		// Each reply is 800 samples, so 1600 in total shows the replay was played too.
		await(() -> played.get() >= 800);
		sue.findViewById(R.id.replay_button).performClick();
		assertEquals(REPLY, engine(800));
		await(() -> played.get() >= 1600);
	}

	/** A reply the engine fails to make is given up, and the next reply is spoken. */
	@Test
	public void aFailedSynthesisLeavesTheNextReplySpoken() throws Exception {
		ActivityController<RealSue> c = open();
		Renderer renderer = SystemServices.findModule(Renderer.class, false);
		ShadowTextToSpeech tts = shadowOf(tts());
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// theDir is where the renderer asks the engine to write its files.
		File dir = (File) ReflectionHelpers.getField(renderer, "theDir");
		for (File f : dir.listFiles())
			f.delete();
		// The directory must be empty before it can be deleted.
		assertTrue(dir.delete()); // the engine can't write its file
		type(c, "Who made you");
		File failed = await(tts::getLastSynthesizeToFile);
		// A null client shows the renderer has given up the failed reply.
		await(() -> ReflectionHelpers.getField(renderer, "client") == null);
		// The directory comes back, so the next request can be written.
		assertTrue(dir.mkdirs());
		type(c, "Who made you");
		// This waits for a new file request, so engine() cannot pick up the failed request again.
		await(() -> !failed.equals(tts.getLastSynthesizeToFile()));
		engine(800);
		await(() -> played.get() >= 800);
	}

	@Test
	public void talkAnimationRunsOnceTheWindowHasFocus() throws Exception {
		ActivityController<RealSue> c = open();
		ImageButton talk = c.get().findViewById(R.id.talk_button);
		AnimationDrawable frames = (AnimationDrawable) talk.getDrawable();
		// The animation must not run before the window has focus.
		assertFalse(frames.isRunning());
		c.windowFocusChanged(true);
		assertTrue(frames.isRunning());
		Drawable first = frames.getCurrent();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// 600 ms of looper time has to move the animation on to another frame.
		assertNotSame(first, frames.getCurrent());
	}

	@Test
	public void transcriptComesBackAfterRecreation() throws Exception {
		ActivityController<RealSue> c = open();
		type(c, "Who made you");
		// No samples are asked for, so no sound is left for the next test.
		engine(0);
		String before = transcript(c.get());
		// recreate() destroys the activity and builds a new one, so the transcript can only come
		// back from saved or static state.
		RealSue again = c.recreate().get();
		assertTrue(transcript(again), transcript(again).endsWith("You said : Who made you\nRealSue : " + REPLY + "\n\n"));
		// The restored transcript must be the end of the one shown before.
		assertTrue(before.endsWith(transcript(again)));
	}
}
