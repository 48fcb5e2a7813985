package iit.interfaces.audio;

import java.util.Observer;

/**
 * Factory for the creating AudioChannel objects.
 */
public interface AudioCommsManager {

	/**
	 * Returns true if not bound to 'channel' already, false otherwise.
	 * 
	 */
	boolean addObserver(int channel, Observer observer);
	
	/** Perform the send, in the calling thread. */
	void send(int[] data);
	
	/**
	 * Undoes addObserver for the same channel and observer pair.
	 */
	void deleteObserver(int channel, Observer observer);
}
