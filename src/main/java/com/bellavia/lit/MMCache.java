/*
 * Assigns integer ids to strings and objects and turns values into tagged byte arrays and back for
 * memory-mapped storage. Strings get ids from the string map, other objects from the object set,
 * and MMLoaded tracks objects already brought into memory. save writes the object set, then the
 * string map, under directory and prefix, swaps in new instances and reloads both from disk. Ints
 * and strings use a hand-written byte layout, other objects go through the transporter pair held
 * here.
 */
package com.bellavia.lit;

import java.io.IOException;

public class MMCache
{
	MMap.Factory mmapFactory = null;
	private int in_recursion = 0;
	/**
	 * Readers are indexed by nesting depth, so a deserialize running inside another read gets its
	 * own reader; depths beyond six get a fresh one.
	 */
	private MMTransporterIn in[] = 
	{
		new MMTransporterIn(this),		
		new MMTransporterIn(this),		
		new MMTransporterIn(this),		
		new MMTransporterIn(this),		
		new MMTransporterIn(this),		
		new MMTransporterIn(this),		
	};
	private MMTransporterOut out = new MMTransporterOut(this);

	
	public MMCache (String dir, String prefix)
	{
		this(dir, prefix, null); 
	}

	public MMCache (String dir, String prefix, MMap.Factory factory)
	{
		directory = dir;
		this.prefix = prefix;
		mmapFactory = factory;
		objects = new MMObjectSet(this);
		map = new MMStringMap(this);
		loaded = new MMLoaded(this);
	}
	
	public static final int TYPE_NULL = 1;
	public static final int TYPE_STRING = 2;
	public static final int TYPE_LIT = 3;

	/**
	 * Uses MappedBufferMMap unless a factory was given to the constructor.
	 */
	MMap map (String filename, int mode) throws IOException
	{
		if (mmapFactory == null)
		{
			return new MappedBufferMMap(filename, mode);
		}
		return mmapFactory.create(filename, mode);
	}
	
	MMStringMap map;
	MMObjectSet objects;
	MMLoaded loaded;
	String directory;
	String prefix;
	
	public void dump ()
	{
		loaded.dump();
	}
	
	public synchronized void save () throws Exception
	{
		objects.save(directory, prefix);
		map.save(directory, prefix);
		// New instances replace the saved ones, so their state comes only from what the following
		// load reads.
		objects = new MMObjectSet(this);
		map = new MMStringMap(this);
		load();
	}
	
	public synchronized void load () throws Exception
	{
		objects.load(directory, prefix);
		map.load(directory, prefix);
	}
	
	public int add (Object o)
	{
		return o instanceof String ? addString((String)o) : objects.cacheObject(o);
	}
	
	/**
	 * A non-positive id means the string is unknown; it is then cached as an object and given a
	 * new id by the map.
	 */
	public int addString (String s)
	{
		int id = map.getId(s);
		if (id <= 0)
		{
			objects.cacheObject(s);
			id = map.put(s);
		}
		return id;
	}
	
	public void put (String s, Object o)
	{
		addString(s);
		map.put(s, o);
	}

	/**
	 * String ids take precedence; a string without one falls through to the object set like any
	 * other object.
	 */
	int getId (Object o)
	{
		if (o instanceof String)
		{
			int id = map.getId((String)o);
			if (id > 0)
			{
				return id;
			}
		}
		return objects.get(o);
	}
	
	public int get (Object o)
	{
		return o instanceof String ? get((String)o) : objects.get(o);
	}
	
	public int get (String s)
	{
		return map.getId(s);
	}
	
	public Object get (int i)
	{
		return objects.get(i);
	}
	
	public Object getMapped (String s)
	{
		int id = map.getMappedId(s);
		if (id <= 0)
		{
			return null;
		}
		return objects.get(id);
	}
	
	byte getByte (MMap map)
	{
		map.get(int_buffer, 0, 1);
		return int_buffer[0];
	}
	
	/**
	 * Scratch space reused by getByte, putInt and getInt, so each call overwrites the previous
	 * one's bytes.
	 */
	byte[] int_buffer = new byte[4];
	
	/**
	 * Writes big-endian: 0x01020304 becomes bytes 01 02 03 04, and getInt reverses this.
	 */
	void putInt (MMap map, int val)
	{
		for (int i = int_buffer.length-1 ; i>= 0 ; i--)
		{
			int_buffer[i] = (byte)(val & 0xff);
			val = val >> 8;
		}
		map.put(int_buffer, 0, int_buffer.length);
	}
	
	int getInt (MMap map)
	{
		map.get(int_buffer, 0, int_buffer.length);
		int val = 0;
		for (int i = 0 ; i<int_buffer.length ; i++)
		{
			val = (val << 8) | (int_buffer[i] & 0xff);
		}
		return val;
	}
	
	/**
	 * Strings up to buffer_len chars use these shared buffers; bytes_buffer is three times longer
	 * since one char takes at most three bytes.
	 */
	int buffer_len = 100;
	char chars_buffer[] = new char[buffer_len];
	byte bytes_buffer[] = new byte[buffer_len*3];
	
	// characters above 0x7f are written as 0xff followed by the low and the high byte
	byte[] stringToBytes (String s)
	{
		if (s == null || s.length() == 0)
		{
			return new byte[0];
		}
		
		char[] chars = chars_buffer;
		byte[] bytes = bytes_buffer;
		int ss = s.length();
		if (ss > buffer_len)
		{
			chars = s.toCharArray();
			bytes = new byte[chars.length*3];
		}
		else
		{
			s.getChars(0, ss, chars, 0);
		}
		
		int pos = 0;
		for (int i = 0 ; i<ss ; i++)
		{
			int c = chars[i] & 0xffff;
			if (c <= 0x007f)
			{
				bytes[pos++] = (byte)(c & 0xff);
				continue;
			}
			bytes[pos++] = (byte)0xff;
			bytes[pos++] = (byte)(c & 0xff);
			bytes[pos++] = (byte)((c >> 8) & 0xff);
		}
		
		byte tb[] = new byte[pos];
		System.arraycopy(bytes, 0, tb, 0, pos);
		return tb;
	}
	
	/**
	 * Same encoding into the caller's array, which must hold three bytes per char; returns the
	 * count written.
	 */
	int stringToBytes (String s, byte[] bytes)
	{
		if (s == null || s.length() == 0)
		{
			return 0;
		}
		
		char[] chars = chars_buffer;
		int ss = s.length();
		if (ss > buffer_len)
		{
			chars = s.toCharArray();
		}
		else
		{
			s.getChars(0, ss, chars, 0);
		}
		
		int pos = 0;
		for (int i = 0 ; i<ss ; i++)
		{
			int c = chars[i] & 0xffff;
			if (c <= 0x007f)
			{
				bytes[pos++] = (byte)(c & 0xff);
				continue;
			}
			bytes[pos++] = (byte)0xff;
			bytes[pos++] = (byte)(c & 0xff);
			bytes[pos++] = (byte)((c >> 8) & 0xff);
		}
		
		return pos;
	}

	/**
	 * Reverses stringToBytes, e.g. ff e9 00 gives 0xe9 | 0 << 8 = 0xe9; a marker without two bytes
	 * after it throws an Error. chars needs at most len entries since each byte yields at most one
	 * char.
	 */
	public String bytesToString (byte[] bytes, int len)
	{
		if (len == 0)
		{
			return "";
		}
		
		char[] chars = chars_buffer;
		if (len > buffer_len)
		{
			chars = new char[len];
		}
		
		int pos = 0;
		for (int i = 0 ; i<len ; i++)
		{
			if (bytes[i] == (byte)0xff)
			{
				if (i > len-3)
				{
					throw new Error("Unable to read string");
				}
				// The shift sign-extends the high byte; the 0xffff mask keeps only the 16 char
				// bits.
				int c = ((bytes[++i] & 0xff) | bytes[++i] << 8) & 0xffff;
				chars[pos++] = (char)c;
				continue;
			}
			chars[pos++] = (char)bytes[i];
		}
		
		return new String(chars, 0, pos);
	}
	
	/**
	 * The type tag is passed back in type[0], so callers supply a one-element array; null gives an
	 * empty body.
	 */
	byte[] serialize (Object obj, byte[] type)
	{
		if (obj == null)
		{
			type[0] = TYPE_NULL;
			return new byte[0];
		}

		if (obj instanceof String)
		{
			type[0] = TYPE_STRING;
			return stringToBytes((String)obj);
		}

		type[0] = TYPE_LIT;
		return out.write(obj);
	}
	
	void hexdump (byte type, byte[] bytes)
	{
		System.err.println("OBJ DUMP: " + type);
		for (int i = 0 ; i<bytes.length ; i++)
		{
			if ((i%20) == 19)
			{
				System.err.println("");
			}
			int c = (int)bytes[i] & 0xff;
			System.err.printf("%02x ", c);
		}
		System.err.println("");
	}
	
	Object deserialize (byte type, byte[] bytes, int len)
	{
		if (type == TYPE_NULL)
		{
			return null;
		}
		
		if (type == TYPE_STRING)
		{
			return bytesToString(bytes, len);
		}
		
		MMTransporterIn rin = in_recursion < in.length ? in[in_recursion] : new MMTransporterIn(this);
		in_recursion++;
		try
		{
			return rin.read(bytes, len);
		}
		finally
		{
			// Decrementing in finally keeps the depth right even when reading throws.
			in_recursion--;
		}
	}
}
