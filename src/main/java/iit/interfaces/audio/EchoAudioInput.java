package iit.interfaces.audio;

/**
 * The audio input stream for echo handling.
 * 
 */

public interface EchoAudioInput extends AudioInput {

	/** The name of the Controller Service */
	public static final String SERVICE = "EchoAudioInput";

	/** In msec, +ve if we're getting too much old audio, -ve otherwise. */
	public void adjustTiming(int msec);

	/** Removes a stream from cause of echo. */
	public void forget(AudioOutput.Stream stream);

	/**
	 * Reads the current gains used for screening each channel. Gains are
	 * ordered the same as the input channels. [0-1]
	 */
	public void getGains(double[] gains);

	/** How much leeway in the start and end times for echo. */
	public int getTiming();

	/** Ignore a stream from cause of echo. */
	public void ignore(AudioOutput.Stream stream);

	/** May be useful for accurate synchronisation */
	public Stream openControl();

	/** The rate of the echo increases due to unsynchronised clocks. msec/sec */
	public void setDrift(int msecPerSec);

	/** How much of each channel to screen for echo. Gives the input level. */
	public void setGains(double[] gains);

}
