/*
 * Reads an audio file through AudioSystem, refilling a buffer of framesize frames at FRAMESIZE
 * bytes each, and returns one sample per two bytes via CyclicByteBuffer.bytesToSample. At end of
 * file it returns 0, then keeps returning 0 from fileExceeded and exits the JVM after 16000 of
 * those calls.
 */
package iit.core.audio.input.filter;

import iit.interfaces.audio.PullFilter;
import iit.utils.CyclicByteBuffer;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class FileInput implements PullFilter {

	private static final int FRAMESIZE = 2;	// 2 bytes/frame
	
	private boolean eof;
	private byte buffer[];
	private AudioInputStream file;
	private int length;
	private int bp;
	private int count;
	
	public FileInput(File input,int framesize) {
		this.eof = false;
		this.count = 16000;
		try {
			// If opening fails, the stack trace is printed and file stays null.
			file = AudioSystem.getAudioInputStream(input);
		} catch (Exception e) {
			e.printStackTrace();
		}
		buffer = new byte[framesize * FRAMESIZE];
	}
	
	public FileInput(String file,int framesize) {
		this(new File(file),framesize);
	}
	
	@Override
	public int getSample() {
		int out;
		if ( eof ) return fileExceeded();
		if ( bp >= length ) {
			length = 0;
			try {
				length = file.read(buffer);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A read of 0 or -1 bytes, or an IOException, which leaves length at 0, counts as end
			// of file.
			if ( length <= 0 ) {
				eof = true;
				return 0;
			}
			bp = 0;
		}
		out = CyclicByteBuffer.bytesToSample(buffer,bp);
		bp += FRAMESIZE;
		return out;
	}
	
	public void close() {
		try {
			file.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public int fileExceeded() {
		// count starts at 16000, so 16000 zeros are returned before the exit.
		if ( count-- <= 0 ) System.exit(0);
		return 0;
	}
	
}
