package iit.interfaces.audio;

/** Incorporates information about 'raw' (non-encoded) audio samples.
 * Can be used to define format of data in a stream; or as a record of the audio source.
 * Of course, not all attributes will necessarily match (src in stereo, float and dest not)
 * Doesn't handle wave headers
 * into how to process the streams, and the headers therefore do not have to be matched */
public class RawFormat {
    /**
     * Fields are public and writable, so the getters reflect any later direct assignment.
     */
    public float rate;
    public boolean signed;
    public boolean bigEndian;
    public int channels;
    public int size;
    
    /**
     * Return the sample rate
     */
    public float getSampleRate()
    {
    	return rate;
    }
    
    /**
     * Return the frame rate
     */
    public int getFrameRate()
    {
    	// The cast truncates toward zero, so a rate of 22050.5 gives 22050.
    	return (int)rate;
    }
    
    /**
     * Return the sample size
     */    
    public int getSampleSize()
    {
    	return size;
    }
    
    /**
     * Return the frame size
     */    
    public int getFrameSize()
    {
    	// Integer division of the size field, so getFrameSize treats it as bits, times the channels.
    	// 16-bit mono gives 2 and stereo 4, 24 gives 3 a channel, and 12 truncates to 1.
    	return size/8*channels;
    }
    
    /** 
     * Return the channels
     */
    public int getChannels()
    {
    	return channels;
    }

    /**
     * Argument order is rate, size, channels, signed, bigEndian. Swapping the two adjacent
     * booleans still compiles.
     */
    public RawFormat(float rate, int size, int channels, boolean signed, boolean bigEndian)
	{
		this.rate = rate;
		this.size = size;
		this.channels = channels;
		this.signed = signed;
		this.bigEndian = bigEndian;
	}
}
