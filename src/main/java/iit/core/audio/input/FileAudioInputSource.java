/*
 * Plays back raw audio from the file named by the audiofile attribute, pacing each read so that
 * data arrives at real-time speed times the speedup factor. The pacing assumes 16000 samples per
 * second of 2 bytes each.
 */
package iit.core.audio.input;

import iit.interfaces.audio.AudioInputSource;
import iit.utils.Attributes;

import java.io.FileInputStream;
import java.io.InputStream;

public class FileAudioInputSource implements AudioInputSource {

	private 		InputStream				input=null;
	private			double					speedup=0;
	private			long					timestamp=0;

	public FileAudioInputSource() {
	}
	
	public void initialise(Attributes attributes) {
		String file=attributes.getStringAttribute("audiofile",null);
		speedup=attributes.getDoubleAttribute("speedup",1);
		if (file==null) {
			System.err.println("** FileAudioInputSource: missing audiofile attribute. ");
		} else {
			// A speedup of zero or less is replaced by 1.
			if (speedup<=0) {
				System.err.printf("** FileAudioInputSource: ignoring bad speedup %.1f", speedup);
				speedup=1;
			}
			// Scaled by 16000*2 to bytes per second, so a factor of 2 gives 64000; each read's
			// byte count is turned into milliseconds by this.
			speedup*=16000*2;
			try {
				input=new FileInputStream(file);
				// Skips the 44-byte header of a canonical WAV file so that only sample data is
				// returned.
				if (file.endsWith(".wav")) {
					for (int i=0;i<44;i++)
						input.read();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean enable(boolean on) {
		return true;
	}

	public int read(byte[] data, int offset, int length) {
		// Returns -1 when the file was never opened.
		if (input==null) return -1;
		try {
			int read= input.read(data,offset,length);
			// For example, with speedup 1 (32000 bytes per second), reading 3200 bytes gives a due
			// time 100 ms after the previous one, and the call sleeps until then.
			long next=timestamp+(long) (read*1000/speedup);
			timestamp=System.currentTimeMillis();
			if (next>timestamp) {
				try { Thread.sleep(next-timestamp);
				} catch (InterruptedException ignore) {}
				//compensates for sleep time granularity
				timestamp=next;
			}
		    return read;
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return -1;
	}

	public void close() {
		try {
			input.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
