package iit.utils;

public class CyclicIntBuffer {
	private int buffer[];
	int mask;
	/**
	 * Shortens how far back a non-worry read may reach, to length minus less ints behind putp.
	 */
	private int less = 0;
	private volatile long putp = 0;		// # of ints written
	private volatile long putp2 = 0;	// we put putp here second
	

	/**
	 * Creates a cyclic int buffer of at least size. This buffer will have internal buffer
	 * rounded up to the next power of two but will use the exact size to be read/written in puts and gets.
	 * @param size
	 * @param less Number of ints to manage less that the size of the array (for setting look back limits on writing)
	 */
	public CyclicIntBuffer(int size,int less) {
		// For example, size 1000 gives 1024 and mask 1023.
		int i = 1;
		while(i < size) i <<= 1;

		mask = i-1;
		System.err.printf("CyclicIntBuffer rounding size up to %d/%x",i,mask);
		buffer = new int[i];
		this.less = less;
	}
	
	public CyclicIntBuffer(int abuffer[]) {
		throw(new Error("CyclicIntBuffer(int[]) No longer suppored"));
	}
	
	public int getSize() {
		return(buffer.length);
	}

	
	public void put(int b[], int l) {
		put(b, 0,l);
	}
	
	public void put(int b) {
		buffer[(int)(putp&mask)] = b;
		putp++;
		putp2 = putp;
	}
	
	/**
	 * Packs little-endian byte pairs into ints with the high byte sign-extended. An odd final byte
	 * is ignored, and putp advances by l/2.
	 */
	public void put(byte b[],int o, int l) {
		int p = (int)(putp&mask);
		int b2 = l>>1;
		int b1 = Math.min(b2,buffer.length-p);
		for (int n=0;n<b1;n++) {
			buffer[p] = (b[o]&0xff) |(b[o+1]<<8);
			o += 2;
			p++;
			b2--;
		}
		p = 0;
		for (int n=0;n<b2;n++) {
			buffer[p] = (b[o]&0xff) |(b[o+1]<<8);
			o += 2;
			p++;
		}
		putp += l>>1;
		putp2 = putp;
	}
	
	/**
	 * l must not exceed the array length.
	 */
	public void put(int b[],int o, int l) {
		int p = (int)(putp&mask);
		int b1 = Math.min(l,buffer.length-p);
		int b2 = l - b1;
		System.arraycopy(b,o,buffer,p,b1);
		if (b2>0) {
			System.arraycopy(b,o+b1,buffer,0,b2);
		}
		putp += l;
		putp2 = putp;
	}
	
	public long getPutp() {
		while (true) {
			long p = putp;
			if (p == putp2) {
				return(p);
			}
			Thread.yield();
		}
	}
	
	private long ensureInts(long getp,int worry,int rate) {
		long putp = getPutp();
		long avail = putp - getp;
		while (avail < worry) {
			// Assumes rate ints per second, and never sleeps less than 10 ms.
			long ms = (1000*(worry - avail))/rate;
			try {
				Thread.sleep(Math.max(ms, 10));
			} catch (InterruptedException e) {
			}
			putp = getPutp();
			avail = putp - getp;
		}
		return(putp);
	}
	
	public long get(int b[],long getp, boolean worry) {
		return(get(b,0,b.length,getp,worry));
	}
	
	/**
	 * Does a get that will return 'len' ints from the 'getp'
	 * position in the buffer. (because of the cyclic nature of the buffer
	 * older data may not be available (i.e. 'calling get' too slow)
	 * In the case where the caller cannot handle any over runs of the
	 * cyclic buffer. The 'worry' flag is used to set a 'watermark' to
	 * ensure that the processor can 'catch up' with reader.
	 * @param b 'buffer' to receive read data
	 * @param getp int # to start at in the cyclic buffer
	 * @param worry If true then increase the position from the read pointer to
	 * ensure that available data len ints are ensured
	 * @returns position one past the last int read (set to > getp if buffer doesn't contain getp old ints)
	 */
	public long get(int b[], int o, int len, long getp, boolean worry) {
		long p2 = ensureInts(getp,len,16000);
		
		// For example, with 1024 ints and less 24, a non-worry read starts at most 1000 ints
		// behind putp.
		long mp = Math.max(getp,p2-(worry?len:buffer.length-less));
		int p = (int)(mask&mp);
		int b1 = Math.min(len,buffer.length-p);
		int b2 = len - b1;
		System.arraycopy(buffer,p,b,o,b1);
		if (b2>0) {
			System.arraycopy(buffer,0,b,o+b1,b2);
		}
		return(mp+len);
	}
	
	/**
	 * @return Number of ints available from 'p's position
	 */
	public long available(long p) {
		return(getPutp() - p);
	}
	public int length() {
		return(buffer.length);
	}
}
