/*
 * Subclasses, found by name with a __Transporter suffix, supply a class description.
 */
package com.bellavia.lit;

public abstract class Transporter {
	public abstract TransportableDescription getDescription();
}
