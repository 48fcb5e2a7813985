package iit.core.audio.input;

import iit.interfaces.audio.AudioInput;
import iit.interfaces.audio.RawFormat;
import iit.interfaces.controller.Controller;
import iit.utils.CyclicByteBuffer;
import iit.utils.ModuleBase;

import java.util.Arrays;

public class SineGeneratorModule extends ModuleBase implements AudioInput
{
    private boolean muted = false;
    double[] amplitudes;
    double[] phases;
    int length;

    public void register()
    {
        controller.getNameServer().register(SERVICE,this);
    }

    public void remove()
    {
        controller.getNameServer().remove(SERVICE,this);
    }

    /**
     * Creates an instance of the module from its attributes:
     *	amplitude.<n>		double
     *	frequency.<n>		double		// Hz
     *	length			num		// samples of sound
     */
    public SineGeneratorModule(Controller c, Object spec, String[] attr)
    {
	super(c,spec,attr);
	int i;
	// Counts consecutive amplitude.N attributes from 0. A gap ends the list, and with none the
	// output is silent.
	for (i = 0; attributes.get("amplitude."+i) != null; i++);
	amplitudes = new double[i];
	phases = new double[i];
	for (int j = 0; j < i; j++) {
	    // Divided by the tone count, so two tones of 5000 end at 2500 each.
	    amplitudes[j] = getDoubleAttribute("amplitude."+j,5000)/i;
	    double freq = getDoubleAttribute("frequency."+j,1000);
	    // Angle step per sample at 16 kHz: 1000 Hz gives 2π/16, about 0.39 radians.
	    phases[j] = 2*Math.PI*freq/16000;
	    System.err.printf("A=%.0f f=%.0f\n",amplitudes[j],freq);
	}
	// Samples per stream before reads return -1; 16000 is one second.
	length = getIntAttribute("length",16000);
    }

    public AudioInput.Stream open()
    {
	return new Streamer();
    }

    public AudioInput.Stream open(RawFormat format)
    {
	return new Streamer(format);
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

    class Streamer implements AudioInput.Stream {
	/**
	 * Each stream counts its own samples and starts every tone at angle 0.
	 */
	int count = length;
	double[] angles;
	RawFormat format;

	Streamer()
	{
	    angles = new double[phases.length];
	}

	Streamer(RawFormat f)
	{
	    this();
	    format = f;
	}

	/**
	 * Reads a single sample; a bit inefficient.
	 */
	public int getSample()
	{
	    int[] rc = new int[1];
	    getSamples(rc);
	    return rc[0];
	}

	public long getSamples(byte[] dest)
	{
	    return getSamples(dest,0,dest.length);
	}

	public long getSamples(byte[] dest, int offset, int end)
	{
	    Arrays.fill(dest,offset,end,(byte)0);
	    double a = 0;
	    // end works as a byte count: samples go to dest at offset+i for each i below end.
	    for (int i = 0; i < end; i += 2) {
		a = 0;
		for (int j = 0; j < amplitudes.length; j++) {
		    a += amplitudes[j]*Math.cos(angles[j]);
		    angles[j] += phases[j];
		    // Keeps the angle within -π to π.
		    if (angles[j] >= Math.PI) angles[j] -= 2*Math.PI;
		}
		CyclicByteBuffer.sampleToBytes(dest,i+offset,(int)(a));
		// Returns -1 as soon as the stream's samples run out, even partway through the buffer.
		if (--count <= 0) return -1;
	    }
	    return 0;
	}

	public long getSeek() { return 0; }

	public void seek(long where) { }

	public long getSamples(int[] dest) { return getSamples(dest,0,dest.length); }

	public long getSamples(int[] dest, int offset, int count)
	{
	    // count here is the parameter, which hides the remaining-sample field used by the byte
	    // reader.
	    byte[] buf = new byte[2*count];
	    if (getSamples(buf) < 0) return -1;
	    for (int i = 0; i < buf.length; i += 2, offset++) {
		dest[offset] = CyclicByteBuffer.bytesToSample(buf,i);
	    }
	    return 0;
	}

	/**
	 * This should be amount of data available yet to be read,
	 * but for a generator, we can always create more, so we say 1
	 * as an indication that there is data.
	 */
	public long available()
	{
	    return 1;
	}

	public void reset()
	{
	}

	public void close() { }

	public RawFormat getFormat() { return format; }
    }
}
