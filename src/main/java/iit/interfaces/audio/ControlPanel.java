package iit.interfaces.audio;

/**
 * Primary components of the frontend system.
 * ClientAudioCapture defines the client side dialog boxes and settings for capturing audio to the server
 */
public interface ControlPanel {

    /** Interface for items that can be controlled. */
    interface Dial
    {
		String getName();
		String getValue();
	};

	/**
	 * Knobs can be changed through setValue. Dials only report a name and a value.
	 */
	Knob[] getKnobs();

	Dial[] getDials();

    /**
	 * [N] Bands of gains
	 */
	public interface Knob {
		String getName();

		String getValue();

		void setValue(String value);
	}
}
