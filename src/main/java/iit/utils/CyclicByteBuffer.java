package iit.utils;

/**
 * Positions are absolute byte counts and are masked into the array. The writer sets putp2 after
 * putp, so a reader accepts a position only when both agree.
 */
public class CyclicByteBuffer {
	private byte buffer[];
	int mask;
	private volatile long putp = 0;		// # of bytes written
	private volatile long putp2 = 0;	// we put putp here second
	
	

	/**
	 * Helpful short conversion method to make code a bit more readable.
	 * Endianness defaults to Little-endian
	 * @param b
	 * @param offs
	 * @return
	 */
	public static int bytesToSample(byte b[], int offs) {
		// Little-endian. The high byte is not masked, so the sign carries: 0x34,0x12 gives 0x1234,
		// and 0xFF,0xFF gives -1.
		int s = (b[offs]&0xff) | (b[offs+1]<<8);
		return(s);
	}
	
	public static void sampleToBytes(byte b[], int offs, int s) {
		b[offs] = (byte)(s &0xff);
		// Only the low 16 bits of s are kept.
		b[offs+1] = (byte)((s>>8)&0xff);
	}

	public static void intToBytes(byte b[], int offs, int s) {
		b[offs] = (byte)(s &0xff);
		b[offs+1] = (byte)((s>>8)&0xff);
		b[offs+2] = (byte)((s>>16)&0xff);
		b[offs+3] = (byte)((s>>24)&0xff);
	}

	/**
	 * Creates a cyclic byte buffer of at least size. This buffer will have internal buffer
	 * rounded up to the next power of two but will use the exact size to be read/written in puts and gets.
	 * @param size
	 */
	public CyclicByteBuffer(int size) {
		// Starts at 2, so the capacity is at least 2. For example, size 1000 gives 1024 with mask
		// 1023, which lets putp&mask index the array.
		int i = 2;
		while(i < size) i <<= 1;

		mask = i-1;
		buffer = new byte[i];
	}
	
	/**
	 * No longer supported; always throws.
	 */
	public CyclicByteBuffer(byte b[]) {
		throw(new Error("CyclicByteBuffer(byte [] buffer) no loner supported"));
	}

	
	public void put(byte b[], int l) {
		put(b, 0,l);
	}
	
	/**
	 * l must not exceed length(), or the second copy overruns.
	 */
	public void put(byte b[], int o, int l) {
		int p = (int)(putp&mask);
		int b1 = Math.min(l,buffer.length-p);
		int b2 = l - b1;
		System.arraycopy(b,o,buffer,p,b1);
		putp += b1;
		putp2 = putp;
		if (b2>0) {
			System.arraycopy(b,o+b1,buffer,0,b2);
			putp += b2;
			putp2 = putp;
		}
	}
	
	/**
	 * Effeciently put integer array into cyclic buffer where each integer
	 * is a 16 bit sample that needs to be broken into two bytes and writen into buffer
	 */
	public void put(int sarr[], int len) {
		put(sarr,0,len);
	}
	
	public void put(int sarr[], int offs, int len) {
		// The length is in samples, and each sample takes 2 bytes. putp must be even here,
		// otherwise a sample straddles the end and the first loop writes past it.
		int bl = len*2;
		int p = (int)(putp&mask);
		int b1 = Math.min(bl,buffer.length-p);
		int b2 = bl - b1;
		int i1 = offs;
		while (b1 >0 ) {
			CyclicByteBuffer.sampleToBytes(buffer,p,sarr[i1]);
			b1 -= 2;
			p += 2;
			i1++;
		}
		p = 0;
		while (b2 >0) {
			CyclicByteBuffer.sampleToBytes(buffer,p,sarr[i1]);
			b2 -= 2;
			p += 2;
			i1++;
		}
		// putp advances only after both halves are written, so readers never see unfilled bytes.
		putp += bl;
		putp2 = putp;
	}
	
	/**
	 * Spins until putp and putp2 match, giving a position whose data is fully copied.
	 */
	private long getPutp() {
		while (true) {
			long p = putp;
			if (p == putp2) {
				return(p);
			}
			Thread.yield();
		}
	}
	
	/**
	 * Sleeps until worry bytes lie past getp, assuming rate bytes per second. For example, 3200
	 * missing bytes at 32000 gives 100 ms, with 1 ms as the minimum. Interrupts are ignored, and
	 * the wait never ends if writing stops.
	 */
	private long ensureBytes(long getp,int worry,int rate) {
		long putp = getPutp();
		long avail = putp - getp;
		while (avail < worry) {
			long ms = Math.max((1000*(worry - avail))/rate, 1);
			try {
				Thread.sleep(ms);
			} catch (InterruptedException e) {
			}
			putp = getPutp();
			avail = putp - getp;
		}
		return(putp);
	}
	
	public long get(byte b[],long getp, boolean worry) {
		return(get(b,0,b.length,getp,worry));
	}
	
	/**
	 * Does a get that will return 'len' bytes from the 'getp'
	 * position in the buffer. (because of the cyclic nature of the buffer
	 * older data may not be available (i.e. 'calling get' too slow)
	 * In the case where the caller cannot handle any over runs of the
	 * cyclic buffer. The 'worry' flag is used to set a 'watermark' to
	 * ensure that the processor can 'catch up' with reader.
	 * @param b 'buffer' to receive read data
	 * @param getp byte # to start at in the cyclic buffer
	 * @param worry If true then increase the position from the read pointer to
	 * ensure that available data len bytes are ensured
	 * @returns position one past the last byte read (set to > getp if buffer doesn't contain getp old bytes)
	 */
	public long get(byte b[], int o, int len, long getp, boolean worry) {
		long p2 = ensureBytes(getp,len,32000);
		
		// A reader that has fallen more than one buffer behind is moved to the oldest byte still
		// held. With worry it jumps to the newest len bytes. For example, with 1024 bytes, putp
		// 5000, getp 0 and len 100, the read starts at 3976, or at 4900 with worry.
		long mp = Math.max(getp,p2-(worry?len:buffer.length));
		int p = (int)(mask&mp);
		int b1 = Math.min(len,buffer.length-p);
		int b2 = len - b1;
		System.arraycopy(buffer,p,b,o,b1);
		if (b2>0) {
			p = 0;
			System.arraycopy(buffer,p,b,o+b1,b2);
		}
		// Callers pass this back as the next getp.
		return(mp+len);
	}
	
	/**
	 * Effeciently get an integer array from cyclic buffer where each integer
	 * is a sample read from two bytes of the buffer
	 */
	public long get(int sarr[],long getp, boolean worry) {
		return(get(sarr,0,sarr.length,getp,worry));
	}
	
	/**
	 * Same as the byte[] version of get, but 'getp' and the returned position
	 * are byte positions while 'len' counts samples.
	 */
	public long get(int b[], int o, int len, long getp, boolean worry) {
		// len counts samples, but getp, the wait and the returned position are in bytes.
		int bl = len*2;
		long p2 = ensureBytes(getp,bl,32000);
		
		long mp = Math.max(getp,p2-(worry?bl:buffer.length));
		int p = (int)(mask&mp);
		int b1 = Math.min(bl,buffer.length-p);
		int b2 = bl - b1;
		int i1 = o;
		while (b1 >0) {
			b[i1] = bytesToSample(buffer, p);
			b1 -= 2;
			p += 2;
			i1++;
		}
		p = 0;
		while (b2 >0) {
			b[i1] = bytesToSample(buffer, p);
			b2 -= 2;
			p += 2;
			i1++;
		}
		return(mp+bl);
	}
	
	/**
	 * @return Number of bytes available from 'p's position
	 */
	public long available(long p) {
		return(getPutp() - p);
	}
	public int length() {
		return(buffer.length);
	}
}
