/*
 * Base handler for one long field: subclasses give the getter and setter, send writes the value as
 * one element and recv stores the long read back.
 */
package com.bellavia.lit;

public abstract class LongTransporter extends FieldTransporter
{
	public LongTransporter (String name)
	{
		super(name, FieldTransporter.Long << 8);
	}
	
	public abstract long getValue (Object obj);
	public abstract void setValue (Object obj, long val);
	
	public void send (TransporterOut out, Object obj)
	{
		out.startElement();
		out.putLong(getValue(obj));
		out.endElement();
	}
	
	public void recv (TransporterIn in, Object obj)
	{
		setValue(obj, in.getLong(in.newResult()));
	}
}
