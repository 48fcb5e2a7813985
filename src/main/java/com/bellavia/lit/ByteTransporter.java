/*
 * Sends one byte through subclass accessors. Like the other scalar transporters, recv ignores the
 * Result flag and passes on whatever getByte returns.
 */
package com.bellavia.lit;

public abstract class ByteTransporter extends FieldTransporter
{
	public ByteTransporter(java.lang.String _name)
	{
		super(_name,FieldTransporter.Byte << 8);
	}
	public void send(TransporterOut os, Object o)
	{
		os.startElement();
		os.putByte(getValue(o));
		os.endElement();
	}
	
	public void recv(TransporterIn is, Object o)
	{
		setValue(o, is.getByte(is.newResult()));
	}

	public abstract byte getValue(Object o);
	public abstract void setValue(Object o, byte value);
}
