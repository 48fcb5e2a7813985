/*
 * Converts text to and from the escaped form used inside XML element text. The output methods turn
 * <, > and & into named entities and any char below space or above tilde into a decimal reference,
 * so their result is always printable ASCII. decodeString reverses this, also accepts quot, apos
 * and hex references, and keeps malformed ones as literal text.
 */
package com.bellavia.lit;

/**
 * Escaping and unescaping of text inside LIT XML elements. Everything that is not plain
 * printable ASCII is written as a character reference, so the platform charset never matters.
 */
public class XMLSupport {

    public static String output(String str)
    {
	StringBuilder b = new StringBuilder(str.length());
	for (int i=0; i<str.length(); i++)
	    b.append(output(str.charAt(i)));
	return b.toString();
    }

    public static String output(char c)
    {
	switch (c)
	{
	case '<': return "&lt;";
	case '>': return "&gt;";
	case '&': return "&amp;";
	}
	// Example: é (233) gives &#233; and a tab gives &#9;.
	if (c<' ' || c>'~')
	    return "&#"+(int)c+";";
	return String.valueOf(c);
    }

    /**
     * One escaped character per byte, its unsigned value.
     */
    public static String output(byte b)
    {
	// Masking keeps the value unsigned: byte -23 becomes 233 and so &#233;, never a negative
	// reference.
	return output((char)(b & 0xff));
    }

    public static String decodeString(String str)
    {
	if (str==null || str.indexOf('&')<0)
	    return str;
	StringBuilder b = new StringBuilder(str.length());
	int i=0;
	while (i<str.length())
	{
	    char c = str.charAt(i);
	    int end;
	    // If the ';' is missing, the name is unknown, the digits fail (parse gives -1) or the
	    // value is out of range, the '&' is copied as is and scanning resumes on the next char, so
	    // "&foo;" stays unchanged.
	    if (c=='&' && (end=str.indexOf(';', i))>i)
	    {
		String ent = str.substring(i+1, end);
		int v = -1;
		if (ent.equals("lt")) v='<';
		else if (ent.equals("gt")) v='>';
		else if (ent.equals("amp")) v='&';
		else if (ent.equals("quot")) v='"';
		else if (ent.equals("apos")) v='\'';
		else if (ent.startsWith("#x") || ent.startsWith("#X"))
		    v = parse(ent.substring(2), 16);
		else if (ent.startsWith("#"))
		    v = parse(ent.substring(1), 10);
		if (v>=0 && v<=Character.MAX_CODE_POINT)
		{
		    b.appendCodePoint(v);
		    i = end+1;
		    continue;
		}
	    }
	    b.append(c);
	    i++;
	}
	return b.toString();
    }

    private static int parse(String s, int radix)
    {
	try {
	    return Integer.parseInt(s, radix);
	} catch (NumberFormatException e) {
	    return -1;
	}
    }

    /**
     * Copies the already decoded character at src[pos] to dst[dpos].
     * @return the position after it, or -1 at the end of src.
     */
    public static int getChar(char[] src, int pos, char[] dst, int dpos)
    {
	if (pos<0 || pos>=src.length)
	    return -1;
	dst[dpos] = src[pos];
	return pos+1;
    }
}
