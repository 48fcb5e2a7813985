package iit.interfaces.audio;

/** Squelch control is used to set whether or not speech should be permitted on a particular channel.
 */
public interface SquelchControl {

	/** The name of the Controller Service */
    String SERVICE = SquelchControl.class.getName();

    /** The level to remove all the audio from this channel is 0, if you want the speech to be untouched (no squelching) sets this
     * squelch level to 1.  Intermediate level allows noise of some level to be present.  Note that all channels should be squelched,
     * regardless of whether or not they might not be in the input set.
     * return value [0, 1]
     * @param channel 0 remove all speech 1 to keep all speech.
     */
    int getSquelch(int channel);

}
