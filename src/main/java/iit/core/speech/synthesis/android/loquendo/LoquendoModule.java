/*
 * Turns text into 16 kHz, 16-bit mono audio through the TTSSession and TTSReader library and hands
 * it to a Renderer.Client in chunks. register writes the session and license files once per
 * process and publishes the module. run builds the reader and then hands its thread to
 * AudioDestination.run, which loops for good. The running flag, guarded by the object's monitor,
 * sequences the two threads: render waits until the loop is idle, the audio-start event sets the
 * flag, and the loop clears it again once an utterance has been drained. Only one client is served
 * at a time, and it is told finished exactly once.
 */
package iit.core.speech.synthesis.android.loquendo;

import iit.data.speech.synthesis.Manuscript;
import iit.interfaces.audio.RawFormat;
import iit.interfaces.controller.Controller;
import iit.interfaces.speech.synthesis.Renderer;
import iit.utils.Attributes;
import iit.utils.ModuleBase;

import java.io.File;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PrintWriter;

import loquendo.tts.engine.TTSAudioDestination;
import loquendo.tts.engine.TTSEvent;
import loquendo.tts.engine.TTSException;
import loquendo.tts.engine.TTSReader;
import loquendo.tts.engine.TTSSession;

public class LoquendoModule extends ModuleBase implements Renderer {
	/**
	 * Set only by initConfig, after both files have been written; register publishes the module
	 * only when it is true.
	 */
	public static boolean initialized = false;
	/**
	 * Path of the session file that run passes to TTSSession; initConfig sets it.
	 */
	public static String conf = null;
	/**
	 * A non-null value marks initConfig as already called.
	 */
	public static String appName = null;
	public static String modname = LoquendoModule.class.getName();
	/**
	 * Indexed by event reason code and used only for log names; eventOccurred prints the raw
	 * number for codes outside the table.
	 */
	public static final String eventNames[] = {
		"TTSEVT_AUDIOSTART",
		"TTSEVT_ENDOFSPEECH",
		"TTSEVT_LANGUAGEPHONEME",
		"TTSEVT_VOICEPHONEME",
		"TTSEVT_DATA",
		"TTSEVT_TEXT",
		"TTSEVT_SENTENCE",
		"TTSEVT_BOOKMARK",
		"TTSEVT_TAG",
		"TTSEVT_PAUSE",
		"TTSEVT_RESUME",
		"TTSEVT_FREESPACE",
		"TTSEVT_NOTSENT",
		"TTSEVT_AUDIO",
		"TTSEVT_VOICECHANGE",
		"TTSEVT_LANGUAGECHANGE",
		"TTSEVT_ERROR",
		"TTSEVT_GETLESOUT",
		"TTSEVT_JUMP",
		"TTSEVT_UNIT_SELECTION",
		"TTSEVT_PARAGRAPH",
		"TTSEVT_TEXTENCODING",
		"TTSEVT_STYLECHANGE",
		"TTSEVT_PERSONACHANGE",
		"TTSEVT_SAYASCHANGE",
	};
	
	/**
	 * Non-null while an utterance is in progress; render sets it, and AudioDestination.stop or a
	 * failed read clears it.
	 */
	Renderer.Client client;
	private boolean failed = false;
	private int speech_speed = -1;
	/**
	 * Chunk size in bytes; 12800 by default, which at 16000 samples/s × 2 bytes = 32000 bytes/s is
	 * 0.4 s of audio per chunk.
	 */
	private int ttsSize = 3200*4;
	private TTSSession session = null;
	private TTSReader reader = null;
	private String theText = null;
	
	
	/**
	 * Starts true, and AudioDestination.run clears it first. A render arriving before the audio
	 * loop is ready therefore blocks in waitTillNotRunning. A failed start clears it too, so renders
	 * then fail at once instead of waiting.
	 */
	public  boolean running = true;
	/**
	 * True from the end-of-speech event until the next audio-start event; while false, the loop
	 * keeps polling for more audio.
	 */
	public boolean audioFinished = false;
	
	Error last_call = null;
	
	
	private RawFormat format = new RawFormat(16000, 16, 1, true, false);
	public LoquendoModule(Controller controller, Object host, String[] args) {
		 super(controller, host, args);
		 Attributes.addDescription("iit.tts.speed", "The speed for tts output.\n    -1 = default,\n    100 is normal\n    > 100 faster than normal");
		 this.speech_speed = this.getIntAttribute("iit.tts.speed", this.speech_speed);
		 this.ttsSize = this.getIntAttribute("iit.tts.size", this.ttsSize);
	 }

	
	@Override
	public void register() {
		// The property name must match, letter for letter, the one the activity sets.
		String actName = System.getProperty("Android.ActivtyName");
		if (actName == null) {
			System.err.println("Property Android.ActivtyName not set. " + modname + " needs it set in order to configure Loquendo" +
			 "\nA line of the form\nSystem.setProperty(\"Android.ActivtyName\", getClass().getPackage().getName())\n" +
			 "in onCreate is usually sufficient");
			return ;
		}
		initConfig(actName);
		if (!initialized) {
			System.err.println(modname + " FAILED TO INITIALIZE CONFIG");
		} else
			this.controller.getNameServer().register(Renderer.class.getName(), this);
	}
	

	
	/**
	 * Static and synchronized, so the config is built once per process; a second call throws an
	 * Error instead of rewriting the files.
	 */
	public static synchronized void initConfig(String activityName )  {
		if (appName !=null)
			throw new Error(modname + ".initConfig called multiple times");
		 appName = activityName;
		
		 String settings[] = {
		 "\"DataPath\" = \"/sdcard/iit/LoquendoTTS/data\"",
		 "\"LibraryPath\" = \"/data/data/" + appName + "/lib\"",
		 "\"LicenseFile\" = \"/data/data/" + appName + "/LicenseCode.txt\"",
		 "\"LogFile\" = \"/sdcard/iit/LoquendoTTS/error_log.txt\"",
		 "\"TraceFile\" = \"/sdcard/iit/LoquendoTTS/trace_log.txt\"",
		 };
		 String license[] = {
		 		 "\"Target\" = \"evaluation\"",
				"\"Code\" = \"YOUR_LICENSE_CODE\"" 
		 };
		 
		 conf = "/data/data/" + appName + "/default.session";
		 File defFile = new File(conf);
		 File licenseFile = new File("/data/data/" + appName +"/LicenseCode.txt" );
		 File dir = new File(defFile.getParent());
		 try {
			 dir.mkdir();
			 // createNewFile returns false if the file exists; it is deleted and created again, so
			 // no old settings survive.
			 if (! defFile.createNewFile()) {
				 defFile.delete();
				 defFile.createNewFile();
			 }
			PrintWriter configPrint = new PrintWriter(defFile);
			for(int i = 0; i < settings.length; i++)
				configPrint.println(settings[i]);
			configPrint.close();
			
			 
			if (! licenseFile.createNewFile()) {
				 licenseFile.delete();
				 licenseFile.createNewFile();
			 }
			PrintWriter licensePrint = new PrintWriter(licenseFile);
			for(int i = 0; i < license.length; i++)
				licensePrint.println(license[i]);
			licensePrint.close();
			// Reached only when both writes succeed; an IOException or SecurityException leaves
			// initialized false.
			LoquendoModule.initialized = true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch(SecurityException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void remove() {
		this.controller.getNameServer().remove(Renderer.class.getName(), this);
	}

	@Override
	public void initialise() { 
		

	}

	@Override
	public void start() {
		super.start();
		System.err.println(this.getClass().getName() + " Started");
		
	}

	
	/**
	 * Waits with no timeout, so it is woken only by notifyAll in startRunning or stopRunning;
	 * interrupts are ignored and the loop checks the flag again.
	 */
	public synchronized void waitTillRunning() {
		while(!this.running) {
			try {
				this.wait();
			} catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * Same waiting pattern as waitTillRunning, but for the idle state render needs.
	 */
	public synchronized void waitTillNotRunning() {
		while(this.running) {
			try {
				this.wait();
			} catch (Exception e) {
				
			}
		}
	}
	
	public synchronized void startRunning() {
		this.running = true;
		this.notifyAll();
	}
	public synchronized void stopRunning() {
		this.running = false;
		this.notifyAll();
	}
	
	/**
	 * Order matters: the session comes before the reader, and the listener and audio format are
	 * set before any text is read. A speed of 0 or more is applied, so the default of -1 leaves
	 * the engine's rate.
	 */
	@Override
	public void run() {
		try {
			System.err.println("Creating TTSSession(" + conf +")");
		 	this.session = new TTSSession(LoquendoModule.conf);
		 	System.err.println("Created session: " + this.session);
		 	this.reader = new TTSReader(this.session, "_Android");
		 	System.err.println("Created reader: " + this.reader);
		 	
		 	AudioDestination aa = new AudioDestination(this.reader);
			System.err.println("Created AudioDestination:" + aa);
			this.reader.addTTSListener(aa);
		 	aa.setAudio(16000, "linear", 1);
		 	
		 	System.err.println("Set Audio");
			this.reader.loadPersona("Allison", null, null);
		 	
			System.err.println("Set loadPersona");
		 	this.reader.setParam("TextEncoding", "utf-8");
		 	if (this.speech_speed >= 0)
		 		this.reader.setSpeed(this.speech_speed);
		 	// Does not return under normal use, so this thread becomes the audio pump.
		 	aa.run();
		} catch(Exception e) {
			e.printStackTrace();
			stopRunning();
		}
	}
		 

	@Override
	public void render(String text, Client client) {
		System.err.println("LOQUENDO: RENDER:"  + text + ":" +client );
		synchronized(this) {
			if (this.client != null)  {
				new Error("Attempt to render two text at the same time").printStackTrace();
				this.last_call.printStackTrace();
				return;
			}
			this.client = client;
			this.last_call = new Error("Last call");
		}
		
		try {
			waitTillNotRunning();
			this.theText = text;
			// The audio does not come back through this call; AudioDestination.run delivers it,
			// and its stop call sends finished.
			reader.read(text, true, false);
		} catch(Throwable t) {
			// When read fails, the client is cleared, so later renders are taken, and still told
			// finished so it does not wait.
			t.printStackTrace();
			this.client = null;
			client.finished();
		}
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
	/**
	 * Pulls audio from the reader's buffer on the module's run thread and passes it to the client
	 * in ttsSize chunks.
	 */
	public class AudioDestination extends TTSAudioDestination  {
	    
		public synchronized void open() {
		}
		/**
		 * The client is cleared before finished is called, so the callback may start a new render
		 * without being rejected.
		 */
		public void stop() {
			System.err.println("LOQUENDO FINISHED RENDERING");
			if (LoquendoModule.this.client != null) {
				Renderer.Client tmpClient = LoquendoModule.this.client;
				LoquendoModule.this.client = null;
				tmpClient.finished();
			}
		}
		
		public void run() {
			byte incoming[] = new byte[ttsSize];
			byte buffer[] =   new byte[ttsSize];
			int pos = 0;
			// Counts bytes received in the current utterance; zero means no audio yet, which is
			// what makes the loop wait for the running flag.
			int done = 0;
			int sleep = 0;
			// Clearing running here first is what lets renders that were waiting for the loop to
			// be ready go ahead.
			LoquendoModule.this.stopRunning();
			while(true) {
				if (done == 0) {
					LoquendoModule.this.waitTillRunning();
					System.err.println("LOQUENDO:Started rendering:" + LoquendoModule.this.theText);
				
				}
				int read = this.getBufferData(incoming);
				System.err.println("getBufferData: " + read);
				if (read <= 0) {
					// only wait for end of audio if we havent finished querying everything.
					if (!LoquendoModule.this.audioFinished) {
						// Backs off 100, 200, … up to 1000 ms between empty polls; any data or the
						// end of an utterance resets it.
						if (sleep < 1000)
							sleep += 100;
						synchronized(this) {
							try {
								this.wait(sleep);
							} catch (InterruptedException e) {
								
							}

						}
						continue;
					}
					// Sends the unsent tail: for 30000 bytes with ttsSize 12800, two full chunks
					// went out below and the last 4400 bytes go out here.
					if (done > 0) {
						if (pos > 0) {
							if (LoquendoModule.this.client != null) {
								this.sendToClient(buffer, pos);
								buffer =   new byte[ttsSize];
							} else {
								System.err.println("LOQUENDO:NULL Client DISCARDING");
							}
						}
						
						this.stop();
						System.err.println("LOQUENDO:Finished rendering:" + LoquendoModule.this.theText);
						LoquendoModule.this.stopRunning();
						done = 0;
						pos = 0;
						sleep = 0;
					} else {
						// Speech ended with no audio this round: the client is told finished and,
						// with running false, the loop parks in waitTillRunning.
						this.stop();
						LoquendoModule.this.stopRunning();
						sleep = 0;
					}
				} else {
					sleep = 0;
					if (done == 0) {
						this.open();
						pos = 0;
					}
					done += read;
					// Copies byte by byte; a full buffer is sent and replaced with a new array.
					// With no client, the bytes are dropped and the array is reused.
					for(int i = 0; i < read; i++) {
						buffer[pos++] = incoming[i];
						if (pos >= buffer.length) {
							if (LoquendoModule.this.client != null) {
								this.sendToClient(buffer, buffer.length);
								buffer =   new byte[ttsSize];
							} else {
								System.err.println("LOQUENDO:NULL Client DISCARDING");
							}
							pos = 0;
						}
					}
				}
			}

		}
		private void sendToClient(byte stuff[], int count) {
			
			// A false return means the client wants no more audio; the reader is stopped only
			// while speech is still being produced, and the loop still drains until end of speech.
			if (! LoquendoModule.this.client.generated(stuff, count)) {
				try {
					System.err.println("LOQUENDO STOPPING RENDERING");
					if (!LoquendoModule.this.audioFinished)
						LoquendoModule.this.reader.stop();
				} catch(Exception e) {
					e.printStackTrace();
				}
				return ;
			}
		}
		/**
		 * Reason 0 (audio start) resets audioFinished and sets running, which wakes the loop;
		 * reason 1 (end of speech) lets the next empty read end the utterance. Throwables are
		 * caught here so they do not reach the caller.
		 */
		public  void eventOccurred(TTSEvent event) {
		  try {
			int type = event.getReason();
			String name;
			if (type < 0 || type >= eventNames.length)
				name = "" +type;
			else
				name = eventNames[type];
			
		  	Object value = event.getData();
		  	System.err.println("EVENT:" + name +":" + value + ":" + (value == null ? "" : value.getClass().getName()));
		  	if (type == 0) {
		  		LoquendoModule.this.audioFinished = false;
		  		
		  		System.err.println("LOQUENDO:Started sending:" + theText);
		  		LoquendoModule.this.startRunning();
		  	} else if (type == 1) {
		  		System.err.println("LOQUENDO:Finished Sending:" + theText);
		  		
		  		LoquendoModule.this.audioFinished = true;
		  	}
		  } catch(Throwable t) {
		  	t.printStackTrace();
		  }
	}
	
	/**
	 * Constructs an AudioDestination.
	 * @param r The TTSReader used to synth text.
	 */
	public AudioDestination(TTSReader r) {
	  super(r,"_Android");
	}
	
	@Override
	public  void setAudio(int freq,String encoding,int channels) throws TTSException {
		super.setAudio(freq, encoding, channels);
	}
	
	
	
	@Override
	public  void deallocateBuffer() {
		super.deallocateBuffer();
	}
	@Override
	public int getBufferData(byte[] data) {
		return super.getBufferData(data);
	}
	
	@Override
	public int cleanBuffer() {
		return super.cleanBuffer();
	}
	
	@Override
	public  void setPipe(PipedInputStream pis) {
		System.err.println("setPipe:" + pis);
		super.setPipe(pis);
	}
	
	@Override
	public  void killThread() {
		super.killThread();
	}
	    	  
    }
}
