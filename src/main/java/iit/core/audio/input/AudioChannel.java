package iit.core.audio.input;

import iit.interfaces.audio.AudioInput;
import iit.interfaces.audio.RawFormat;
import iit.utils.CyclicIntBuffer;

/**
 * 
 * An AudioChannel is a cyclic stream of audio data without any process
 * synchronisation. It can be read by several Streamer objects which it hands
 * out. A Streamer represents the independent getp used by each consumer of
 * the channel.
 */
public class AudioChannel {

	private CyclicIntBuffer buffer;

	public AudioChannel(CyclicIntBuffer b) {
		buffer = b;
	}

	public AudioChannel(int size) {
		// Margin is a tenth of the size; for example, 80000 gives 8000.
		this(size, size / 10);
	}

	public AudioChannel(int size, int margin) {
		buffer = new CyclicIntBuffer(size, margin);
		System.err.printf("AudioChannel(%d,%d)\n", size, margin);
	}

	public void put(byte[] b, int offset, int len) {
		buffer.put(b, offset, len);
	}

	public void put(int[] ints, int offset, int len) {
		buffer.put(ints, offset, len);
	}

	public long getSeek() {
		return buffer.getPutp();
	}

	public void put(int x) {
		buffer.put(x);
	}
	
	
	class Streamer implements AudioInput.Stream {

		private long getp = 0;

		private boolean start = true;

		private RawFormat f;

		public Streamer() {
		}
		public Streamer(RawFormat format) {
			f=format;
		}


		/*
		 * (non-Javadoc)
		 * @see iit.interfaces.audio.AudioInput.Stream#getSample()
		 */
		@Override
		public int getSample() {
			int[] sample = new int[1];
			getSamples(sample);
			return sample[0];
		}

		/*
		 * (non-Javadoc)
		 * @see iit.interfaces.audio.AudioInput.Stream#getSamples(int[])
		 */
		@Override
		public long getSamples(int[] a) {
			return getSamples(a, 0, a.length);
		}

		/*
		 * (non-Javadoc)
		 * @see
		 * iit.interfaces.audio.AudioInput.Stream#getSamples(int[],
		 * int,
		 * int)
		 */
		@Override
		public long getSamples(int[] target, int start, int length) {
			long diff = -1;
			// A negative getp marks a closed Streamer: -1 is returned and target is left
			// untouched.
			if (getp >= 0) {
				long old_getp = getp;
				getp = buffer.get(target, start, length, getp,
				    this.start);
				// The first read after creation or reset reports 0. Later reads report how many
				// samples were skipped. For example, getp going from 1000 to 1040 on a 16-sample
				// read gives 24.
				if (this.start) {
					this.start = false;
					diff = 0;
				} else {
					diff = getp - old_getp - length;
				}
			}
			return diff;
		}

		/*
		 * (non-Javadoc)
		 * @see iit.interfaces.audio.AudioInput.Stream#getSeek()
		 */
		@Override
		public long getSeek() {
			return getp;
		}

		/*
		 * (non-Javadoc)
		 * @see
		 * iit.interfaces.audio.AudioInput.Stream#seek(long)
		 */
		@Override
		public void seek(long seekto) {
			// Clears start so the next read uses seekto rather than a starting position chosen by
			// the buffer.
			start = false;
			getp = seekto;
		}

		/*
		 * (non-Javadoc)
		 * @see iit.interfaces.audio.AudioInput.Stream#available()
		 */
		@Override
		public long available() {
			return getp < 0 ? -1 : buffer.available(getp);
		}

		/*
		 * (non-Javadoc)
		 * @see iit.interfaces.audio.AudioInput.Stream#reset()
		 */
		@Override
		public void reset() {
			// Only flags the next read; where it starts is decided by buffer.get.
			start = true;
		}

		/*
		 * (non-Javadoc)
		 * @see iit.interfaces.audio.AudioInput.Stream#close()
		 */
		@Override
		public void close() {
			getp = -1;
		}

		@Override
		public RawFormat getFormat() {
			return f;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see iit.interfaces.audio.AudioInput#open()
	 */
	public AudioInput.Stream open() {
		// Each Streamer keeps its own read position, so consumers do not affect one another.
		return new Streamer();
	}


	/*
	 * (non-Javadoc)
	 * @see iit.interfaces.audio.AudioInput#open(iit.interfaces.audio.RawFormat)
	 */
	public AudioInput.Stream open(RawFormat f) {
		return new Streamer(f);
	}

}
