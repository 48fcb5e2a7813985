/*
 * Writes objects, scalars and strings to an OutputStream in the big-endian binary form that
 * BinTransporterIn reads. Each new object becomes a marker long, its id, its class name, an
 * optional nested base-class block, the fields sent by its description's transporters, and a
 * closing marker with the id repeated. An object already written becomes a reference marker plus
 * its id. Strings are sent once with a negative id and after that by positive id, tracked in
 * stringMap. writeObject resets both tables after each object, so references never span two
 * writeObject calls.
 */
package com.bellavia.lit;

import java.io.OutputStream;
import java.util.Hashtable;

/**
 * will transport objects to an OutputStream in a binary format
 * 
 */
public class BinTransporterOut extends TransporterOut
{

    /**
	 * This value represents null
	 */

    public final static long null_const = 5794696297132620786L;

	/**
	 * BinTransporterIn matches these markers exactly through these same fields, and skipToEnd
	 * searches the stream for the bytes of endobj_const.
	 */
	public final static long obj_const = -4706844579419214355L;
	public final static long objref_const = 4466977023659299233L;
	public final static long endobj_const = -3819405779734188563L;
	public final static long string_const = 738658892024151576L;

    /** keeps a hashtable of strings currently in use */
    protected Hashtable<String, Integer> stringMap = new Hashtable<String, Integer>();
    /**
     * Ids start at 2, so a new string is sent as -2 or lower and never collides with -1, which
     * means null.
     */
    protected int string_id = 2;
    protected String current;

    /**
     * creates a BinTransporterOut with a given OutputStream
     */
    public BinTransporterOut(OutputStream _out)
    {
		// With output_null set, array transporters write a -1 length for a null array. Omitting it
		// would misalign every following read in this positional stream.
		output_default = true;
		output_null = true;
        out = _out;
    }

	public void reset()
	{
        instances = getInstanceMapper();
        stringMap = new Hashtable<String, Integer>();
 	    string_id = 2;
	}

    /** as bytes */
    byte[] bytes = new byte[16];
    /**
     * Shared buffers for strings of up to 100 chars; 300 bytes covers the worst case of three
     * bytes per char.
     */
    int buffer_len = 100;
    char[] chars_buffer = new char[buffer_len];
    byte[] bytes_buffer = new byte[buffer_len * 3];

    /**
     * called to put a byte onto the stream
     * 
     * @param b -
     *            the byte to transport
     */
    public void putByte(byte b)
    {
        bytes[0] = b;
        write(bytes, 0, 1);
    }

	public void putEnum(Enum e)
	{
		if (e == null)
		{
			// getEnum turns -1 back into null.
			putInt(-1);
		}
		else
		{
			putInt(e.ordinal());
		}
	}	

    public void putChar(char c)
    {
        // Chars and booleans both travel as two-byte shorts.
        putShort((short) c);
    }

    public void putBoolean(boolean b)
    {
        putShort((short) (b ? 1 : 0));
    }

    public void putShort(short v)
    {
        bytes[0] = (byte) ((v >> 8) & 0xff);
        bytes[1] = (byte) (v & 0xff);
        write(bytes, 0, 2);
    }

    public void putInt(int v)
    {
        bytes[0] = (byte) ((v >> 24) & 0xff);
        bytes[1] = (byte) ((v >> 16) & 0xff);
        bytes[2] = (byte) ((v >> 8) & 0xff);
        bytes[3] = (byte) (v & 0xff);
        write(bytes, 0, 4);
    }

    public void putLong(long v)
    {
        bytes[0] = (byte) ((v >> 56) & 0xff);
        bytes[1] = (byte) ((v >> 48) & 0xff);
        bytes[2] = (byte) ((v >> 40) & 0xff);
        bytes[3] = (byte) ((v >> 32) & 0xff);
        bytes[4] = (byte) ((v >> 24) & 0xff);
        bytes[5] = (byte) ((v >> 16) & 0xff);
        bytes[6] = (byte) ((v >> 8) & 0xff);
        bytes[7] = (byte) (v & 0xff);
        write(bytes, 0, 8);
    }

    public void putFloat(float v)
    {
        // Widened to a double, so a float costs 8 bytes.
        putDouble(v);
    }

    public void putDouble(double v)
    {
        putLong(Double.doubleToLongBits(v));
    }

    /**
     * Returns a negative id the first time a string is seen, which tells putString to send its
     * body, and the stored positive id on repeats. For example, the first "abc" gets 2 and returns
     * -2, and the next "abc" returns 2.
     */
    int findOrAdd(String s)
    {
        Integer savedstring = stringMap.get(s);
        if (savedstring == null)
        {
            int id = string_id++;
            stringMap.put(s, id);
            return -id;
        }
        else
        {
            return savedstring;
        }
    }

    public void putString(String s)
    {
        if (s == null)
        {
            putInt(-1);
        }
        else
        {
			int id = findOrAdd(s);
			if (id > 0)
			{
				putInt(id);
			}
			else
			{
				putInt(id); // send negative of id with a length
				char[] cbuffer = chars_buffer;
				byte[] bbuffer = bytes_buffer;
				int len=s.length();
				if (len> buffer_len)
				{
					// too big lets create a bigger buffer
					cbuffer = s.toCharArray();
					// Three bytes per char is the largest an escape can produce.
					bbuffer = new byte[cbuffer.length * 3];
				}
				s.getChars(0, len, cbuffer, 0);
				int bpos = 0;
				// A char of 127 or below takes one byte. Any other becomes 0xff followed by its
				// low and high byte, so é (0xe9) is written as 0xff, 0xe9, 0x00.
				for (int i=0; i < len; i++)
				{
					int c = ((int)cbuffer[i]) & 0xffff;
					if (c>127)
					{
						bbuffer[bpos++] = (byte)0xff;
						bbuffer[bpos++] = (byte)(c & 0xff);
						bbuffer[bpos++] = (byte)((c>>8) & 0xff);
					}
					else
					{
						bbuffer[bpos++] = (byte)(c & 0xff);
					}
				}
				// The length is sent in bytes, not chars, because the reader uses it to size its
				// read.
				putInt(bpos);
				write(bbuffer, 0, bpos);
			}
        }
    }

	protected OutputStream out;
	
    /**
     * IO failures become an Error, so they pass through the transporters' send methods without
     * checked-exception declarations.
     */
    private void write(byte[] b, int off, int len)
    {
		try
		{
			out.write(b, off, len);
		}
		catch(Exception e)
		{
			throw new Error("Failed to write", e);
		}
    }

    public void writeObject(Object o)
    {
		putObject(o);
		flush();
		reset();
    }
    
    /** A String in an object slot is marked, so that getObject can tell it from an object. */
    public void putObject(Object o)
    {
        if (o instanceof String)
        {
            putLong(string_const);
        }
        super.putObject(o);
    }

    /**
     * An id of 0 or below marks an object not yet written, and its header id is the negation. A
     * positive id is a repeat and gets only objref_const and the id. Base-class passes always
     * write a full block.
     */
    public void putObject(Object o, TransportableDescription description,
        java.lang.String name, int id, boolean is_base)
    {
		if (o==null)
		{
			putLong(null_const);
			return; // the object is null
		}

        if ((id <= 0) || (is_base))
        {
			if (o instanceof BeforeWrite)
			{
				// we call this the first time an object is written (not on references)
				// and not on baseclasses
				((BeforeWrite)o).aboutToBeWritten(this);
			}
            String tname = o.getClass().getName();
            id = -id;
            putLong(obj_const);
            putInt(id);
            putString(tname);

            TransportableDescription baseclass_description = null;
            if (description.lit_baseclass != null)
            {
                baseclass_description = TransportableDescription
                    .findDescription(description.lit_baseclass);
                if (baseclass_description == null)
                {
                    System.err
                        .println("Can't find transported for baseclass of "
                            + description.name + ": "
                            + description.lit_baseclass);
                }
                else
                {
                    // After negation the base block carries id + 1, so object 5 nests base block
                    // 6. The reader matches each block's end marker against that block's own
                    // header id.
                    putObject(o, baseclass_description,
                        baseclass_description.name, -(id + 1), true);
                }
            }
            current_id = id;
            for (int i = 0; i < description.fields.length; i++)
            {
                FieldTransporter ft = description.fields[i];
                current = ft.name;
                current_field = ft.name;
                ft.send(this, o);
				current_field = "BAD";
            }
            current_id = -1;
            putLong(endobj_const);
            putInt(id);
            return;
        }
        putLong(objref_const);
        putInt(id);
    }

    public void flush()
    {
		try
		{
			out.flush();
		}
		catch(Exception e)
		{
			throw new Error("Failed to flush", e);
		}
    }

	public void close()
	{
		try
		{
			out.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}



    /**
     * Only the length is written. The binary form needs no element delimiters, so the other hooks
     * do nothing.
     */
    public void startArray(int l)
    {
        putInt(l);
    }
    
    public void endArray()
    {
    }
    
    public void startElement()
    {
    }
    
    public void endElement()
    {
    }
}
