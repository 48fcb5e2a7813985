/*
 * Callback run before an object's first full write, never on references.
 */
package com.bellavia.lit;

public interface BeforeWrite
{
	public void aboutToBeWritten(TransporterOut out);
}
