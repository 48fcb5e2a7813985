/*
 * Callback run once an object's fields and end marker are read.
 */
package com.bellavia.lit;

public interface AfterRead
{
	public void hasBeenRead(TransporterIn in);
}
