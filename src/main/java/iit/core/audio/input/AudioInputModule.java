/*
 * Runs a reading thread that pulls raw bytes from a pluggable source, converts them to int samples
 * and pushes each one through putChannel into a cyclic channel, which consumers read through
 * streams from open. Each block also goes to any registered analyzers, with the channel position
 * of its first sample, and to an optional capture file. While muted, the source is disabled and
 * zero blocks are produced instead, paced at the real-time rate. Subclasses filter samples by
 * overriding putChannel.
 */
package iit.core.audio.input;

import iit.debug.utils.GenericAudioCapture;
import iit.interfaces.audio.AudioInput;
import iit.interfaces.audio.AudioInputSource;
import iit.interfaces.audio.RawFormat;
import iit.interfaces.controller.Controller;
import iit.utils.Attributes;
import iit.utils.ModuleBase;
import iit.utils.NativeUtils;

import java.util.Vector;

public class AudioInputModule extends ModuleBase implements AudioInput {

	/*
	 * * The audio input source must only read bytes in sample sized chunks. If
	 * e.g. a sample consists of two byte, then the source must only yield an
	 * even number of bytes.
	 */
	private AudioInputSource source = null;

	private byte[] bytes;

	private int[] ints;

	private byte[] zero_bytes;

	private int[] zero_ints;

	protected AudioChannel channel;

	private int bytes_per_ms;

	/**
	 * Checked once per loop pass, so the thread stops only after any read in progress returns.
	 */
	private boolean stop_running = false;

	private GenericAudioCapture dumpfile = null;

	private boolean muted = false;

	private long mute_started = -1, mute_sent = 0;

	Vector<InputAnalyzer> analyzers = null;

	public AudioInputModule(Controller c, Object classRef, String[] prefix) {
		super(c, classRef, prefix);
	}

	public void register() {
		controller.getNameServer().register(AudioInput.SERVICE, this);
	}

	public void remove() {
		controller.getNameServer().remove(AudioInput.SERVICE, this);
		stop_running = true;
	}

	public void initialise() {

		try {
			String classname = getStringAttribute("source",
			    "iit.core.audio.input.JavaSoundInputSource");

			System.err.println("AudioInputModule using: " + classname);

			source = (AudioInputSource) Class.forName(classname).newInstance();
			source.initialise(attributes);

            Attributes.addDescription("audioinput.frequency",
    			 "The sample rate for audio input");         
			int frequency = attributes.getIntAttribute("audioinput.frequency",
			    16000);
			
			Attributes.addDescription("audioinput.channel",
			 "The number of channels for audio input");
			int channels = attributes.getIntAttribute("audioinput.channel", 1);

			Attributes.addDescription("audioinput.encoding",
			 "The sample size (in bits) for audio input");
			int encoding = attributes.getIntAttribute("audioinput.encoding",
			    16);

			// With the defaults of 16000 Hz, one channel and 16 bits, this is 16000 * 2 / 1000 =
			// 32 bytes per millisecond.
			bytes_per_ms = frequency * (channels * encoding / 8) / 1000;

			bytes = new byte[getIntAttribute("read.size", 3200)];
			ints = new int[bytes.length / 2];
			zero_bytes = new byte[getIntAttribute("read.size", 3200)];
			zero_ints = new int[bytes.length / 2];

			channel = new AudioChannel(getIntAttribute("channel.size", 80000));
            
			Attributes.addDescription("audioinput.capture","Whether to capture the raw audio input");
			if(getBooleanAttribute("audioinput.capture",false))
				dumpfile = new GenericAudioCapture("raw_audio", 100000000, "audioinput.capture");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void start() {
		if (channel != null) {
			stop_running = false;
			(new Thread(new ReadingLoop(), "audio input") {
				{
					setPriority(MAX_PRIORITY - 4);
				}
			}).start();
		}
	}

	class ReadingLoop implements Runnable {

		public void run() {
			System.err.println("* ReadingLoop.run() starting *");
			while (!stop_running) {
				// Each muted pass sleeps until the zero bytes produced so far would have taken in
				// real time. For example, 3200-byte blocks at 32 bytes per ms end the first block
				// 100 ms after muting, so the sleep is 100 ms minus the time already passed.
				if (muted) {
					/*
					 * If we are muted then pretend to read, and put dummy
					 * values in the cyclic buffer.
					 */
					long extra_sleep = (mute_sent + bytes.length)
					    / bytes_per_ms
					    - (System.currentTimeMillis() - mute_started);
					mute_sent += bytes.length;
					if (extra_sleep > 0) {
						try {
							Thread.sleep(extra_sleep);
						} catch (InterruptedException e) {
						}
					}
					if (dumpfile != null)
						dumpfile.put(zero_bytes, 0, zero_bytes.length);
					// The position is taken before the samples go in, so analyzers get the seek of
					// the block's first sample.
					long seek = channel.getSeek();
					for (int v : zero_ints)
						putChannel(v);

					// A copy, so analyzers may be added or removed meanwhile.
					Vector<InputAnalyzer> analyzers = AudioInputModule.this.analyzers;
					if (analyzers != null) {
						for (InputAnalyzer a : new Vector<InputAnalyzer>(analyzers)) {
							a.received(zero_ints, zero_ints.length, seek);
						}
					}

				} else {
					int[] ints = AudioInputModule.this.ints;
					int n = source.read(bytes, 0, bytes.length);
					// Checked again because muting may have begun while read was blocked; in that
					// case the block just read is discarded.
					if (!muted) {
						// A result of zero or less means the source gave nothing, so it is
						// disabled, left for a second, and re-enabled unless muting began
						// meanwhile.
						if (n <= 0) {
							// Audio Input source closed
							// we have begun to break
							// let's try to re-open it
							try {
								System.err
								    .println("* ReadingLoop.run() sleeping");

								source.enable(false);
								Thread.sleep(1000);
								synchronized (this) {
									if (!muted)
										source.enable(true);
								}
							} catch (Exception e) {
							}
						} else {
							if (dumpfile != null)
								dumpfile.put(bytes, 0, n);

							NativeUtils.bytesToInts(bytes, 0, n, ints,
							    0);

							// Two bytes per sample, so the byte count becomes a sample count.
							n >>= 1;

							long seek = channel.getSeek();

							for (int i = 0; i < n; i++)
								putChannel(ints[i]);

							Vector<InputAnalyzer> analyzers = AudioInputModule.this.analyzers;
							if (analyzers != null) {
								for (InputAnalyzer a : new Vector<InputAnalyzer>(analyzers)) {
									a.received(ints, n, seek);
								}
							}
						}
					}
				}
			}
			System.err.println("* ReadingLoop.run() exiting *");
		}
	}

	/*
	 * (non-Javadoc)
	 * @see iit.interfaces.audio.AudioInput#open()
	 */
	public Stream open() {
		return channel.open();
	}

	/*
	 * (non-Javadoc)
	 * @see iit.interfaces.audio.AudioInput#open(iit.interfaces.audio.RawFormat)
	 */
	@Override
	public Stream open(RawFormat format) {
		return channel.open(format);
	}
	/**
	 * This function allows subclasses of this object to filter the value added
	 * to the input stream.
	 * 
	 * @param v The next value in the stream
	 */
	protected void putChannel(int v) {
		channel.put(v);
	}

	@Override
	public synchronized boolean mute(boolean b) {
		System.err.println("MUTE:" + b);

		// Returns the previous mute state: after a change muted holds b, so !b is the old value,
		// and with no change b already equals it.
		if (b != muted) {
			if (b) {
				mute_started = System.currentTimeMillis();
				mute_sent = 0;
			}
			source.enable(!b);
			b = !(muted = b);
		}
		return b;
	}

	@Override
	public long getSeek() {
		return channel.getSeek();
	}

	@Override
	public synchronized void addInputAnalyzer(InputAnalyzer a) {
		if (analyzers == null) {
			analyzers = new Vector<InputAnalyzer>();
		}
		analyzers.addElement(a);
	}

	@Override
	public synchronized void rmInputAnalyzer(InputAnalyzer a) {
		if (analyzers != null) {
			analyzers.remove(a);
			// Dropping the empty list lets the reading loop skip analyzers with one null check.
			if (analyzers.size() == 0) {
				analyzers = null;
			}
		}
	}
}
