/*
 * Captures microphone samples together with the audio the program plays, and stores them as
 * interleaved pairs in one shared cyclic buffer. Readers take either the raw pairs (Streamer) or a
 * gain-weighted mix (Mixed). A background ReadingLoop reads blocks from the input stream that
 * initialise opens, and follows each microphone sample with one echo sample that readSources
 * averages over all output sources. Output modules feed the echo through write, which keeps a
 * per-source Input with its own buffer, delay and resampling state. initialise must run before
 * start, and remove ends the loop.
 */
package iit.core.audio.input;

import iit.interfaces.audio.AudioInput;
import iit.interfaces.audio.AudioOutput;
import iit.interfaces.audio.EchoAudioInput;
import iit.interfaces.audio.RawFormat;
import iit.interfaces.controller.Controlled;
import iit.interfaces.controller.Controller;
import iit.interfaces.nameservice.NameService;
import iit.utils.CyclicByteBuffer;
import iit.utils.DumpFile;

import java.util.IdentityHashMap;

/**
 * Audio input that provides a stream of interleaved microphone and echo
 * audio, and a mixed stream of both.  It runs a thread that reads the
 * controlled audio input and combines it with the audio written to the
 * audio outputs.
 */

public class Loopback implements Controlled, EchoAudioInput, AudioOutput.Loopback
{
    /**
     * Static, so it counts ints stored by every instance's reading loop: two per microphone
     * sample.
     */
    public static long howmany = 0;
    private static int SAMPLE_RATE = 16000;

    private static final int STORE_SIZE = 2;
    private static final int FRAME = SAMPLE_RATE/100;

    private AudioInput.Stream input;
    /**
     * Sized 16000*2*4 = 128000; at two bytes per value, as the getSamples arithmetic assumes, that
     * is two seconds of interleaved pairs.
     */
    private CyclicByteBuffer buffer = new CyclicByteBuffer(SAMPLE_RATE*2*4);
    /**
     * Keyed by identity, so each output stream object gets exactly one Input, created on its first
     * write.
     */
    private IdentityHashMap<AudioOutput.Stream,Input> sources = new IdentityHashMap<AudioOutput.Stream,Input>();
    /**
     * Only consulted when an Input is built: a stream ignored before its first write gets a rate-0
     * Input that always yields zero.
     */
    private IdentityHashMap<AudioOutput.Stream,AudioOutput.Stream> ignores
	= new IdentityHashMap<AudioOutput.Stream,AudioOutput.Stream>();

    private boolean stop_running = false;

    /**
     * gain[0] weights the microphone and gain[1] the echo; the default passes the microphone
     * alone.
     */
    private double[] gain = { 1.0, 0.0 };

    /**
     * Echo delay in output samples; each Input moves its current_delay toward this value on every
     * get.
     */
    private int wanted_delay = 0;

    ReadingLoop reader = new ReadingLoop();

    private int underrun_count = 0;

    /**
     * Nonzero values make the reading loop repeat or drop one echo sample every |drift| microphone
     * samples.
     */
    private int drift = 0;
    private int drift_count = 0;

    private DumpFile dumpfile = Boolean.getBoolean("iit.dump.loopback")?new DumpFile("loopback.raw"):null;

    private boolean muted = false;

    private Controller controller;

    public Loopback(Controller c, Object specification)
    {
	controller = c;
    }

    public void register()
    {
        controller.getNameServer().register(EchoAudioInput.SERVICE,this);
    }

    public void remove()
    {
        controller.getNameServer().remove(EchoAudioInput.SERVICE,this);
	stop_running = true;
    }

    public void initialise()
    {
	NameService ns = controller.getNameServer();
	// The reading loop reads from this stream, so start before initialise has nothing to read.
	input = ns.find(this,AudioInput.class,true).open();
	// Registering as a loopback is what makes the output side call write with the data it plays.
	ns.find(this,AudioOutput.class,true).addLoopback(this);
    }

    public void start()
    {
	stop_running = false;
	// stop_running is cleared first, because remove may have set it.
	new Thread(reader,"audio loopback").start();
    }

    public AudioInput.Stream openControl()
    {
	return new Streamer();
    }

    public AudioInput.Stream open()
    {
	return new Mixed();
    }

    public AudioInput.Stream open(RawFormat format)
    {
	return new Mixed();
    }

    private Input getInput(AudioOutput.Stream source)
    {
	synchronized(sources) {
	    Input i = sources.get(source);
	    if (i == null) {
		i = new Input(source);
		sources.put(source,i);
	    }
	    return i;
	}
    }

    public void write(byte[] b, int offset, int length, AudioOutput.Stream source)
    {
	getInput(source).put(b,offset,length);
    }

    /**
     * Integer average of one sample per source, truncating, so sources giving 3 and 4 yield 3;
     * with no sources it yields 0.
     */
    private int readSources()
    {
	int val = 0;

	synchronized(sources) {
	    if (sources.size() == 0) return 0;

	    for (Input i: sources.values()) {
		val += i.get();
	    }

	    return val/sources.size();
	}
    }

    /**
     * A positive inc delays the echo, because each Input returns zeros until its current_delay
     * catches up.
     */
    public void adjustTiming(int inc)
    {
	System.err.println("adjustTiming "+inc+" at "+wanted_delay);
	wanted_delay += inc;
    }

    public int getTiming()
    {
	return wanted_delay;
    }

    public void setDrift(int amount)
    {
	drift = amount;
	drift_count = 0;
    }

    public void ignore(AudioOutput.Stream source)
    {
	synchronized(ignores) {
	    ignores.put(source,source);
	}
    }

    /**
     * Dropping the Input means the next write from this stream builds a fresh one with delay 0 and
     * empty history.
     */
    public void forget(AudioOutput.Stream source)
    {
	synchronized(ignores) {
	    ignores.remove(source);
	}
	synchronized(sources) {
	    sources.remove(source);
	}
    }

    /**
     * Gets the current input mixing gains: {input gain, output gain}
     */
    public void getGains(double[] g)
    {
	g[0] = gain[0];
	g[1] = gain[1];
    }

    /**
     * Sets the mixing parameters.  The output is a combination of the
     * signal from the microphone, and the monophonic signal from the
     * audio outputs.
     *
     *	input_signal*gain[0] + output_signal*gain[1];
     */
    public void setGains(double[] g)
    {
	gain[0] = g[0];
	gain[1] = g[1];
	System.err.println("Mixing gains: "+gain[0]+" "+gain[1]);
    }

    public synchronized void addInputAnalyzer(AudioInput.InputAnalyzer a)
    {
    }

    public synchronized void rmInputAnalyzer(AudioInput.InputAnalyzer a)
    {
    }

    public long getSeek() { return -1; }

    public boolean mute(boolean m)
    {
	boolean rc = muted;
	muted = m;
	return rc;
    }

    /**
     * Repeatedly calls the driver to read audio data, interleaves it with
     * the echo signal, and stores it in a buffer.  It does no other
     * processing.
     */
    private class ReadingLoop implements Runnable {
	public void run()
	{
	    // 100ms of audio at 16kHz
	    int[] in = new int[1600];
	    // Twice the size of in, since every microphone sample is followed by one echo sample.
	    int[] out = new int[2*1600];

	    int last = 0;
	    while (!stop_running) {
		long n = input.getSamples(in);
		if (n > 0) {
		}

		int last_underruns = underrun_count;

		for (int i = 0,j = 0; i < in.length; i++) {
		    out[j++] = in[i];
		    // With drift 3, every third microphone sample reuses the previous echo value instead
		    // of reading, so echo is consumed more slowly.
		    if (drift > 0) {
			if (++drift_count >= drift) {
			    out[j++] = last;
			    drift_count = 0;
			}
			else {
			    last = out[j++] = readSources();
			}
		    }
		    else if (drift < 0) {
			// With drift -3, every third step an extra echo sample is read and discarded, so echo
			// is consumed faster.
			if (--drift_count <= drift) {
			    readSources();
			    drift_count = 0;
			}
			last = out[j++] = readSources();
		    }
		    else {
			last = out[j++] = readSources();
		    }
		}

		// Clears the underrun count once a block passes with no new underruns after earlier ones.
		if (underrun_count <= last_underruns && last_underruns > 0) {
		    underrun_count = 0;
		}

		howmany += out.length;
		if (dumpfile != null) dumpfile.write(out,0,out.length);
		buffer.put(out,out.length);
	    }
	    System.err.println("* Loopback reading terminated *");
	}
    }

    private class Mixed extends Streamer {
	public long getSamples(byte[] b)
	{
	    // Filled by the pair-reading getSamples inherited from Streamer.
	    int[] ab = new int[b.length];

	    long rc = super.getSamples(ab);

	    for (int i = 0; i < b.length; i += 2) {
		CyclicByteBuffer.sampleToBytes(b,i,(int)(gain[0]*ab[i]+gain[1]*ab[i+1]));
	    }

	    return rc;
	}

	public long getSamples(int[] dest)
	{
	    int[] ab = new int[dest.length*2];

	    long rc = super.getSamples(ab);

	    // Each mixed sample uses one pair: with gains {1.0, 0.5}, the pair (1000, 400) gives 1200.
	    for (int i = 0, j = 0; i < ab.length; i += 2, j++) {
		dest[j] = (int)(gain[0]*ab[i]+gain[1]*ab[i+1]);
	    }

	    return rc;
	}

	/**
	 * Returns the number of mixed samples that are available.
	 */
	public long available()
	{
	    // Halved because each mixed sample consumes a microphone and echo pair.
	    return super.available()/2;
	}
    }

    /**
     * We just return the interleaved audio data, not the mixed signal.
     */
    class Streamer implements AudioInput.Stream {
	/**
	 * Position in the shared buffer, or -1 after close; each reader keeps its own position.
	 */
	private long getp = 0;
	private boolean start = true;
	private RawFormat format;

	public Streamer() { }

	public Streamer(RawFormat f) { format = f; }

	/**
	 * Reads a single sample; a bit inefficient.
	 */
	public int getSample()
	{
	    int[] rc = new int[1];
	    getp = buffer.get(rc,0,1,getp,true);
	    return rc[0];
	}

	public long getSamples(byte[] dest)
	{
	    if (getp < 0) return -1L;
	    long q = getp;
	    getp = buffer.get(dest,0,dest.length,getp,start);
	    if (start) {
		start = false;
		return 0;
	    }
	    // How far the read position moved beyond the bytes requested; the first read after
	    // construction or reset returns 0.
	    return getp-q-dest.length;
	}

	public long getSeek() { return getp; }

	public void seek(long where) { getp = where; }

	public long getSamples(int[] dest) { return getSamples(dest,0,dest.length); }

	public long getSamples(int[] dest, int offset, int count)
	{
	    if (getp < 0) return -1L;
	    long q = getp;
	    getp = buffer.get(dest,offset,count,getp,start);
	    if (start) {
		start = false;
		return 0;
	    }
	    // count*2 because each int occupies two bytes in the buffer.
	    return getp-q-count*2;
	}

	public long available()
	{
	    return getp < 0 ? -1L : buffer.available(getp);
	}

	public void reset()
	{
	    start = true;
	}

	public void close() { getp = -1; }

	public RawFormat getFormat() { return format; }
    }

    /**
     * Per-output echo state: buffers the raw 16-bit little-endian PCM written to it, sums
     * channels, and decimates to 16 kHz.
     */
    private class Input {
	private long getp;
	public int current_delay = 0;
	private int rate = 0;

	private int[] history = new int[4];
	private int counter = 0;
	private boolean underrun = false;

	private AudioOutput.Stream line;
	private int[] cache;
	private CyclicByteBuffer data;

	private Input(AudioOutput.Stream l)
	{
	    line = l;
	    RawFormat format = line.getFormat();
	    // An unsupported format or an ignored stream leaves rate 0, so put, get and flush do
	    // nothing and get returns 0.
	    if (!good(format) || ignores.get(line) != null) return;
	    rate = (int)format.getSampleRate();
	    int channels = format.getChannels();
	    cache = new int[channels];
	    data = new CyclicByteBuffer(channels*2*32000);
	}

	private boolean good(RawFormat f)
	{
	    return f.signed && f.size == 16 && !f.bigEndian && f.rate >= SAMPLE_RATE && f.channels >= 1;
	}

	void put(byte[] b, int offset, int count)
	{
	    if (rate == 0) return;
	    data.put(b,offset,count);
	}

	private int getSample()
	{
	    if (rate == 0) return 0;

	    // Less than one full frame of channels*2 bytes sets underrun and returns silence.
	    if (data.available(getp) < cache.length*2) {
		underrun = true;
		return 0;
	    }

	    getp = data.get(cache,0,cache.length,getp,false);

	    int rc = 0;
	    // Channels are summed, not averaged, so identical stereo channels give twice the level.
	    for (int i = 0; i < cache.length; i++) {
		rc += cache[i];
	    }

	    return rc;
	}

	private int linear()
	{
	    int rc;

	    underrun = false;

	    if (rate == SAMPLE_RATE) {
		rc = getSample();
	    }
	    else if (rate < SAMPLE_RATE) {
		throw new Error("** Cannot do up sampling "+rate+" => "+SAMPLE_RATE);
	    }
	    else {
		int n = 0;
		// counter carries the fractional phase; at 44100 Hz from 0 it reaches 48000 after three
		// steps, so n=3 and 3900 carries over.
		while (counter < rate) {
		    ++n;
		    counter += SAMPLE_RATE;
		}
		counter -= rate;

		int k;
		// When n exceeds 4, the surplus samples are read and discarded, and the four kept ones are
		// all fresh.
		for (k = n-4; k > 0; k--) getSample();

		// keep the last samples of the history when fewer than 4 new ones are needed
		for (int i = 0; i < history.length; i++) {
		    if (k < 0) {
			history[i] = history[history.length+k];
			++k;
		    }
		    else {
			history[i] = getSample();
		    }
		}

		// The leftover phase as a fraction of the source rate, about 0.088 for 3900/44100.
		double f = counter;
		f /= rate;

		// a extrapolates forward from history[1] along the slope from history[0], and b
		// extrapolates back from history[2] along the slope to history[3]; the result is their
		// mean.
		double a = history[1];
		a += (history[1]-history[0])*f;
		double b = history[2];
		b += (1-f)*(history[2]-history[3]);
 
		rc = (int)((a+b)/2);
	    }

	    return rc;
	}

	int get()
	{
	    if (rate == 0) return 0;

	    // A larger wanted_delay is built up one output sample per call by returning zeros.
	    if (current_delay < wanted_delay) {
		++current_delay;
		return 0;
	    }

	    // A smaller wanted_delay is reached at once by reading and discarding samples.
	    while (current_delay > wanted_delay) {
		--current_delay;
		linear();
	    }

	    int rc = linear();
	    if (underrun) {
		// An underrun drops the built-up delay, so later calls insert zeros again until it is
		// restored.
		current_delay = 0;
		++underrun_count;
	    }
	    return rc;
	}

	void flush()
	{
	    if (rate == 0) return;
	    // Jumps the read position past all buffered data and clears the interpolation state.
	    getp += data.available(getp);
	    counter = 0;
	    for (int i = 0; i < history.length; i++) history[i] = 0;
	}
    }
}
