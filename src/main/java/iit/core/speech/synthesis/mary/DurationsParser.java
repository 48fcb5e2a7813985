package iit.core.speech.synthesis.mary;

import com.bellavia.lit.XMLSupport;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Hashtable;

/* This class reads a tagged string and uses the start and end tags to mark the timings of the phrases
 * It covers the various hackish ways in which marytts uses xml
 */
public class DurationsParser
{
	/**
	 * Holds one parsed tag: its name, its name=value parameters and the text that follows it up to
	 * the next '<'.
	 */
	public static class XMLTag 
	{
		public Hashtable<String, String> params = new Hashtable<>(); // What are the parameters
		public String tag; // What is the tag
		public String text; // What is the block of text
		public String[] elems; // word wrapped text
		public int line; // Line number where the token started
		public int pos; // Position of text in elems
		public int epos; // Position of text in elems
		public char[] chars; // Original text converted

		/**
		 * Resets the word-wrap fields, so anything derived from the previous text is discarded.
		 */
		void setText(String text)
		{
			this.text=XMLSupport.decodeString(text);
			chars=null;
			elems=null;
			pos=0;
			epos=0;
		}

		public String toString()
		{
			String res=tag+"(";
			for (String key:params.keySet())
			{
				res+=key+":"+params.get(key)+" ";
			}
			res+=") = '"+text+"'";
			return res;
		}

		/**
		 * The first whitespace-separated part is the tag name, and the rest are read as name=value
		 * pairs. Comment tags get no parameters.
		 */
		void parseTag(String text)
		{
			if (text.endsWith("/")) text=text.substring(0,text.length()-1);	// <ph .../> closes itself
			String[] parts=text.split("\\s+");
			tag=parts[0];
			if (!tag.equals("!--"))
				for (int i=1;i<parts.length;i++)
				{
					try
					{
						// A quoted value split on whitespace is joined onto the next part
						if (i < parts.length-1 && parts[i].indexOf('"')>=0 && parts[i].charAt(parts[i].length()-1)!='"')
						{
							// A value split by whitespace is rejoined without the space, so a="x
							// y" is stored as x y with the space dropped, giving "xy".
							parts[i+1]=parts[i]+parts[i+1];
							continue;
						}
						// A part with no '=' or with more than one '=' is ignored.
						String[] subparts=parts[i].split("=");
						if (subparts.length==2)
						{
							// Drops the first and last characters and assumes a closing quote is
							// present.
							if (subparts[1].startsWith("\""))
								subparts[1]=subparts[1].substring(1,subparts[1].length()-1);
							params.put(subparts[0],subparts[1]);
						}
					}
					catch (Exception e)
					{
						error("Parameter syntax error "+parts[i]+" invalid in "+text+" got "+e);
					}
				}
		}
		
		public void error(String text)
		{
			System.err.println("Line: "+line+" "+text);
		}
	}

	public BufferedReader in;
	public XMLTag currentTag=new XMLTag();

	public DurationsParser(BufferedReader in)
	{
		this.in=in;
	}

	/**
	 * Set when nextTag has already consumed the '<' that opens the following tag, so the next call
	 * must not skip ahead to another one.
	 */
	boolean read_lt=false;

	/**
	 * Consumes input up to and including the next '<'. Returns false at end of input or on a read
	 * error.
	 */
	boolean skip_lt()
	{
		try
		{
			int c=in.read();
			while (c>=0)
			{
				if ((char)c=='<') return true;
				c=in.read();
			}
		}
		catch (Exception ex) {}
		return false;
	}

	/**
	 * Returns true if a tag name was read. At end of input the last tag is returned with its text
	 * still null.
	 */
	boolean nextTag(XMLTag res)
	{
		StringBuffer text=new StringBuffer();
		res.params.clear();
		res.text=null;
		res.tag=null;

		if (!read_lt && !skip_lt()) return false; // This file does not like text with no tags

		try
		{
			int c=in.read();
			while (c>0)
			{
				char chr=(char)c;
				if (chr=='>')
				{
					if (res.tag==null)
					{
						res.parseTag(text.toString());
						text=new StringBuffer();
						// Comment text is dropped up to the next '<', and tag is cleared so the
						// real tag after it is parsed.
						if (res.tag.equals("!--"))	// Comments are skipped up to the next '<'
						{
							res.tag=null;
							skip_lt();
						}
					}
					else
						res.error("Unexpected '>'");
				}
				else if (chr=='<')
				{
					// This '<' ends the text block and belongs to the next tag.
					if (res.tag!=null)
					{
						read_lt=true;
						res.setText(text.toString());
						return true;
					}
					res.error("Unexpect '<'");
				}
				else
					text.append(chr);
				c=in.read();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
		if (res.tag!=null) return true; // Tag has started not ended

		return false;
	}
	
	/**
	 * Text gathered before a ph tag is printed as starting at end minus d, so d=80 and end=500
	 * gives 420. Without both values the start is 0.
	 */
	void process() 
	{
		String str=null;
		int last=0;
		boolean start=false;
		while(nextTag(currentTag))
		{
			if (currentTag.tag.equals("ph"))
			{
				try {
					String d=currentTag.params.get("d");
					String end=currentTag.params.get("end");
					int duration=0;
					int endtime=0;
					int prev=last;	// the end of the phrase before this ph
					if (d!=null && end!=null)
					{
						duration=Integer.parseInt(d);
						last=endtime=Integer.parseInt(end);
					}
					if (str!=null)
					{
						if (start) System.err.println(" & ENDS at "+prev);
						System.err.print(str+" STARTS at "+(endtime-duration));
						start=true;
						str=null;
					}
				} catch (Exception e) {System.err.println("Got "+e);}
			}
			// Text after every tag, ph included, is added to the pending phrase.
			String txt=currentTag.text;
			if (txt!=null) txt=txt.trim();
			if (txt!=null && txt.length()>0)
			{
				if (str!=null)
				{
					str+=" ";
					str+=txt;
				}
				else
					str=txt;
				str=str.trim();
				if (str.length()==0) str=null;
			}
		}
		if (start) System.err.println(" & ENDS at "+last);
	}
	
	public static void main(String[] args) throws Exception
	{
		BufferedReader in=new BufferedReader(new InputStreamReader(System.in));
		
		DurationsParser dp=new DurationsParser(in);
		dp.process();
	}
}
