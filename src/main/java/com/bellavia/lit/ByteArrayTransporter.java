/*
 * Sends a byte[] field as a length followed by its bytes. On receipt it collects bytes until the
 * input reports none left, then copies them into the array that newArray supplies.
 */
package com.bellavia.lit;

import java.util.Enumeration;
import java.util.Vector;

/**
 * will automatically handle publically accessable byte[] fields and/or accessor functions
 * 
 * define your own class extending ByteArrayTransporter and define getValue and newArray as needed
 */

public abstract class ByteArrayTransporter extends FieldTransporter
{
	public ByteArrayTransporter(java.lang.String _name)
	{
		super(_name,(FieldTransporter.Byte << 8) | FieldTransporter.Array);
	}
	public void send(TransporterOut os, Object o)
	{
		byte[] bytearray = getValue(o);
		if (bytearray == null)
		{
			// With output_null off, a null array is left out entirely.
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
		os.startArray(bytearray.length);
		for (int i = 0; i< bytearray.length; i++)
		{
			os.putByte(bytearray[i]);
		}
		os.endArray();
		os.endElement();
	}
	
	public void recv(TransporterIn is, Object o)
	{
		// False for a -1 length, which leaves the field untouched.
		if (!is.arrayAvailable()) return;

		// Bytes accumulate in 16-byte chunks because recv is not told the count in advance. For
		// example, 35 bytes leave two full chunks in completed and 3 in current_bytes, which i&15
		// copies to indices 32 to 34.
		byte[] current_bytes = new byte[16];
		int elements = 0;
		Vector completed = null;
		TransporterIn.Result f = is.newResult();
		byte tbyte = is.getByte(f);
		while (f.res)
		{
			int insertat = elements&15;
			current_bytes[insertat] = tbyte;
			elements++;
			if (insertat == 15)
			{
				if (completed==null)
				{
					completed = new Vector(); 
				}
				completed.addElement(current_bytes);
				current_bytes = new byte[16];
			}
			tbyte = is.getByte(f);
		}
		// Nothing is assigned back to o here, so newArray must both create the array and store it;
		// recv only fills it.
		byte[] new_array = newArray(o, elements);
		int rel = 0;
		if (completed!=null)
		{
			for (Enumeration<byte[]> e = completed.elements();	e.hasMoreElements();)
			{
				byte[] bytes = e.nextElement();
				for (int i = 0; i < 16; i++)
				{
					new_array[rel++] = bytes[i];
				}
			}
		}

		for (int i= rel; i<elements; i++)
		{
			new_array[i] = current_bytes[i&15];
		}
	}

	public abstract byte[] getValue(Object o);
	public abstract byte[] newArray(Object o, int len);
}
