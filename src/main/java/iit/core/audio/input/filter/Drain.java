package iit.core.audio.input.filter;

import iit.interfaces.audio.PullFilter;

/**
 * Reads and discards samples from the source indefinitely
 */
public class Drain implements Runnable {

	private PullFilter source;
	
	public Drain(PullFilter source) {
		this.source = source;
	}
	
	/**
	 * Never returns normally. Only an exception from the source ends it.
	 */
	public void run() {
		while ( true ) source.getSample();
	}
	
}
