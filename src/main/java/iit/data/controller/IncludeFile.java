package iit.data.controller;

import com.bellavia.lit.Transportable;

/**
 * This structure represents a generic file to be included-on-need.
 */
public class IncludeFile implements Transportable {
	/**
	 * Starts null, so an unset filename reads as null rather than empty.
	 */
	public String filename=null;
}
