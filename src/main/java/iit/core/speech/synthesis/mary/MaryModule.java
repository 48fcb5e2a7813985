/*
 * Turns text into speech through a MARY TTS server and passes the audio to a client in
 * quarter-second chunks. render() starts streaming from the server with this object as the player,
 * and the stream arrives through setAudio(), which wakes run(). run() reads the stream, sends each
 * chunk to client.generated(), then clears client and instream and calls finished(). instream and
 * client act as the busy flags, so only one text can be rendered at a time.
 */
package iit.core.speech.synthesis.mary;

import de.dfki.lt.mary.client.MaryClient;
import de.dfki.lt.signalproc.util.AudioPlayer;

import iit.data.speech.synthesis.Manuscript;
import iit.interfaces.audio.RawFormat;
import iit.interfaces.controller.Controlled;
import iit.interfaces.controller.Controller;
import iit.interfaces.speech.synthesis.Renderer;

import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

// Renders text through a MARY TTS server and passes the audio stream on to the client in chunks
public class MaryModule extends AudioPlayer implements Controlled,Renderer
{

	Client client;
	MaryClient.AudioPlayerListener listener;
	private boolean failed=false;
	
	AudioInputStream instream=null;
    AudioFormat format=null;
    RawFormat rawformat=null;
    OutputStream out=null;
    
	private Controller controller;
	private MaryClient mary;
    
    public MaryModule(Controller controller, Object owner)
	{
		this.controller=controller;
		// Host and port can be set with the server.host and server.port system properties.
		String host=System.getProperty("server.host","localhost");
		int port=Integer.getInteger("server.port",59125);
		try 
		{
			mary = new MaryClient(host, port);
		} 
		catch (Exception e) 
		{
			System.err.println("Failed to start MARY TTS. Got:"+e);
			System.exit(1);
			mary=null;
		}
	}

	public void register()
	{ 
		if (mary!=null) 
			controller.getNameServer().register(Renderer.class.getName(),this); 
	}
	public void remove() 
	{ 
		controller.getNameServer().remove(Renderer.class.getName(),this); 
	}

	public void initialise() 
	{
	}

	public void start()
	{
		System.err.println(getClass().getName()+" Started");
	}
	
	public synchronized void setAudio(AudioInputStream stream)
	{
		// instream is reset to null only at the end of run(), so a second stream before then is
		// refused.
		if (this.instream!=null) throw new Error("Attempt to render two text at the same time");
		this.instream=stream;
        format = stream.getFormat();
        rawformat = new RawFormat(format.getSampleRate(), format.getSampleSizeInBits(), format.getChannels(), true, format.isBigEndian());
		notifyAll(); // Tell the thread to start outputting data
	}
	
	public void run()
	{
		synchronized (this)
		{
			// Looping on the condition, not a single wait, also covers wakeups that arrive before
			// any stream is set.
			while (instream==null)
			{
				try
				{
					wait();
				}
				catch (Exception e) {};
			}
		}
		
		// Holds a quarter second of audio, e.g. 16000 frames/s × 2 bytes per frame × 0.25 = 8000
		// bytes.
		int bufsize=(int)(0.25*format.getFrameRate()*format.getFrameSize());
		byte[] buffer=new byte[bufsize];
		int bufpos=0;
		int remaining=bufsize;
		while (true)
		{
			int len=-1;
			try
			{
				// A read may return fewer bytes than asked, so bufpos and remaining build up until
				// the buffer is full.
				len=instream.read(buffer,bufpos,remaining); // Just try to fill the buffer
			} catch (Exception e) {};
			if (len<0) break;
			bufpos+=len;
			remaining-=len;
			if (remaining <= 0) // Buffer has been filled
			{
				client.generated(buffer,bufpos);
				remaining=bufsize;
				// A new array is used because the client may still hold the one just passed.
				buffer=new byte[bufsize];
				bufpos=0;
			}
		}
		// Sends the last, partly filled chunk with only its filled length.
		if (remaining<bufsize)
		{
			client.generated(buffer,bufsize-remaining);
		}
		Client c=client;
		// Cleared before finished, so the next render and setAudio, which may follow at once, pass
		// their guards.
		client=null;
		instream=null;
		c.finished();
	}
	
	public synchronized void render(String text,Client client)
	{
		if (listener==null) listener=new MaryClient.AudioPlayerListener() {
			public void playerFinished() {
			}
			
			public void playerException(Exception e) {
			}
		};
		if (this.client!=null) throw new Error("Attempt to render two text at the same time");
		try
		{
			mary.streamAudio(text, "TEXT_EN", "WAVE", "","","",this,listener);
		}
		catch (Exception e)
		{
			System.err.println("Got: "+e);
			client.finished();
			return;
		}
		// client is set only after streamAudio succeeds; on failure the caller's client gets
		// finished() straight away.
		this.client=client;
	}

	@Override
	public RawFormat getFormat()
	{
		return rawformat;
	}

	@Override
	public void start(StringBuffer buffer)
	{
	}

	@Override
	public void startFragment(StringBuffer buffer, Manuscript manuscript)
	{
	}

	@Override
	public void endFragment(StringBuffer buffer, Manuscript manuscript)
	{
	}

	@Override
	public void addText(StringBuffer buffer, String text)
	{
		// Only addText writes to the buffer, so the other hooks add no markup and MARY receives
		// plain text.
		buffer.append(text);
	}

	@Override
	public void end(StringBuffer buffer)
	{
	}

}
