/*
 * Plays audio through Java Sound. At registration the module picks a mixer, and each stream opens
 * a SourceDataLine on that mixer in the requested format. Streams report valid only while they
 * hold a line and answer -1 to buffer queries without one. The base class's putSamples reaches the
 * line through output.
 */
package iit.core.audio.output;

import iit.interfaces.audio.RawFormat;
import iit.interfaces.controller.Controller;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

public class JSAudioOutputModule extends BaseAudioOutputModule {
	private static AudioFormat AUDIO_FORMAT = new AudioFormat(16000,16,1,true,false);
	private Mixer mixer = null;
	public JSAudioOutputModule(Controller c, Object owner, String[] args) {
    	super(c,owner,args);
    	}

	// registers only when a usable mixer is found
	public void register() {
		mixer = bestMixer();
		if(mixer != null) super.register();
		}
	
	/**
	 * Keeps the mixer offering the most source lines for the fixed 16 kHz 16-bit mono signed
	 * little-endian format, but only if a line can actually be obtained from it. A failure to
	 * close the probe line is logged and the mixer is still accepted. Because the test is strictly
	 * greater, ties keep the earlier mixer. When none qualifies, nLine stays -1 and the result is
	 * null.
	 */
	private Mixer bestMixer() {
		Mixer.Info best = null;
		DataLine.Info info = new DataLine.Info(SourceDataLine.class, AUDIO_FORMAT);
		int nLine = -1;
		Mixer result = null;
		for (Mixer.Info i : AudioSystem.getMixerInfo()) {
			Mixer m = AudioSystem.getMixer(i);
			int n = m.getMaxLines(info);
			if(n == AudioSystem.NOT_SPECIFIED) n = Integer.MAX_VALUE; // no limit counts as the most
			if(n > nLine) {
				try {
					Line l = m.getLine(info);
					try {
						l.close();
						}
					catch(Throwable e) {
						System.err.println("line not available");
						}
					// good one so far
					nLine = n;
					best = i;
					result = m;
			        }
				catch(Throwable e) {
					System.err.println("line not available");
					}
				}
			}
		System.err.printf("AudioOutputModule: %d line supported by %s", 
				nLine, best == null ? null : best.getName());
		return result;
		}
	
	public BaseAudioOutputModule.Streamer createStreamer(RawFormat fmt) {
	    return new Streamer(fmt);
	    }
	public class Streamer extends BaseAudioOutputModule.Streamer {
	    private AudioFormat format;
	    private SourceDataLine line;
		public Streamer(RawFormat fmt) {
    		super(fmt);
    		// The line uses the caller's format, not the fixed one used to pick the mixer. If
    		// getting, opening or starting the line throws, line is left null and valid reports
    		// false, so open returns null.
    		format = new AudioFormat(fmt.rate,fmt.size,fmt.channels,fmt.signed,fmt.bigEndian);
    		try {
    			line = (SourceDataLine) mixer.getLine(new DataLine.Info(SourceDataLine.class, format));
    			line.open(format);
    			line.start();
        		System.err.println("AudioOutputModule open: "+format+" got "+line);
    			}
    		catch(Exception e) {
        		System.err.println("AudioOutputModule open: "+format+e);
        		line = null;
    			}
			}
	    public long queuedSamples() {     
			// Bytes still waiting in the line's buffer: its total size less the free space.
			return  line == null ? -1 : (line.getBufferSize() - line.available());
			}
	    public long available() {
			return line == null ? -1 : line.available();
			}
	    public void flush() {
	    	if(line != null) line.flush();
			}
	    public void resume() {
	    	if(line != null) line.start();
			}
	    public void pause() {
	    	if(line != null) line.stop();
			}
	    public boolean valid() {
	    	return line != null;
	    	}
	    public void close() {
	    	line.stop();
	    	line.close();
	    	line = null;
			}
		// volume control is not implemented for javasound lines
		public void setVolume(double volume) {
			}
		public void setMasterVolume(double v) {
			}
		/**
		 * SourceDataLine.write blocks until the line has taken all the bytes.
		 */
		public void output(byte[] buffer, int offset, int length) {
	    	line.write(buffer, offset, length);
			};
	    }
	}
