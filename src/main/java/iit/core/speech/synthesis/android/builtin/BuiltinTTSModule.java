package iit.core.speech.synthesis.android.builtin;

import android.app.Application;
import android.speech.tts.TextToSpeech;

import iit.core.controller.android.AndroidMain;
import iit.data.speech.synthesis.Manuscript;
import iit.debug.utils.Debug;
import iit.interfaces.audio.RawFormat;
import iit.interfaces.controller.Controller;
import iit.interfaces.speech.synthesis.Renderer;
import iit.utils.Attributes;
import iit.utils.ModuleBase;
import iit.utils.WAV2RAW;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

/**
 * This is the Android built in TextToSpeech class. See http://developer.android.com/reference/android/speech/tts/TextToSpeech.html
 * The only tricky part is that the engine initializes after the constructor, so things may not be initializing the first call
 * to text to speech. Also the return from synthesizeToFile is none blocking and uses a call back to notify completion.
 *
 * Indicates the speed for tts output.
 *  -1 = default, 100 is normal, > 100 is faster than normal
 */

public class BuiltinTTSModule extends ModuleBase implements Renderer, TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener  {

	
	Renderer.Client client;
	private boolean failed = false;
	private boolean initialized = false;
	private boolean restart = false;
	private int speech_speed = -1;
	private TextToSpeech mTts = null;
	/**
	 * 3200 bytes is 100 ms of audio at 16 kHz, 16-bit mono.
	 */
	private int ttsSize = 800*4;
	private String theText = null;
	
	String fileName = null;
	File theFile = null;
	File theDir = null;
	
	Error last_call = null;
	
	HashMap<String, String> params = 
		   new HashMap<String, String>();
	int id = 1;
	
	private RawFormat format = new RawFormat(16000, 16, 1, true, false);
	public BuiltinTTSModule(Controller controller, Object host, String[] args) {
		 super(controller, host, args);
		 Attributes.addDescription("iit.tts.speed", "The speed for tts output.\n    -1 = default,\n    100 is normal\n    > 100 faster than normal");
		 this.speech_speed = this.getIntAttribute("iit.tts.speed", this.speech_speed);
		 this.ttsSize = this.getIntAttribute("iit.tts.size", this.ttsSize);
		 Attributes.addDescription("iit.tts.restart","Controls whether to restart tts engine between each utterance");
		 this.restart = this.getBooleanAttribute("iit.tts.restart", true);

	 }

	@Override
	public void onInit(int status) {
		System.err.println("BITTS: onOnit:" + status);
		 if (status == TextToSpeech.SUCCESS) {
                 failed = false;
                 this.mTts.setOnUtteranceCompletedListener(this);

		 } else {
        // Initialization failed.
                 System.err.println("Could not initialize TextToSpeech.");
                 failed = true;
		 }
		 // This is set on failure as well as success, so waitTTS never blocks on a failed engine;
		 // failed records the outcome.
		 synchronized(this) {
    		this.initialized = true;
        	this.notifyAll();
		 }
	}
	

	private   void startTTS() {
		System.err.println("BITTS:startTTS:" + this.mTts);
		 if (mTts != null) {
			if (!this.restart)
				return;
			 mTts.shutdown();
			 mTts = null;
			 // Cleared so the next render waits for the new engine's onInit.
			 this.initialized = false;
		 }
		 Application application = AndroidMain.getApplication();
		 if (application != null) {
		 	mTts = new TextToSpeech(application, this);
			if (this.speech_speed > 0) {
				// Speed is divided by 100, so 100 gives the normal rate 1.0f and 150 gives 1.5f.
				// Only positive values are applied, so -1 leaves the engine's own rate.
				float rate = ((float)this.speech_speed) / 100.0f;
				mTts.setSpeechRate(rate);
			}
		} else {
			System.err.println("FATAL ERROR: BITTS requires AndroidMain.activity to be set");
		}
	}
	private void waitTTS() {
		synchronized(this) {
			int count = 0;
			// Polls once a second and ignores interrupts. From the sixth check, about five seconds
			// in, stacks are dumped on every pass.
			while (!this.initialized) {
				System.err.println("BITTS waiting to be initialized");
				if (count++ > 4)
					Debug.dumpStacks(System.err);
				try {
					this.wait(1000);
				} catch (InterruptedException e ) {
				}
			}
		}
	}
	@Override
	public void register() {
		System.err.println("BITTS:register:" + this.mTts);
		
		try {
			// The temp file is used only to locate the temp directory. Leftover WAVs in tts_gen
			// from earlier runs are removed.
			theFile = File.createTempFile("sound", "");
			theFile.delete();
			
			theDir = theFile.getParentFile();
			theDir = new File(theDir, "tts_gen");
			theDir.mkdirs();
			File files[] = theDir.listFiles();
			if (files != null)
				for(File f: files)
					f.delete();
			theFile.delete();
		}
		catch(Exception e) {
			e.printStackTrace();
			System.err.println("Unable to create temp file for BITTS");
			return ;
		}



		 System.err.println("BITTS generating to " + theFile);
		 // Reached only if the output directory was prepared.
		 this.controller.getNameServer().register(Renderer.class.getName(), this);
	}

	@Override
	public void remove() {
		this.controller.getNameServer().remove(Renderer.class.getName(), this);
	}

	@Override
	public void initialise() { 
		startTTS();

	}

	@Override
	public void start() {
		super.start();
	}

	/**
	 * id starts at 1, so the first utterance is ID__2.
	 */
	String  nextID() {
		id++;
		return "ID__" + id;
	}
	String currentID() {
		return "ID__" + id;
	}
	@Override
	public void render(String text, Client client) {
		System.err.println("BITTS: RENDER:"  + text + ":" +client );
		synchronized(this) {
			// Only one render runs at a time. A second caller is rejected without being told, and
			// last_call holds the stack of the accepted call.
			if (this.client != null)  {
				new Error("Attempt to render two text at the same time").printStackTrace();
				this.last_call.printStackTrace();
				return;
			}
			this.client = client;
			this.last_call = new Error("Last call");
		}
		waitTTS();
		String id = nextID();
		fileName = "" + new File(theDir, id + ".wav");
		this.params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, id);
		System.err.println("BITTS: " + text + " -> " + fileName);
		try {
			int r = mTts.synthesizeToFile(text, this.params, fileName);
			if (r == TextToSpeech.ERROR)
				throw new Error("SUSAN DIED");
		} catch(Throwable t) {
			// No utterance will complete: the client is cleared, as on completion, and told finished.
			t.printStackTrace();
			this.client = null;
			client.finished();
		}
	}

	@Override
	public void onUtteranceCompleted(String id) {
		System.err.println("BITTS: onUtteranceCompleted:" + id);
		// Ids advance only in render, so a callback for an older utterance does not match and is
		// dropped.
		if (!id.equals(this.currentID())) {
			System.err.println("onUtteranceCompleted on expected utternace " + id + " expecting " + this.currentID());
			return;
		}
		if (this.client == null) {
			System.err.println("BITTS: onUtteranceCompleted when client == null");
		
			return;
		}
		String curID = this.currentID();
		File f = new File(theDir, curID + ".wav");
		String path = "" + f;
		WAV2RAW stream;


		try {
			stream = new WAV2RAW(new BufferedInputStream(new FileInputStream(path),ttsSize*2));
			// WAV2RAW's constructor has already read the 44 byte WAV header.
			byte bytes[] = new byte[ttsSize];
			while(true) {
				int read = stream.read(bytes, 0, bytes.length);
				if (read <= 0)
					break;
				// A false return stops streaming, but the file is still deleted and finished() is
				// still sent.
				if (!this.client.generated(bytes, read))
					break;
				// A fresh array for each chunk means a chunk already handed to the client is never
				// overwritten by the next read.
				bytes = new byte[ttsSize];
			}
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		f.delete();
		// With restart set, a new engine is built for every utterance; otherwise the existing
		// engine is kept. This comes before finished(), so the next render waits for the new engine.
		startTTS();
		// The client is cleared before finished() is called, so a render issued from inside
		// finished() is accepted.
		Renderer.Client tmp = this.client;
		this.client = null;
		tmp.finished();
	}

	@Override
	public void start(StringBuffer buffer) {
		
	}

	@Override
	public void startFragment(StringBuffer buffer, Manuscript manuscript) {
		
	}

	@Override
	public void endFragment(StringBuffer buffer, Manuscript manuscript) {
		
	}

	@Override
	public void addText(StringBuffer buffer, String text) {
		buffer.append(text);
		
	}

	@Override
	public void end(StringBuffer buffer) {
		
	}

	

	

	@Override
	public RawFormat getFormat() {
		return this.format;
	}

}
