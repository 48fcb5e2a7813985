/*
 * Declares Factory, which descriptions use to create instances of a described class.
 */
package com.bellavia.lit;

public interface Transportable {
	interface Factory {
		public Object create();
	}
}
