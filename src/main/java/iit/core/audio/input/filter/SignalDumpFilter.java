/*
 * Passes samples through unchanged while copying each into a byte buffer as two bytes and writing
 * the buffer to a file each time it fills.
 */
package iit.core.audio.input.filter;

import iit.interfaces.audio.PullFilter;
import iit.utils.CyclicByteBuffer;

import java.io.FileOutputStream;
import java.io.IOException;

public class SignalDumpFilter implements PullFilter {
	private PullFilter source;
	private FileOutputStream file;
	private byte[] buffer;
	private int putp;

	public SignalDumpFilter(PullFilter source, String file, int bufsize) {
		this.source = source;
		try {
			this.file = new FileOutputStream(file);
		} catch (Exception e) {
			e.printStackTrace();
			// Failure to open the file becomes an Error.
			throw new Error("Fatal: " + e);
		}
		this.buffer = new byte[bufsize];
		this.putp = 0;
	}

	@Override
	public int getSample() {
		int ret = source.getSample();
		CyclicByteBuffer.sampleToBytes(buffer, putp, ret);
		putp += 2;
		if (putp >= buffer.length) {
			try {
				file.write(buffer);
				file.flush();
			} catch (IOException e) {
				// Write failures are only printed and the buffer is reused either way; a partly
				// filled buffer is not written by this class.
				e.printStackTrace();
			}
			putp = 0;
		}
		return ret;
	}
}
