/*
 * Data source that opens the named stream through SystemServices on the first read and then passes
 * reads through. A null name reads as empty, and any failure prints the error and returns -1.
 */
package iit.core.speech.synthesis;

import iit.interfaces.controller.SystemServices;
import iit.interfaces.speech.synthesis.Synthesis;

import java.io.BufferedInputStream;

public class FileRender implements Synthesis.DataSource
{
	private String name;
	private BufferedInputStream in;

	public FileRender(String name)
	{
		this.name = name;
	}

	public int read(byte[] buffer, int start, int length)
	{
		if (name == null)
			return 0;

		try
		{
			if (in == null)
				in = new BufferedInputStream(SystemServices.getServices().openIn(name));

			return in.read(buffer, start, length);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Clearing the stream means a later read reopens the file from its beginning.
	 */
	public void close()
	{
		try
		{
			if (in != null)
				in.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		in = null;
	}
}
