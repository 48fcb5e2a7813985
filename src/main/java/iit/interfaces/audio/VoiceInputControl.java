package iit.interfaces.audio;

/** Voice control is used for management of when speech is allowed, and speech at different levels.
 */
public interface VoiceInputControl {

	/** The name of the Controller Service */
    String SERVICE = VoiceInputControl.class.getName();

    /** The PullFilter is used in addition to getSPL, to return a count of the number of speech samples pulled from the device.
     *  This is made so speech recognition can for instance determine only samples previous to the start of speech be pulled.
     */
    public interface Stream extends PullFilter {
		/** The number of samples following return from the PullStream.
		 */
		public long getCount();

		/** The inflection of the voice; [-1, 1] x (-32k, 32k).
		 *  Signal also conveys a count of the number of speech samples pulled, to make automatic determination that the voice has been heard.
		 *  This code is called in a separate thread to regular sound calls, and speech should be returned as soon as possible.
		 * @param buffer filled with full sound samples (after magnification), allows sound samples to be deducted after they've been pulled back to driver.
		 * @return total number of samples returned.
		 */
        public int getSamples(int[] buffer, int offset, int length);
    }

    /** [0,1] is returned, 0 if no speech, 1 if quite obviously speech.
     *  Status does not include the number of samples, leaving it up to calls for each frame to deternmine if that
     *  sound section actually had any speech or not.  Not all sounds may not be recognized If no VoiceInputControl,
     *  we do not perform any level detection (or at least comment on it).
     * @return null if no status to be registered
     */
    public Stream open();

}
