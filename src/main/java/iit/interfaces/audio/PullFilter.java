package iit.interfaces.audio;

/**
 * natural interface to handle Pull-filters.  Do not close or flush!
 * Defines the next sample to be pulled by the system.
 *
 */
public interface PullFilter {

    /**
	 * @return the value for the current sound sample; is only called once
	 *         every frame, usually to corrupt original data with the output of
	 *         another filter before actuating an event. Since every sound
	 *         should pass through this filter, then even if the sound data
	 *         does change mid-frame, no additional sound data will get missed.
	 */
	public abstract int getSample();

}
