package iit.interfaces.IC;

import iit.data.IC.Speech;

import java.util.LinkedList;

/**
 * Used to inhibit the user using particular interaction controllers
 * 
 * 
 */
public interface SnoopFilter {
	/**
	 * Returns whether the given speeches should be recognized.
	 */
	public abstract boolean shouldRecognize(LinkedList<Speech> speeches);
}
