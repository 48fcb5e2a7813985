/*
 * In-memory InputStream over a caller-supplied byte array, of which only the first length bytes
 * count. reset(byte[],int) swaps in new data so one instance can be reused.
 */
package com.bellavia.lit;

import java.io.InputStream;

/**
 * allows us to provide a byte array to treat as input
 * sort of a better byte array input stream
 */
public class BAInputStream extends InputStream
{
	/**
	 * -1 means no mark has been set.
	 */
	int mpos = -1;
	int pos = 0;
	int len = 0;
	/**
	 * All instances share one empty array, and len starts at 0, so every read before the first
	 * reset returns -1.
	 */
	byte[] data = zero;

	static byte[] zero = new byte[0];

	public void reset(byte[] new_data,int length)
	{
		data = new_data;
		pos = 0;
		len = length;
		mpos = -1;
	}
	
	public int read() 
	{
		if (pos >= len) return -1;
		return ((int) data[pos++] ) & 0xff;
	}

	/**
	 Reads some number of bytes from the input stream and stores them 
	 into the buffer array b. 
	 @param b The buffer into which the data is read.
	 @return the actual number of bytes read, or -1 if the end of the stream is 
	 reached. 
	 */
	public int read(byte[] b)
	{
		return read(b,0,b.length);
	}


	/**
	 * overidden read call
	 */
	public int read(byte[] b, int off, int len) 
	{
		// A request past the end is clamped to the bytes left, and -1 comes back only once nothing
		// remains. For example, with 3 bytes left a request for 10 copies 3.
		if (pos + len > this.len)
		{
			len = this.len - pos;
			if (len == 0)
			{
				return -1;
			}
		}
		if (len < 0)
		{
			return -1;
		}
		
		System.arraycopy(data,pos,b,off,len);
		pos+=len;
		return len;
	}

	public long skip(long n) 
	{
		// Clamped the same way, so it returns the number of bytes actually skipped.
		if (pos + n > len)
		{
			n = len - pos;
		}
		pos+= n;
		return n;
	}



	/**
	 * 	Returns the number of bytes that can be read (or skipped over) from 
	 * 	this input stream without blocking by the next invocation of a method 
	 * 	for this input stream.
	 */
	public int available() 
	{
		return len - pos;
	}

	/**
	 * Closes this input stream and releases any system resources associated with the stream.
	 */
	public void close()
	{
	}

	/** 
	 * @return true if mark is supported
	 */
	public boolean markSupported()
	{
		return true;
	}

	/**
	 * readAhead is ignored because the whole array stays in memory.
	 */
	public synchronized void mark(int readAhead)
	{
		mpos = pos;
	}

	public synchronized void reset()
	{
		pos = mpos;
	}
}
