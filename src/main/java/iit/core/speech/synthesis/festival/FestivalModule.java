/*
 * Renders SABLE-marked text to speech through a long-running Festival process and streams the
 * resulting audio to a client. The constructor starts festival_wrapper with two temp paths and
 * loads Scheme helpers. These save each synthesized utterance as a numbered wave file and write
 * that file's name as a line to the audio path. Each render stores the text and a Client under
 * this object's lock. run then starts a Writer to send the mytts call and the text, while it reads
 * wave file names, streams each file to client.generated and calls client.finished when the names
 * end.
 */
package iit.core.speech.synthesis.festival;

import iit.data.speech.synthesis.Manuscript;
import iit.interfaces.audio.RawFormat;
import iit.interfaces.controller.Controlled;
import iit.interfaces.controller.Controller;
import iit.interfaces.speech.synthesis.Renderer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Interface to the Festival TTS
 *
 *
 * @see iit.interfaces.speech.synthesis.Renderer
 */

public class FestivalModule extends Thread implements Controlled, Renderer {
        
        Client client;
        RawFormat rawformat;

        private boolean failed = false;
        AudioInputStream instream = null;
        AudioFormat format = null;
        String to_render = null;

        private Controller controller;
        File fifo_text,fifo_audio;
        private Process festival;
        BufferedReader fest_in;
    	PrintWriter fest_out;
        String tts_command;

        public FestivalModule(Controller controller,Object options)
        {
                this.controller = controller;

		try {
		
			fifo_text = File.createTempFile("fest_text","pipe");
			fifo_audio = File.createTempFile("fest_audio","pipe");

			// The temp files are deleted at once, so only their unique paths are kept and handed
			// to festival_wrapper; deleteOnExit still removes whatever exists at those paths when
			// the JVM exits.
			fifo_text.delete();
			fifo_audio.delete();
			fifo_text.deleteOnExit();
			fifo_audio.deleteOnExit();

			festival = Runtime.getRuntime().exec("festival_wrapper "+fifo_text.getCanonicalPath()+" "+fifo_audio.getCanonicalPath());

			fest_in = new BufferedReader(new InputStreamReader(festival.getInputStream()));
			fest_out = new PrintWriter(festival.getOutputStream()); 

			// Scheme state for the helpers: the base name for wave files, the port that names are
			// written to, and a counter appended to the base, so the first utterance is saved as
			// /tmp/outf1 and the next as /tmp/outf2.
			fest_out.println("(defvar outfile \"/tmp/outf\")");
			fest_out.println("(defvar outpipe nil)");
			fest_out.println("(defvar file_num 1)");

		        // myout saves one utterance to the next numbered file, then writes its name and a
		        // newline to outpipe and flushes, so the Java side can read each name as soon as
		        // that file is ready.
		        fest_out.println("(define (myout X)\n");
		      	fest_out.println("    (let ((fname\n");
		        fest_out.println("          (string-append outfile file_num )))\n");
		        fest_out.println("      (set! file_num (+ file_num 1))\n");
		        fest_out.println("      (utt.save.wave X fname)");   
			fest_out.println("      (format outpipe \"%s\\n\" fname)\n");
		        fest_out.println("      (fflush outpipe )))\n"); 

			// mytts restarts numbering at 1 and opens f2 for the names. It makes every utterance
			// pass through utt.synth and then myout, runs tts_file on f1 in mode t, and closes f2
			// once all the text is spoken.
			fest_out.println("(define (mytts f1 f2 t)");
			fest_out.println("    (set! file_num 1)");
			fest_out.println("    (set! outpipe (fopen f2 \"wb\"))");
		   	fest_out.println("    (set! tts_hooks (list utt.synth myout))");
			fest_out.println("    (tts_file f1 t)");
			fest_out.println("    (fclose outpipe))");
 
			fest_out.flush();
				
			// Built once with quoted paths and the sable mode, which matches the markup that start
			// and end put around the text.
			tts_command = "(mytts \""+fifo_text.getCanonicalPath()+"\" "+"\""+fifo_audio.getCanonicalPath()+"\" 'sable)";
		
			(new Reader()).start();
		} catch (Exception e)
		{
			System.err.println("Failed to start FESTIVAL TTS. Got:"+e);
			e.printStackTrace();
			System.exit(1);
		}

        }
        
        public void register() {
                if (festival != null) {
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
                        
	/**
	 * Streams a wave file to client.generated in blocks of about a quarter second, e.g. 22050
	 * frames per second at 2 bytes per frame gives 11025 bytes, with the final partial block sent
	 * at its true length. A read exception counts as the end of the stream. Each full block goes
	 * out in a new array, so later reads do not overwrite it.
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
	        	int count = -1;
	        	try {
	            		count = instream.read(buffer,bufpos,remaining);
	        	} catch (Exception e) {}
	        	
	        	if (count < 0) {
	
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
	
					buffer = new byte[bufsize];
					bufpos = 0;
					remaining = bufsize;
				}
			}
		}
	}

	/**
	 * Sends the mytts call to Festival, then writes the pending text into the text file, then
	 * blank lines; it runs on its own thread so run can start reading names from the audio path at
	 * the same time.
	 */
	class Writer extends Thread {
        	
        	public void run()
        	{
    			fest_out.println(tts_command);
			fest_out.flush();	

			try {
				PrintWriter fw = new PrintWriter(fifo_text);
				
				System.err.println("*** SENDING ***");
				System.err.println(to_render);
				
		        	fw.println(to_render);
				fw.flush();
				fw.close();
			} catch (Exception e)
			{
				e.printStackTrace();	
			}

			fest_out.println("\n\n\n");
			fest_out.flush();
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
					} catch (Exception e) {
					}
				}
			}
			
			System.err.println("About to render:"+to_render);
			
		  	(new Writer()).start();
		  	        	
	        	try {
	        		BufferedReader fr = new BufferedReader(new FileReader(fifo_audio));

				while (true) {				
				
					// Each line names one saved utterance, and that wave file is deleted after
					// streaming whether or not reading it succeeded; the loop ends at end of file,
					// once mytts has closed the name file.
					String wavefile = fr.readLine();
					
					if (wavefile == null)
						break;
										
					System.err.println("Utterance in "+wavefile);
					
		        		try {
		        		
			        		readAudio(wavefile);	
						
			        	} catch (Exception e) {
						e.printStackTrace();
					}

					(new File(wavefile)).delete();			
				}
	        	
	        	} catch (Exception e) {
				e.printStackTrace();
			}	

			// Cleared before finished is called, so the client can start its next render from
			// inside finished.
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
	 * Echoes Festival's output to stderr and exits the JVM once that output ends or reading it
	 * fails, treating either case as Festival having stopped.
	 */
	class Reader extends Thread {
        	public void run() {
			try {
				System.err.println("Festival reader started");
				while (true) {
					String l = fest_in.readLine();
					
					if (l == null) break;
					
                			System.err.println("FESTIVAL:"+l);
				}
			}catch (Exception e) {
                		System.err.println("FESTIVAL:"+e);
			} 	
			
			System.err.println("FESTIVAL EXITED");
			System.exit(1);
		}
	}

	
	/**
	 * Opens a SABLE document that end closes, so the text from addText falls between the two.
	 */
	public void start(StringBuffer text)
	{
		text.append("<?xml version=\"1.0\"?>\n");
		text.append("<!DOCTYPE SABLE PUBLIC \"-//SABLE//DTD SABLE speech mark up//EN\" \n");
		text.append("        \"Sable.v0_2.dtd\"\n[]>\n");
		text.append("<SABLE>\n");
	}  

	public void startFragment(StringBuffer text,Manuscript m)
	{
	}    

	public void endFragment(StringBuffer text,Manuscript m)
	{
	}

	public void addText(StringBuffer text,String tobe_said)
	{
		// Escaped, so the text is spoken as it reads and not taken for SABLE markup.
		text.append(tobe_said.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;"));
	}


	public void end(StringBuffer text)
	{
		text.append("</SABLE>\n");
	}
}
