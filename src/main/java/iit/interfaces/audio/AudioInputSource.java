package iit.interfaces.audio;

import iit.utils.Attributes;

/**
 * Interface specification for actual hardware devices which capture
 * audio from the microphone.  The lower-level device driver which reads
 * the actual hardware where the audio is provided uses this API.
 */
public interface AudioInputSource {

    /**
     * Open the audio input source
     * This is an arbirary set of attributes which will not be present for some devices
     * Note that the actual format is determined by the settings during AudioStreamInput.setInputSource()
      */
    void initialise(Attributes attr);

    /**
     * Close the audio input source
     */
    void close();

    /** Read from the microphone.
	 *	 but we should implicitly start recording reliably before the first read.
	 * @param buff the buffer to read the data into
     */
	int read(byte[] buff, int offset, int length);

    /**
     * Turns on/off state...
     * @return False if disabled, false if not implemented.
     */
    boolean enable(boolean state);

  };
