/*
 * Turns a release of the media button into one speech segment for this module's own clients, using
 * another AudioClassifier only to confirm that speech really began. When idle, buttonUp starts a
 * thread that sets the segment start from the audio seek position, sends noise start and then
 * speech start to clients, plays the beep sound and subscribes to the inner classifier. If that
 * classifier does not call startSpeech within about five seconds, the thread closes the segment
 * itself and plays the bop sound. endSpeech, whether called by the inner classifier or by the
 * timeout, returns to IDLE, unsubscribes and sends speech end and then noise end. initialise must
 * run before any button event, because it finds the audio input, the button and the inner
 * classifier.
 */
package iit.core.audio.input;

import iit.interfaces.audio.AudioClassifier;
import iit.interfaces.audio.AudioInput;
import iit.interfaces.audio.AudioOutput;
import iit.interfaces.controller.Controller;
import iit.interfaces.sensors.Button;
import iit.utils.Attributes;
import iit.utils.ModuleBase;

import java.util.Iterator;
import java.util.Vector;

public class ButtonClassifier extends ModuleBase  implements AudioClassifier, AudioClassifier.Client, Button.EventHandler {
	/**
	 * Of these constants, only IDLE and BUTTON_SPEECH are ever assigned to state in this class.
	 */
	public static final 	int 					IDLE=0;
	public static final 	int 					NO_BUTTON_SPEECH=1;
	public static final 	int 					BUTTON_NO_SPEECH=2;
	public static final 	int 					BUTTON_SPEECH=3;
	/**
	 * The seek position where the current segment starts, including the added delay; endSpeech
	 * never reports an end earlier than this.
	 */
	public 					long 					speech_started;
	/**
	 * addClient keeps duplicates out, so each client gets each event once.
	 */
	private 				Vector<Client>			clients=new Vector<Client>();
	private 				AudioInput				audio;
	private 				AudioOutput				audio_output;
	private 				AudioClassifier			classifier;
	private 				String					beep_sound=null;
	private 				String					bop_sound=null;
	private 				int						state=IDLE;
	/**
	 * Set by the inner classifier's startSpeech and polled by the timeout loop; it is cleared at
	 * the start and at the end of each segment.
	 */
	private 				boolean					gotStart=false;

	public ButtonClassifier(Controller controller, Object parent,String args[]) {
		super(controller,parent,args);
	}

	public void register() {
		register(AudioClassifier.SERVICE2,this);
	}

	public void remove() {
		remove(AudioClassifier.SERVICE2,this);
	}

	public void muteInput(boolean on) {
	}

	public void initialise() {
	
		audio=findModule(AudioInput.class);
		// The audio output is optional, so the beep and bop names are read only when one exists; a
		// non-null sound name therefore always comes with a non-null audio_output.
		audio_output=findModule(AudioOutput.class,false);

		Attributes.addDescription("iit.asr.beep","The file to play to indicate start of ASR");
		Attributes.addDescription("iit.asr.bop", "The file to play to indicate failure of ASR");
		if (audio_output!=null) {
			beep_sound=getStringAttribute("iit.asr.beep",null);
			bop_sound=getStringAttribute("iit.asr.bop",null);
		}

		// setTarget sends this button's up and down events to buttonUp and buttonDown here.
		Button button=findModule(Button.class,"MEDIA_BUTTON");
		button.setTarget(this);
		classifier=findModule(AudioClassifier.class);
	}

	public void buttonDown() {

	}

	public void buttonUp() {

		System.err.println("BC:Button up:"+state+":"+beep_sound+":"+audio_output);
		// A release while a segment is open is ignored.
		if (state!=IDLE) return;
		// The five-second wait runs on its own thread so that the button handler returns at once.
		new Thread() {
			public void run() {
				speech_started=audio.getSeek();
				// add a little extra delay for the first audio received
				speech_started+=8000;
				// Cleared before subscribing, so only a startSpeech from this segment can stop the
				// timeout.
				gotStart=false;
				startNoiseToClients(speech_started);
				startSpeechToClients(speech_started);
				// State must leave IDLE before subscribing; otherwise an early endSpeech from the
				// inner classifier would be dropped by the IDLE check.
				state=BUTTON_SPEECH;
				if (beep_sound!=null) audio_output.play(beep_sound,null);
				classifier.addClient(ButtonClassifier.this);

				// wait up to five seconds for the classifier to report speech
				for (int i=0;i<5;i++) {
					if (gotStart) break;
					try { Thread.sleep(1000); } catch (Exception e) {}
				}
				// No speech was confirmed, so the segment is closed at the current seek position.
				if (!gotStart) {
					endSpeech(audio.getSeek());
					if (bop_sound!=null) audio_output.play(bop_sound,null);
				}
			}
		}.start();
	}

	public void startNoise(long timestamp) {
	
		System.err.println("BC:START_N:"+timestamp+":"+state);
	}

	public void endNoise(long timestamp) {
		System.err.println("BC:END_N:"+timestamp+":"+state);
	}

	/**
	 * Only records the confirmation; clients were already told of the speech start in buttonUp.
	 */
	public void startSpeech(long timestamp) {
		System.err.println("BC:START_S:"+timestamp+":"+state);
		gotStart=true;
	}

	/**
	 * Ends the open segment at most once. Only the first caller to take the lock sees a non-IDLE
	 * state, so a race between the timeout and the inner classifier still yields one end pair. A
	 * reported end before the start is raised to it: with speech_started 48000, an end of 45000 is
	 * sent as 48000.
	 */
	public void endSpeech(long timestamp) {
	
		synchronized(this) {
			if (timestamp<speech_started) timestamp=speech_started;
			if (state==IDLE) return;
			gotStart=false;
			state=IDLE;
		}
		classifier.removeClient(this);
		endSpeechToClients(timestamp);
		endNoiseToClients(timestamp);
	}
	
	public void addClient(Client client) {
		if (!clients.contains(client)) clients.add(client);
	}
	
	public void removeClient(Client client) {
		clients.remove(client);
	}

	/**
	 * Each client is called in order; an exception from one is printed and the remaining clients
	 * are still notified, and the same holds in the three other broadcasts below.
	 */
	public void startNoiseToClients(long timestamp) {
	
		System.err.println("BC:N_START_N:"+state+":"+timestamp);
		Iterator<Client> them=clients.iterator();
		while (them.hasNext()) {
			Client client=them.next();
			try {
				System.err.println("BC:N_START_N TO:"+client);
				client.startNoise(timestamp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void endNoiseToClients(long timestamp) {
	
		System.err.println("BC:N_END_N:"+state+":"+timestamp);
		Iterator<Client> them=clients.iterator();
		while (them.hasNext()) {
			Client client=them.next();
			try {
				System.err.println("BC:N_END_N TO:"+client);
				client.endNoise(timestamp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void startSpeechToClients(long timestamp) {

		System.err.println("BC:N_START_S:"+state+":"+timestamp);
		Iterator<Client> them=clients.iterator();
		while (them.hasNext()) {
			Client client=them.next();
			try {
				System.err.println("BC:N_START_S TO:"+client);
				client.startSpeech(timestamp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public void endSpeechToClients(long timestamp) {

		System.err.println("BC:N_END_S:"+state+":"+timestamp);
		Iterator<Client> them=clients.iterator();
		while (them.hasNext()) {
			Client client=them.next();
			try {
				System.err.println("BC:N_END_S TO:"+client);
				client.endSpeech(timestamp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
