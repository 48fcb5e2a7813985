package iit.utils;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;

public class DumpFile {
	private OutputStream file = null;
	/**
	 * Scratch space for one 16-bit sample.
	 */
	private byte buffer[] = new byte[2];
	
	public DumpFile(String fname) {
		try {
			String parts[];
			// "host:port" (no backslash) opens a socket, anything else is a file name
			if ((fname.indexOf(':')>=0 && fname.indexOf('\\')<0 ) && (parts=fname.split(":")).length==2) {
				Socket s = new Socket(parts[0],Integer.parseInt(parts[1]));
				PrintStream ps = new PrintStream(s.getOutputStream());
				// A socket target receives the line "raw" before any data.
				ps.println("raw");
				file = ps;
				file.flush();
			} else
				file = new BufferedOutputStream(new FileOutputStream(fname));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void write(byte [] b,int off,int len) {
		try {
			if (file!=null) {
				file.write(b,off,len);
				// Flushed on every write, so a buffered file is never left holding data.
				file.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each int goes out as 2 little-endian bytes, low 16 bits only. Flushed as the byte form is.
	 */
	public void write(int [] b,int off,int len) {
		try {
			// Nothing to write to when the constructor failed to open the target, as in the byte form.
			if (file==null) return;
			while (len>0) {
				CyclicByteBuffer.sampleToBytes(buffer,0, b[off]);
				file.write(buffer);
				len--;
				off++;
			}
			file.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
