/*
 * Renders text to speech by running the external swift command on a worker thread and streaming
 * the audio back to a client. render stores the text and a Client under this object's lock and
 * wakes run. run then writes the text to one temp file, runs swift to turn it into audio in a
 * second temp file, and passes that audio to client.generated in quarter-second chunks before
 * calling client.finished. Only one render may be pending at a time, and getFormat reports the
 * format of the last audio read.
 */
package iit.core.speech.synthesis.cepstral;

import iit.data.speech.synthesis.Manuscript;
import iit.interfaces.audio.RawFormat;
import iit.interfaces.controller.Controlled;
import iit.interfaces.controller.Controller;
import iit.interfaces.speech.synthesis.Renderer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Interface to the Cepstral TTS
 *
 *
 * @see iit.interfaces.speech.synthesis.Renderer
 */

public class CepstralModule extends Thread implements Controlled, Renderer {
        
        /**
         * Set by render and cleared by run once the text is finished; a non-null value marks a
         * render in progress.
         */
        Client client;
        private boolean failed = false;
        AudioInputStream instream = null;
        AudioFormat format = null;
        RawFormat rawformat = null;
        /**
         * Text waiting for run; while it is null, run waits on this object's monitor until render
         * sets it.
         */
        String to_render = null;


        private Controller controller;

        File fifo_text,fifo_audio;
	String tts_command;

        private Process swift;
	BufferedReader swift_in;
        PrintWriter swift_out;

        public CepstralModule(Controller controller,Object options)
        {
                this.controller = controller;

		try {
		
		fifo_text = File.createTempFile("swift_text","pipe");
		fifo_audio = File.createTempFile("swift_audio","pipe");
		fifo_text.deleteOnExit();
		fifo_audio.deleteOnExit();

		// Fixed once, so every render reuses the same two files and overwrites the previous text
		// and audio.
		tts_command = "swift -f "+fifo_text.getCanonicalPath()+" -o "+fifo_audio.getCanonicalPath();
		
		// The first process started is swift --voices, whose output Reader echoes; if the start
		// fails, the catch below ends the JVM.
		swift = Runtime.getRuntime().exec("swift --voices");
		
		swift_in = new BufferedReader(new InputStreamReader(swift.getInputStream()));
		swift_out = new PrintWriter(swift.getOutputStream()); 
		
				
		(new Reader()).start();
		} catch (Exception e)
		{
			System.err.println("Failed to start cepstral module. Got:"+e);
			e.printStackTrace();
			System.exit(1);
		}
	}
        

	/**
	 * Runs swift over the text file and blocks until it exits, returning its exit code; if swift
	 * cannot be started, the JVM exits.
	 */
	private int generateAudio()
	{
		int res = -1;

		try {
			
			swift = Runtime.getRuntime().exec(tts_command);

			res = swift.waitFor();

		} catch (Exception e)
		{
			System.err.println("Failed to start swift TTS. Got:"+e);
			e.printStackTrace();
			System.exit(1);
		}

		return res;
	}
        
        public void register() {
                // Registers as a renderer only when a swift process has been started.
                if (swift != null) {
                        controller.getNameServer().register(Renderer.class.getName(), this);
                }
        }

        @Override
        public void remove() {
                controller.getNameServer().remove(Renderer.class.getName(), this);
        }
        
        @Override
        public void initialise() {
        }
        
        @Override
        public void start() {
                System.err.println(getClass().getName() + " Started");
                super.start();
        }

	private void writeToFile(String s)
	{
		try {
       		
			// Opening the writer truncates the file, so each render replaces the previous text.
			PrintWriter fw = new PrintWriter(fifo_text);

			System.err.println("*** SENDING ***");
			System.err.println(s);

	            	fw.println(s);
			fw.flush();
			fw.close();

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
                
	/**
	 * Reads the audio file into blocks of about a quarter second, e.g. 16000 frames per second at
	 * 2 bytes per frame gives 8000-byte blocks; it also records format and rawformat for
	 * getFormat.
	 */
	void readAudio(String filename) throws Exception
	{
		AudioInputStream instream = AudioSystem.getAudioInputStream(new File(filename));   
	      
                format = instream.getFormat();
		
		rawformat = new RawFormat(format.getSampleRate(),format.getSampleSizeInBits(),format.getChannels(),true,format.isBigEndian());

	        int bytesPerFrame = format.getFrameSize();
	        int bufsize = (int)(format.getFrameRate()*0.25*bytesPerFrame);

	        byte buffer[] = new byte[bufsize];
		int bufpos = 0;
		int remaining = bufsize;	

	        while (true) {
	        	// A read that throws leaves count at -1, so an error is handled like the end of
	        	// the stream.
	        	int count = -1;
	        	try {
	            		count = instream.read(buffer,bufpos,remaining);
	        	} catch (Exception e) {}
	        	
	        	if (count < 0) {
	
				// Sends any partly filled tail with its true length, e.g. 3000 bytes read into an
				// 8000-byte buffer are sent with length 3000.
				if (remaining < bufsize)
				{
					client.generated(buffer,bufsize-remaining);
				}

				instream.close();
				
	        		return;
	        	}
	        	
	        	if (count > 0) {
				bufpos += count;
				remaining -= count;

				if (remaining <= 0)
				{
	            			client.generated(buffer,bufsize);
	
					// A fresh array for each block keeps the one just delivered from being
					// overwritten by the next read.
					buffer = new byte[bufsize];
					bufpos = 0;
					remaining = bufsize;
				}
			}
		}
	}

	public void run() 
	{
		while (true)
		{	        	
			synchronized(this) {
				while (to_render == null) {
					try {
						wait();
					} catch (Exception e) {}
				}
	        	}

			System.err.println("About to render:"+to_render);
			writeToFile(to_render);

	        	generateAudio();
	
			System.err.println("Audio generated.");	        	

			try {
			
				System.err.println("Audio reading.");
	        		readAudio(fifo_audio.getCanonicalPath());
	        	
	       		} catch (Exception e) {
				e.printStackTrace();
			}

			// client and to_render are cleared before finished is called, so the client may start
			// another render from inside finished without hitting the Error in render.
			Client t = client;   	

			client = null;
			to_render = null;
	        
			t.finished();	
		}
	}

        public synchronized void render(String text,Client c) {

        	// Only one render may be in flight; a second call before run finishes the first throws
        	// an Error.
        	if (client != null)
        		throw new Error("Attempt to render two text at the same time");

		client = c;
		to_render = text;
  
	        notifyAll();
        }

        public RawFormat getFormat() 
	{ 
		return rawformat;
	}    

	/**
	 * Echoes each line of the swift --voices output to stderr; it stops when the output ends and
	 * exits the JVM if reading fails.
	 */
	class Reader extends Thread {
        	public void run() {
			try {
				System.err.println("swift reader started");
				while (true) {
					String l = swift_in.readLine();
					
					if (l == null) return;
					
                			System.err.println("swift:"+l);
				}
			}catch (Exception e) {
                		System.err.println("swift:"+e);
				System.err.println("swift EXITED");
				System.exit(1);
			} 	
		}
	}
	
	public void start(StringBuffer text)
	{
	}  

	public void startFragment(StringBuffer text,Manuscript m)
	{
	}    

	public void endFragment(StringBuffer text,Manuscript m)
	{
	}

	/**
	 * Appends the text unchanged; start, end and the fragment hooks add nothing, so swift receives
	 * plain text.
	 */
	public void addText(StringBuffer text,String tobe_said)
	{
		text.append(tobe_said);
	}


	public void end(StringBuffer text)
	{
	}
}
