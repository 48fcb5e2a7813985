/*
 * Holds one parsed XML element as a tag, its attributes and an ordered list of child elements and
 * text, built up through append and characters and later converted by install. Install walks the
 * children depth first. It replaces each child element with what that child's install returns,
 * turns text into StringList objects and drops children that yield null. It then hands the element
 * to postInstall, whose result becomes the parent's new child. PreInstall converts the children
 * the same way but stores them in a MarkedVector, which tells a later install that they are
 * already converted.
 */
package iit.utils.aiml.xml;

import iit.utils.aiml.StringList;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.xml.sax.Attributes;

public class XMLObject
{
	public String			tag;
	/**
	 * Stays null when the element had no attributes, so the accessors below test for null instead
	 * of an empty table.
	 */
	public Hashtable <String, String>	attributes;
	/**
	 * Null until the first append; toString uses null to choose the self-closing form.
	 */
	public Vector <Object>		contents;

	XMLObject(String tag, Attributes attributes)
	{
		this.tag = tag;
		if (attributes.getLength() > 0)
		{
			this.attributes = new Hashtable <String, String> ();
			for (int i=0 ; i<attributes.getLength() ; i++)
				this.attributes.put(attributes.getQName(i), attributes.getValue(i));
		}
	}

	public String getAttribute(String name)
	{
		if (attributes == null)
			return null;
		return attributes.get(name);
	}

	public boolean isAttribute(String name, String value)
	{
		if (attributes == null)
			return false;
		// value must not be null; a missing attribute gives null from get, which equals turns into
		// false.
		return value.equals(attributes.get(name));
	}

	public Object getContents(int index)
	{
		if ((contents == null) || (contents.size() <= index))
			return null;
		return contents.get(index);
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<");
		sb.append(tag);
		if (attributes != null)
			for (String attribute : attributes.keySet())
			{
				sb.append(" ");
				sb.append(attribute);
				sb.append("=\"");
				sb.append(attributes.get(attribute));
				sb.append("\"");
			}
		if (contents == null)
			sb.append("/>");
		else
		{
			sb.append(">");
			Object obj = null;
			for (Iterator <Object> i = contents.iterator() ; i.hasNext(); )
			{
				obj = i.next();
				// Text and StringList items are written inline, anything else on its own line; the
				// same test after the loop puts the closing tag on a new line when the last item
				// was not text.
				if (!(obj instanceof String) && !(obj instanceof StringList))
					sb.append("\n");
				sb.append(obj.toString());				
			}
			if ((obj != null) && !(obj instanceof String) && !(obj instanceof StringList))
				sb.append("\n");
			sb.append("</");
			sb.append(tag);
			sb.append(">");
		}
		return sb.toString();
	}

	public void append(Object content)
	{
		if (contents == null)
			contents = new Vector <Object> ();
		contents.add(content);
	}

	public void characters(char ch[], int start, int length)
	{
		Object last;
		if ((contents == null) || (contents.size() == 0))
			last = null;
		else
			last = contents.lastElement();
		// Text arriving right after text is joined untrimmed, so a run split over several SAX
		// callbacks becomes one string; only a run that starts a new item is trimmed and dropped
		// when blank.
		if (last instanceof String)
		{
			StringBuilder sb = new StringBuilder((String) last);
			sb.append(ch, start, length);
			contents.set(contents.size() - 1, sb.toString());
		}
		else
		{
			String text = new String(ch, start, length).trim();
			if (text.length() > 0)
				append(text);
		}
	}

	public Object process()
	{
		return this;
	}

	public void preInstall(AIMLLoader.Dispatcher dispatcher) throws Exception
	{
		Vector <Object> installed = new MarkedVector ();
		if (contents != null)
		{
			for (int i=0 ; i<contents.size() ; i++)
			{
				Object obj = contents.get(i);
				if (obj instanceof XMLObject)
					obj = ((XMLObject) obj).install(dispatcher, this);
				else if (obj instanceof String)
					obj = new StringList((String) obj);
				if (obj != null)
					installed.add(obj);
			}
			contents = installed;
		}
	}

	public Object install(AIMLLoader.Dispatcher dispatcher, XMLObject parent) throws Exception
	{
		// A MarkedVector means preInstall has already converted these children, so they are not
		// converted twice.
		if ((contents != null) && !(contents instanceof MarkedVector))
		{

			for (int i=0 ; i<contents.size() ; i++)
			{
				Object of = contents.get(i);
				Object nf;
				if (of instanceof XMLObject)
					nf = ((XMLObject) of).install(dispatcher, this);
				else if (of instanceof String)
					nf = new StringList((String) of);
				else
					nf = of;
				if (nf == null)
				{
					// Step back so the element shifted into slot i is not skipped.
					contents.remove(i);
					i--;
				}
				else if (nf != of)
					contents.set(i, nf);
			}
		}		

		try
		{
			return postInstall(parent);
		}
		catch (Exception e)
		{
			System.err.println(this);
			throw e;
		}
	}

	protected Object postInstall(XMLObject parent)
	{
		return this;
	}

	static class MarkedVector extends Vector <Object> {}
}
