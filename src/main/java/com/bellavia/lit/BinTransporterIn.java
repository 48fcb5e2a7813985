/*
 * Decodes the binary stream that BinTransporterOut writes back into objects. Scalars are read
 * big-endian through read, which loops until the requested count arrives. Each getter spends one
 * unit of the available counter and reports success through Result.res, so getObject and
 * arrayAvailable control how many values a field may read. getObject dispatches on a leading
 * marker long to null, string, back-reference or full object. Full objects are registered by id,
 * filled by their description's field transporters, checked against the end marker and, after a
 * field error, realigned by skipToEnd. The string and object id tables persist until reset.
 */
package com.bellavia.lit;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

public class BinTransporterIn extends TransporterIn
{
	/**
	 * Number of values the getters may still read. At zero or below they return with r.res false
	 * and do not touch the stream, which is how the end of an array or of a single field value is
	 * signalled.
	 */
	int available = 1;
	public InputStream in;
	public boolean had_error = false;
	/**
	 * Objects keyed by the id in their header, so a later objref marker resolves to the same
	 * instance.
	 */
	public Hashtable<Integer, Object> instances = new Hashtable<Integer, Object>();
	/**
	 * Strings keyed by the id under which they were first sent.
	 */
	public Hashtable<Integer, String> string_map = new Hashtable<Integer, String>();
	/**
	 * Name of the field being decoded, used only in error messages.
	 */
	public String current_field = "BAD";

	
	public BinTransporterIn(InputStream _in)
	{
		this.in = _in;
	}

	byte[] bytes = new byte[16];
	int buffer_len = 100;
	char[] chars_buffer = new char[buffer_len];
	byte[] bytes_buffer = new byte[buffer_len * 3];
	byte[] skiptobytes = null;

	/**
	 * Returns the bytes actually read, which is fewer than len only when the stream reports its
	 * end, or -1 if it throws. Callers treat any short count as a failure.
	 */
	int read(byte[] buf, int off, int len)
	{
		int totalRead = 0;
		while (len>0)
		{
			try
			{
			int r = in.read(buf, off, len);
			if (r > 0)
			{
				off+=r;
				totalRead += r;
				len-= r;
			}
			else
			{
				return totalRead;
			}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return -1;
			}
		}
		return totalRead;
	}

	public byte getByte(Result r)
	{
		if (available <= 0)
		{
			r.res = false;
			return 0;
		}
		available --;
		r.res = false;
		if (read(bytes, 0, 1) != 1)
		{
			throw new Error("Failed to read byte");
		}
		r.res = true;
		return bytes[0];
	}

	public char getChar(Result r)
	{
		return (char)getShort(r);
	}

	public boolean getBoolean(Result r)
	{
		return getShort(r) != 0;
	}

	public short getShort(Result r)
	{
		if (available <=0)
		{
			r.res = false;
			return 0;
		}
		available --;
		r.res = false;
		if (read(bytes, 0, 2) != 2)
		{
			throw new Error("Failed to read short");
		}
		// Big-endian, so the bytes 0x01, 0x02 give 258. Chars and booleans also travel as shorts,
		// which matches the writer.
		short ret = 0;
		for (int i =0; i < 2; i++)
		{
			ret = (short)((ret << 8) | (bytes[i] & 0xff));
		}
		r.res = true;
		return ret;
	}

	public Enum getEnum(Result r, Enum[] value)
	{
		// The writer sends -1 for a null enum, and that falls through to the final null. An
		// ordinal past the array also yields null, but r.res stays true.
		int ordinal = getInt(r);
		if (r.res && (ordinal >= 0))
		{
			if (ordinal >= value.length)
			{
				System.err.println("Invalid enum ordinal:" + ordinal);
				return null;
			}
			return value[ordinal];
		}
		return null;
	}
	
	public int getInt(Result r)
	{
		if (available <=0)
		{
			r.res = false;
			return 0;
		}
		available --;
		r.res = false;
		if (read(bytes, 0, 4) != 4)
		{
			throw new Error("Failed to read int");
		}
		int ret = 0;
		for (int i =0; i < 4; i++)
		{
			ret = (ret << 8) | (bytes[i] & 0xff);
		}
		r.res = true;
		return ret;
	}

	public long getLong(Result r)
	{
		if (available <=0)
		{
			r.res = false;
			return 0;
		}
		available --;
		r.res = false;
		int n = read(bytes, 0, 8);
		if (n == 0)
		{
			return 0; // end of the stream: r.res stays false
		}
		// A partial long of 1 to 7 bytes means the stream was truncated, so it throws.
		if (n != 8)
		{
			throw new Error("Failed to read long");
		}
		long ret = 0;
		for (int i =0; i < 8; i++)
		{
			ret = (ret << 8) | (bytes[i] & 0xffL);
		}
		r.res = true;
		return ret;
	}

	public float getFloat(Result r)
	{
		// Floats travel as 8-byte doubles, as putFloat writes them.
		return (float)getDouble(r);
	}
	
	public double getDouble(Result r)
	{
		long dl = getLong(r);
		if (!r.res)
		{
			return 0.;
		}

		return Double.longBitsToDouble(dl);
	}

	public java.lang.String getString(Result r)
	{
		// The leading int encodes three cases: -1 for null, a negative -id announcing a new string
		// that is followed by its byte length and bytes, or a positive id of a string already
		// sent. For example, -2, 3, 'a', 'b', 'c' stores "abc" as id 2, and a later 2 returns it.
		int string_length = getInt(r);
		if (!r.res)
		{
			return null;
		}

		if (string_length <= 0)
		{
			if (string_length == -1)
			{
				r.res = true;
				return null;
			}
			// -ve means add to map
			int string_id = -string_length;
			// allocate buffers
			available ++; // and push back to readback
			string_length= getInt(r);
			if ((!r.res) || (string_length < 0))
			{
				throw new Error("invalid " +
					" string length: " + string_length);
			}
			if (string_length == 0)
			{
				String ret = "";
				addStringInstance(string_id, ret);
				r.res = true;
				return ret;
			}
			char[] cbuffer = chars_buffer;
			byte[] bbuffer = bytes_buffer;
			// The length is in bytes, not chars. Up to 100 bytes fit the shared 300-byte buffer,
			// and each decoded char uses at least one byte, so the 100-char buffer is enough.
			if (string_length > buffer_len)
			{
				// too big, collect the bytes as they arrive into a bigger buffer
				bbuffer = readBytes(string_length);
				if (bbuffer == null)
				{
					throw new Error("Unable to read string");
				}
				cbuffer = new char[string_length];
			}
			else if (read(bbuffer, 0,string_length) != string_length)
			{
				throw new Error("Unable to read string");
			}
			int cpos = 0;
			for (int i =0; i < string_length; i++)
			{
				int b = bbuffer[i];
				// Byte 0xff reads as -1 and starts a three-byte escape for chars above 127, so
				// 0xff, 0xe9, 0x00 yields 0xe9. The check rejects an escape that the string length
				// cuts off.
				if (b == -1)
				{
					if (i > string_length -2) // make sure we have two more bytes
					{
						throw new Error("Unable to read string");
					}
					// escaped character: low byte then high byte
					b = (bbuffer[++i] & 0xff) | (bbuffer[++i] << 8);
				}
				cbuffer[cpos++] = (char)(b & 0xffff);
			}
			String ret = new String(cbuffer, 0, cpos);
			addStringInstance(string_id, ret);
			r.res = true;
			return ret;
		}
		
		String ret = findStringInstance(string_length);
		if (ret == null)
		{
			throw new Error("Unknown string index: "+ string_length);
		}
		r.res = true;
		return ret;
	}

	private byte[] readBytes(int length)
	{
		// Chunks of at most 8192 bytes keep memory in line with the bytes actually received.
		// Returns null if the stream ends early.
		byte[] chunk = new byte[Math.min(length, 8192)];
		ByteArrayOutputStream collected = new ByteArrayOutputStream(chunk.length);
		int remaining = length;
		while (remaining > 0)
		{
			int n = Math.min(remaining, chunk.length);
			if (read(chunk, 0, n) != n)
			{
				return null;
			}
			collected.write(chunk, 0, n);
			remaining -= n;
		}
		return collected.toByteArray();
	}

	public Object getObject(Result r)
	{
		return getObject(r, null, null, false);
	}
	
	/**
	 * A non-null created means a base-class pass. The header is still read, but the instance is
	 * neither created nor registered, and the caller's description is used instead of one looked
	 * up by the sent name.
	 */
	public Object getObject(Result r, TransportableDescription description, Object created, boolean isBase)
	{
		if (available <=0)
		{
			r.res = false;
			return null;
		}
		available --;
		// The caller's count is saved and restored on every exit, including a thrown Error,
		// because the body sets available to 1 for each nested read.
		int saved_objects = available;
		String description_name = null;
		
		// create an object
		try
		{
			available = 1;
			// The marker long selects the case: null, string, back-reference or full object. Any
			// other value throws.
			long object = getLong(r);
			if (!r.res)	return null;
			if (object == BinTransporterOut.null_const)
			{
				available = saved_objects;
				return null;
			}
			
			if (object == BinTransporterOut.string_const)
			{
				available++; // push back
				String s = getString(r);
				available = saved_objects;
				return s;
			}

			if (object == BinTransporterOut.objref_const)
			{
				// object caching used
				available++; // push back
				int ref = getInt(r);
				if (!r.res)
				{
					throw new Error("Unable to read object reference index");
				}
				Object search = findObjectInstance(ref);
				if (search == null)
				{
					throw new Error("Invalid object reference index " + ref);
				}
				available = saved_objects;
				return search;
			}
				
			if (object != BinTransporterOut.obj_const)
			{
				// something else
				throw new Error("Failed to get object");
			}
			
			available ++; // push back
			int obj_id = getInt(r);
			if (!r.res)
			{
				throw new Error("Unable to read object index");
			}
			
			available ++; // push back
			description_name = getString(r);
			if (!r.res)
			{
				throw new Error("Unable to read object type");
			}
			Object ret = created;
			if (created == null)
			{
				description = TransportableDescription.findDescription(description_name);
				if (description == null)
				{
					throw new Error("Received object of type;" +	description_name + " which is not transportable");
				}
			
				ret = description.factory.create();
			}
			if (ret == null)
			{
				throw new Error("Unable to create object of type;" + description_name);
			}

			if (created == null)
			{
				// Registering before the fields are read lets a field that points back to this
				// object, directly or through a cycle, resolve to it.
				addObjectInstance(obj_id, ret);
			}

			if (description.lit_baseclass != null)
			{
				TransportableDescription baseclass_description = TransportableDescription.findDescription(description.lit_baseclass);
				if (baseclass_description == null)
				{
					System.err.println(description.name +	": Cant find transporter for baseclass: " + description.lit_baseclass);
					skipToEnd(obj_id);
					r.res = true;
					available = saved_objects;

					return ret;
				}

				// The base-class block is nested inside this one with its own header and end
				// marker, and it is filled into the same instance.
				Result base = newResult();
				available = 1;
				getObject(base, baseclass_description, ret, true);
				releaseResult(base);
			}
			
			for (int i = 0; i < description.fields.length; i++)
			{
				try
				{
					current_field = description.fields[i].name;
					available = 1;
					// Each field gets a budget of one value, and array fields widen it themselves
					// through arrayAvailable.
					description.fields[i].recv(this, ret);
				}
				catch(Error e)
				{
					System.err.println("Got " + e + " While processing " +
										current_field + " of object " + obj_id +
										" of type: " + description_name);
					System.err.println("Skipping rest of object");
					e.printStackTrace();
					// Skipping past this object's end marker keeps the stream aligned, and the
					// partly filled object is returned as a success.
					skipToEnd(obj_id);
					available = saved_objects;
					r.res = true;
					return ret;
				}
			}
			// Two reads follow: the end marker long and the repeated id.
			available = 2;
			object = getLong(r);
			if ((!r.res) || (object != BinTransporterOut.endobj_const))
			{
				throw new Error("Missing object end marker");
			}
			int id2 = getInt(r);
			if ((!r.res) || (id2 != obj_id))
			{
				throw new Error("Incorrect object end marker");
			}
			available = saved_objects;
			r.res = true;
			// only call hasBeenRead for the most derived class, not for baseclass passes
			if ((ret instanceof AfterRead) && (!isBase))
			{
				((AfterRead)ret).hasBeenRead(this);
			}
			return ret;
		}
		catch (Error e)
		{
			available = saved_objects;
			throw e;
		}
	}

	public void reset()
	{
		// New tables, so ids from one object never resolve in the next.
		instances = new Hashtable<Integer, Object>();
		string_map = new Hashtable<Integer, String>();
		available = 1;
	}

	Object findObjectInstance(int id)
	{
		return instances.get(id);
	}

	void addObjectInstance(int id, Object o)
	{
		instances.put(id, o);
	}

	
	String findStringInstance(int id)
	{
		return string_map.get(id);
	}

	void addStringInstance(int id, String instance)
	{
		string_map.put( id,  instance);
	}

	public java.lang.Object readObject()
	{
		Result r = newResult();
		Object ret = getObject(r);
		releaseResult(r);
		// Each top-level object is decoded with its own id tables, which matches writeObject
		// resetting after every object.
		reset();
		return ret;
	}

	public boolean arrayAvailable()
	{
		Result r = newResult();
		int len = getInt(r);
		if (!r.res)
		{
			throw new Error("Unable to read array length");
		}
		// A length of -1 marks a null array. Otherwise the element getters return r.res false
		// after len values, which ends the array loops in the field transporters.
		available = len;
		releaseResult(r);
		return len >= 0;
	}

	// if were trying to skip to the end we also want the reference
	void skipToEnd(int id)
	{
		// build the end marker pattern once, in the byte order it is written
		if (skiptobytes == null)
		{
			// The 12-byte pattern is the end marker followed by the id, both big-endian, exactly
			// as putLong and putInt write an object's end.
			skiptobytes = new byte[12];
			long endobj = BinTransporterOut.endobj_const;
			for (int i = 0; i < 8; i++)
			{
				skiptobytes[7 - i] = (byte)(endobj & 0xff);
				endobj >>= 8;
			}
		}

		for (int i = 8; i < 12; i++)
		{
			skiptobytes[19 - i] = (byte)(id & 0xff);
			id>>= 8;
		}


		// A 12-byte window slides over the stream. When a byte equals the pattern's first byte,
		// the window is shifted so that byte leads, refilled, and compared in full. On a mismatch
		// the scan resumes at index 1. A window with no candidate byte is replaced whole, and the
		// end of the stream simply returns.
		if (read(bytes, 0 , 12) != 12)
		{
			return;
		}

		int i = 0;
		boolean dodgy = true;
		for (;dodgy;)
		{
			dodgy = false;
/* check if the beginning of our buffer is what we want */
			for (; i < 12; i++)
			{
				if (bytes[i] == skiptobytes[0])
				{
					int skip = i;
					if (skip > 0)
					{
						for (int j = 0; j + skip < 12; j++)
						{
							bytes[j] = bytes[skip + j];
						}
						if (read(bytes, 12-skip , skip) != skip)
						{
								return;
						}
					}

					int j;
					for (j = 0; j<12; j++)
					{
						if (bytes[j] != skiptobytes[j])
						{
							break;
						}
					}

					if (j == 12)
					{
							return;
					}
					// no match here, keep scanning after the first byte
					i = 1;
					dodgy = true;
					break;
				}
			}
			if (i == 12)
			{
				if (read(bytes, 0 , 12) != 12)
				{
					return;
				}
				i = 0;
				dodgy = true;
			}
		}
	}

}
