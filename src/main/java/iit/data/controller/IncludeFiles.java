package iit.data.controller;

import com.bellavia.lit.Transportable;

import java.util.Vector;

/**
 * This structure represents a list of generic files to be included-on-need.
 */
public class IncludeFiles implements Transportable {
	/**
	 * Starts as an empty vector, never null, so filenames can be added without a check.
	 */
	public Vector<String> filenames=new Vector<>();
}
