/*
 * Sends a Collection of Byte as a length followed by its bytes, and refills one by adding each
 * received byte to the collection that newCollection returns.
 */
package com.bellavia.lit;

import java.util.Collection;
import java.util.Iterator;

/**
 * will automatically handle publically accessable Collection of Byte fields and/or accessor functions
 * 
 * define your own class extending ByteCollectionTransporter and define getValue and newCollection as needed
 */

public abstract class ByteCollectionTransporter extends FieldTransporter
{
	public ByteCollectionTransporter(java.lang.String _name)
	{
		super(_name,FieldTransporter.Collection | (FieldTransporter.Byte << 8));
	}
	public void send(TransporterOut os, Object o)
	{
		Collection list = getValue(o);
		if (list == null)
		{
			if (os.output_null)
			{
				os.startElement();
				os.startArray(-1);
				os.endElement();
				os.endArray();
			}
			return;
		}
		os.startElement();
		os.startArray(list.size());
		for (Iterator i = list.iterator(); i.hasNext();)
		{
			// Every element must be a Byte, or the cast throws ClassCastException.
			os.putByte(((Byte)i.next()));
		}
		os.endArray();
		os.endElement();
	}
	
	public void recv(TransporterIn is, Object o)
	{
		if (!is.arrayAvailable()) return;

		// The collection is never assigned here, so newCollection must attach it to o. A null
		// array on the wire skips this call entirely.
		Collection list = newCollection(o);
		TransporterIn.Result f = is.newResult();
		byte nextbyte = is.getByte(f);
		while (f.res)
		{
			list.add(new Byte(nextbyte));
			nextbyte = is.getByte(f);
		}
	}

	public abstract Collection getValue(Object o);
	public abstract Collection newCollection(Object o);
}
