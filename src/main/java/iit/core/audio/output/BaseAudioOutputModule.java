/*
 * Registers as the audio output service and opens streams, leaving the device work to subclasses
 * through createStreamer and the Streamer overrides. Data passes from putSamples to write to
 * output. Each written chunk also goes to every registered loopback and, when the system property
 * iit.dump.audiooutput is true, to a raw dump file. The module's masterVolume is shared with its
 * streams: each write compares it with the stream's copy and pushes it down before output if they
 * differ. play streams a file through a fresh stream, and playAsync runs that on its own thread.
 */
package iit.core.audio.output;

import iit.interfaces.audio.AudioOutput;
import iit.interfaces.audio.RawFormat;
import iit.interfaces.controller.Controller;
import iit.utils.DumpFile;
import iit.utils.ModuleBase;

import java.io.InputStream;
import java.util.Vector;

public class BaseAudioOutputModule extends ModuleBase implements AudioOutput {
	/**
	 * Running total of bytes written by all streams of all modules, never reset here.
	 */
	public static long howmany = 0;
	private static int SAMPLE_RATE = 16000;
	private static RawFormat AUDIO_FORMAT = new RawFormat(SAMPLE_RATE,16,1,true,false);

	private Vector <Loopback> loopbacks;
    protected double masterVolume = 1.0;
    

	public BaseAudioOutputModule(Controller c, Object owner, String[] args) {
    	super(c,owner,args);
    	}
    
    public void setMasterVolume(double v) {
    	masterVolume = v;
    	}
    
	public void register() {
		controller.getNameServer().register(SERVICE,this);
		}

	public void remove() {
		controller.getNameServer().remove(SERVICE,this);
		}
	
	public void initialise() {
		}

	public void start() {
		}

	public AudioOutput.Stream open() {
		return open(AUDIO_FORMAT);
	    }
	/**
	 * A null format falls back to 16 kHz 16-bit mono. A stream that reports itself invalid is
	 * returned as null, so callers see failure as null.
	 */
	public AudioOutput.Stream open(RawFormat fmt) {
	    Streamer stream = createStreamer(fmt == null? AUDIO_FORMAT : fmt);
	    return !stream.valid()? null : stream;
	    }
	public Streamer createStreamer(RawFormat fmt) {
        throw new Error(getClass().getName()+" Does not implement");
		}

    public synchronized void addLoopback(AudioOutput.Loopback l) {
    	// The loopback list is created on first add and dropped again once emptied, which lets
    	// writeNotify skip on null. Both methods and writeNotify are synchronized on the module.
    	if (loopbacks == null) loopbacks = new Vector <Loopback> ();
    	loopbacks.add(l);
    	}
    
    public synchronized void deleteLoopback(AudioOutput.Loopback l) {
    	if(loopbacks != null) {
    		loopbacks.remove(l);
    		if(loopbacks.size() == 0) loopbacks = null;
    		}
    	}

	public abstract class Streamer implements AudioOutput.Stream {
    	public RawFormat format;
    	private DumpFile dumpfile = Boolean.getBoolean("iit.dump.audiooutput") ? new DumpFile("audiooutput.raw") : null;
		public double theMasterVolume = 1.0;	// should match default of outer

		public Streamer(RawFormat format) { this.format = format; }

		/**
		 * The master volume is synced first so the chunk plays at the current level, and loopbacks
		 * receive the chunk only after it has gone to output.
		 */
		private void write(byte[] buffer, int offset, int length) {
			if(masterVolume != theMasterVolume)
				setMasterVolume(masterVolume);
		    howmany += length;
		    // Dumping audio data
		    if (dumpfile != null) dumpfile.write(buffer, offset, length);
		    // write to player
		    output(buffer,offset,length);

	        writeNotify(buffer, offset, length, this);
			}
		public long putSamples(byte buffer[], int offset, int length) {
		    int last = offset + length;
		    // Splits the input into chunks of at most 3200 bytes; for example, 7000 bytes go out
		    // as 3200, 3200 and 600. The full length is returned as given.
		    int inc = (int)(last - offset >= 3200 ? 3200 : last - offset);

		    //Streaming
		    while (last - offset >= 3200) {
		        write(buffer, offset, inc);
		        offset += inc;
		        }

		    //Streaming remaining
		    if (offset < last) write(buffer, offset, last - offset);
		    return length;
			}
	    	
	    public long queuedSamples() {
	        throw new Error(getClass().getName()+" Does not implement");
	        }

	    public long available() {
	        throw new Error(getClass().getName()+" Does not implement");
	        }

	    public void flush() {
	        throw new Error(getClass().getName()+" Does not implement");
	        }

	    public void resume() {
	        throw new Error(getClass().getName()+" Does not implement");
	        }

	    public void pause() {
	        throw new Error(getClass().getName()+" Does not implement");
	        }

	    public boolean valid() {
	        throw new Error(getClass().getName()+" Does not implement");
	        }

	    public void close() {
	        throw new Error(getClass().getName()+" Does not implement");
	        }

	    public RawFormat getFormat() {
	        return format;
	        }

 		abstract void setMasterVolume(double v);
 		public void output(byte[] buffer, int offset, int length) {
	        throw new Error(getClass().getName()+" Does not implement");
			};
    	}
	
    private synchronized void writeNotify(byte[] buffer, int offset, int length, Stream stream) {
    	if(loopbacks != null) for(AudioOutput.Loopback l : loopbacks) {
    	    l.write(buffer, offset, length, stream);
    		}
    	}

	public void play(final String fn, RawFormat fmt) {
		System.err.println("Play "+fn);
	    Stream outstream =
	        fmt == null? open() : open(fmt);
	    try (InputStream is = controller.getServices().openIn(fn)) {
	        if(is != null) {
	        	System.err.println("Playing "+fn);
	            // Reads 32000-byte blocks until read returns 0 or less; the file is closed at the
	            // end of the try, the output stream in finally.
	            byte[] buff = new byte[32000];
	            int len;
	            while ((len = is.read(buff)) > 0)
	                outstream.putSamples(buff,0,len);
	            }
	        System.err.println("Played "+fn);
	        }
	    catch (Exception e) {e.printStackTrace();}
	    finally {
	        if(outstream != null) outstream.close();
	    	}
		}
	
	/**
	 * Runs play on a new thread and returns at once; any errors are printed from that thread.
	 */
	public void playAsync(final String file, final RawFormat fmt) {
		new Thread() {public void run() { play(file, fmt); } }.start();
		}
	}
