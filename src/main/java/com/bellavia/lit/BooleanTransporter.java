/*
 * Sends a boolean through accessors a subclass supplies. recv ignores the Result flag, so with
 * BinTransporterIn a value that is not available sets false.
 */
package com.bellavia.lit;

/**
 * will automatically handle publically accessable boolean fields and/or accessor functions
 * 
 * define your own class extending BooleanTransporter and define getValue and setValue as needed
 */

public abstract class BooleanTransporter extends FieldTransporter
{
	public BooleanTransporter(java.lang.String _name)
	{
		super(_name,FieldTransporter.Boolean << 8);
	}

	public void send(TransporterOut os, Object o)
	{
		os.startElement();
		os.putBoolean(getValue(o));
		os.endElement();
	}
	
	public void recv(TransporterIn is, Object o)
	{
		setValue(o, is.getBoolean(is.newResult()));
	}

	public abstract boolean getValue(Object o);
	public abstract void setValue(Object o, boolean value);
}
