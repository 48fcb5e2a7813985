/*
 * Provides the Recognition service by driving Android's SpeechRecognizer and relaying its
 * callbacks to registered clients as noise, speech and recognition start and stop events plus a
 * final RecognitionState. startRecognition is one-shot: it clears idle and posts
 * do_startRecognition to the system thread, which mutes the audio input, announces start, creates
 * the recognizer on first use and begins listening. The recognizer callbacks then record when
 * speech began, pass audio buffers to the capture helper, and announce the end of speech.
 * onResults, which onError also calls, unmutes the input, sets idle again and broadcasts the top
 * transcript. initialise must run before recognition so the optional audio input and beep output
 * are known.
 */
package iit.core.speech.recognition.android.googlevoice;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import iit.core.controller.android.AndroidMain;
import iit.data.speech.recognition.RecognitionState;
import iit.debug.utils.GenericAudioCapture;
import iit.interfaces.audio.AudioInput;
import iit.interfaces.audio.AudioOutput;
import iit.interfaces.controller.Controller;
import iit.interfaces.controller.SystemServices;
import iit.interfaces.speech.recognition.Recognition;
import iit.utils.Attributes;
import iit.utils.ModuleBase;

import java.util.Vector;

/**
 * A speech recognition plug-in which uses the Android SpeechRecognizer.
 */
public class GoogleASRModule extends ModuleBase implements RecognitionListener, Recognition {
    
    /**
     * True when no recognition is in progress.
     */
    private boolean idle = true;
    
    /**
     * Clients to whom we broadcast speech starts and stops, noise, etc.
     */
    private Vector<Recognition.Client> clients = new Vector<Recognition.Client>();
    
    /**
     * The Android recognizer that does the work.
     */
    private static SpeechRecognizer asr;
    /**
     * Receives each audio buffer the recognizer reports, followed by a null once speech ends.
     */
    private GenericAudioCapture capture;
    /**
     * Set in onBeginningOfSpeech, so when do_startRecognition runs it still holds the previous
     * utterance's time (0 on the first run), and the start events it sends are stamped with that
     * value.
     */
    private long last_speech_start;
    /**
     * The last result built in onResults and returned by getRecognitionState; null until the first
     * recognition finishes.
     */
    private RecognitionState recognitionState;
    private Recognition.Client client;
    private AudioInput audio_input;

    /**
     * Path from the iit.asr.beep attribute; when it is null no beep is played and audio_output is
     * never looked up.
     */
    private String beep_sound = null;
    private AudioOutput audio_output;
    /**
     * Posted to the system thread by startRecognition, since Android requires SpeechRecognizer to
     * be created and driven from the main thread.
     */
    private Runnable do_startRecognition = new Runnable() {
        public void run() {
            // The module's own audio input is muted while the recognizer listens, and onResults
            // unmutes it.
            if (audio_input != null)
                audio_input.mute(true);
            noiseStarted(last_speech_start);
            speechStarted(last_speech_start);
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                    "calling_package");
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

            // asr is static, so one recognizer is created on first use and shared by all
            // instances, with its listener bound to whichever instance created it.
            if (asr == null) {
                asr = SpeechRecognizer
                        .createSpeechRecognizer(AndroidMain.getApplication());
                asr.setRecognitionListener(GoogleASRModule.this);
            }

            asr.startListening(intent);
        }
    };
    
    /**
     * Code required to initialise things ASAP.
     * <p>
     * The reason we need to be worry about <code>initialise()</code> vs. <code>run()</code> is
     * that if our users are in <code>initialise()</code>, well, we need to be ready for them!
     * 
     * @param controller link to system services
     * @param caller the AndroidMain
     * @param args the extra arguments
     */
    public GoogleASRModule(Controller controller, Object caller, String[] args) {
        super(controller, caller, args);
        Attributes.addDescription("asr.capture", "Controls whether to capture the audio sent to ASR");
        // Built in the constructor rather than in initialise because the recognizer callbacks
        // write to it and the module must be ready for users as early as their own initialise.
        this.capture = new GenericAudioCapture("google", 1000000, "asr.capture");
    }
    
    /**
     * Initialise the module.
     */
    public void initialise() {
        // Optional lookup; if it returns null, muting and unmuting are simply skipped.
        audio_input = findModule(AudioInput.class, false);
        Attributes.addDescription("iit.asr.beep", "The file to play to indicate start of ASR");
        beep_sound = getStringAttribute("iit.asr.beep", null);
        if (beep_sound != null)
            audio_output = findModule(AudioOutput.class, false);
    }

    @Override
    public void register() {
        controller.getNameServer().register(Recognition.SERVICE, this);
    }

    /* ------------------------------------------------------------------------
     * RecognitionListener events
     */
    
    /**
     * The user has started to speak.
     */
    public void onBeginningOfSpeech() {
        // Wall-clock milliseconds, later used to stamp the start events of the next recognition
        // and the recognitionStarted event below.
        last_speech_start = System.currentTimeMillis();
    }

    /**
     * More audio data is available.
     */
    public void onBufferReceived(byte[] buffer) {
        capture.put(buffer);
    }

    /**
     * Somebody has finished speaking.
     */
    public void onEndOfSpeech() {
        // Speech and noise stops share one timestamp and are sent in the reverse order of their
        // starts, before recognitionStarted is announced.
        long now = System.currentTimeMillis();
        speechStopped(now);
        noiseStopped(now);
        recognitionStarted(last_speech_start);
        capture.put((byte[])null);
    }

    public void onError(int error) {
        // Finish the recognition with an empty result
        this.onResults(null);
        
        // The error code is only logged after the clean-up above; no error() call reaches the
        // clients from here.
        switch (error) {
        case SpeechRecognizer.ERROR_AUDIO:
            this.onErrorAudio();
            break;
        case SpeechRecognizer.ERROR_CLIENT:
            this.onErrorClient();
            break;
        case SpeechRecognizer.ERROR_NETWORK:
            this.onErrorNetwork();
            break;
        case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
            this.onErrorNetworkTimeout();
            break;
        case SpeechRecognizer.ERROR_NO_MATCH:
            this.onErrorNoMatch();
            break;
        case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
            this.onErrorRecognizerBusy();
            break;
        case SpeechRecognizer.ERROR_SERVER:
            this.onErrorServer();
            break;
        case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
            this.onErrorSpeechTimeout();
            break;
        case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
            this.onErrorInsufficientPermissions();
            break;
        }
    }

    public void onEvent(int eventType, Bundle params) {
        System.err.println(" >>> onEvent <<< ");
    }

    public void onPartialResults(Bundle partialResults) {
        System.err.println(" onPartialResults ");
    }

    public void onReadyForSpeech(Bundle params) {
        System.err.println(" onReadyForSpeech "+params.describeContents());
        // The beep plays only once the recognizer reports it is ready, so the cue tells the user
        // listening has begun.
        if (audio_output != null)
            audio_output.play(beep_sound, null);
    }

    /**
     * The final method called in a recognition recipe.
     */
    public void onResults(Bundle results) {
        // Setting idle here re-enables startRecognition, and because onError calls this method,
        // failed recognitions also unlock it.
        idle = true;
        if (audio_input != null)
            audio_input.mute(false);
        long now = System.currentTimeMillis();
        recognitionStopped(now);
        // With null results, as from onError, the transcript is the empty string; otherwise the
        // first hypothesis in RESULTS_RECOGNITION is used.
        recognitionState = RecognitionState
                .fakeRecognitionState((results != null ? results
                        .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                        .get(0) : ""));
        // Results are always reported with misrecognition set to false.
        this.update(now, recognitionState, false);
    }

    public void onRmsChanged(float RmsdB) {
    }

    private void onErrorAudio() {
        System.err.println("[ERROR] Audio Error ");
    }
    
    private void onErrorClient() {
        System.err.println("[ERROR] Client Error ");
    }
    private void onErrorInsufficientPermissions() {
        System.err.println("[ERROR] Insufficient Permissions Error ");
    }
    private void onErrorNetwork() {
        System.err.println("[ERROR] Network Error ");
    }
    private void onErrorNetworkTimeout() {
        System.err.println("[ERROR] Network Timeout Error ");
    }
    private void onErrorNoMatch() {
        System.err.println("[ERROR] No Match Found Error ");
    }
    private void onErrorRecognizerBusy() {
        System.err.println("[ERROR] Recognizer Busy Error ");
    }
    private void onErrorServer() {
        System.err.println("[ERROR] Server Error ");
    }
    private void onErrorSpeechTimeout() {
        System.err.println("[ERROR] Speech Timeout ");
    }
    
    /* ------------------------------------------------------------------------
     * Recognition service methods
     */
    
    public void addClient(Recognition.Client client) {
        if (clients == null)
            clients = new Vector<Recognition.Client>();
        // There is no duplicate check, so a client added twice receives every event twice.
        clients.add(client);
        this.client = client;
    }
    
    public void removeClient(Recognition.Client client) {
        if (clients.contains(client)) {
            clients.remove(client);
            this.client = null;
        }
    }
    
    public void update(long time, RecognitionState rs, boolean misrecognition) {
        // Each broadcast visits the clients in the order they were added.
        for (Recognition.Client c : clients) {
            c.update(time, rs, misrecognition);
        }
    }
    
    public void error(int code, String string) {
        for (Recognition.Client c : clients) {
            c.error(code, string);
        }
    }
    
    public void recognitionStarted(long time) {
        for (Recognition.Client c : clients) {
            c.recognitionStarted(time);
        }
    }
    
    public void recognitionStopped(long time) {
        for (Recognition.Client c : clients) {
            c.recognitionStopped(time);
        }
    }
    
    public void speechStarted(long time) {
        for (Recognition.Client c : clients) {
            c.speechStarted(time);
        }
    }
    
    public void speechStopped(long time) {
        for (Recognition.Client c : clients) {
            c.speechStopped(time);
        }
    }
    
    public void noiseStarted(long time) {
        for (Recognition.Client c : clients) {
            c.noiseStarted(time);
        }
    }
    
    public void noiseStopped(long time) {
        for (Recognition.Client c : clients) {
            c.noiseStopped(time);
        }
    }

    /* ------------------------------------------------------------------------
     * Recognition control methods
     */
    
    public boolean isContinuous() {
        // Each startRecognition yields at most one utterance, after which startRecognition must be
        // called again.
        return false;
    }

    /**
     * synchronized so two threads cannot both see idle and post two starts; the timeout argument
     * is ignored.
     */
    public synchronized void startRecognition(long timeout) {
        if (idle) {
            idle = false;
            SystemServices.getServices().runOnSystemThread(do_startRecognition);
        }
    }

    /**
     * Has no effect: a recognition runs until the recognizer delivers results or an error.
     */
    public void stopRecognition(long time) {
    }

    public void setUpdateDelay(long timeout) {
    }

    public RecognitionState getRecognitionState() {
        return recognitionState;
    }
}
