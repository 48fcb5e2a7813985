/*
 * Parses the XML text written by XMLTransporterOut back into objects, reading one tag at a time
 * from a character stream. nextTag fills the single shared currentTag with a tag's name, its
 * attributes and the text up to the next '<', and pushTag lets that tag be read again. getObject
 * dispatches on the tag (String, NULL, ObjRef or Object). For Object it creates an instance from
 * its TransportableDescription, registers its id in instances and lets each FieldTransporter pull
 * values through the get* methods, which consume words or characters of the current tag's text.
 * Errors are printed to standard error with a line number, and parsing goes on.
 */
package com.bellavia.lit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

public class XMLTransporterIn extends TransporterIn {

    // Terminator of an XML comment
    private static final char[] end_c=
    { '-','-','>'
    };

    /**
     * When set, every tag text has its variables replaced through LitUtils.replace_vars after
     * decoding.
     */
    Properties substitutions=null;

    /**
     * Set when an ObjRef or Object cannot be resolved. readField clears it before each field, and
     * readField and readBaseclass use it to choose between skipping to the close tag and pushing
     * the current tag back.
     */
    public boolean had_error = false;

    /**
     * Maps the id attribute of each Object read so far to its instance, so a later ObjRef with
     * that number returns the same object; reset empties it.
     */
    public Hashtable<Integer, Object> instances=new Hashtable<Integer, Object>();
    /**
     * Alias names: when no description exists for an Object's type, the name mapped here is looked
     * up instead.
     */
    public Hashtable<String, String> typemap=new Hashtable<String,String>();

    /**
     * The one tag buffer that every reader method fills and reads; pushTag only works because
     * nextTag is always called with it.
     */
    public XMLTag currentTag=new XMLTag();
    /**
     * True once nextTag has already consumed the '<' that opens the next tag, because each read
     * goes past '>' to collect text up to that '<'.
     */
    boolean read_lt=false;
    int ln=1;
    XMLTag pushed=null;

    public BufferedReader in;

    public void setSubstitutions(Properties s) {
	substitutions = s;
    }


    public XMLTransporterIn(InputStream in)
    {
	this.in=new BufferedReader(new InputStreamReader(in));
    }
    
    /**
     * One parsed tag. A closing tag keeps its leading '/' and a self-closing one its trailing '/',
     * as in "NULL/". It also holds two read cursors over the text: chars/pos for character reads
     * and elems/epos for word reads.
     */
    public class XMLTag {
	public String tag; 	//Tag
	public Hashtable<String, String> params=new Hashtable<String,String>(); //Parameter
	public String text; // String contents (if any)
	public int line; //line number
	public String elems[];  //Contents split to elements.
	public int epos;
	public char[] chars;
	public int pos;

	/**
	 * Decodes the text, applies substitutions, then resets both cursors so the next getter starts
	 * at the beginning of the new text.
	 */
	void setText(String msg)
	{
	    text = XMLSupport.decodeString(msg);
	
	    if (substitutions != null)
		text = LitUtils.replace_vars(substitutions, text);

	    chars = null;

	    elems = null;
	    pos = epos = 0;
	}

	public String toString()
	{
	    String ret=tag+"(";
	    Iterator<String> it=params.keySet().iterator();
	    while (it.hasNext())
		{
		    String key=it.next();
		    ret+=key+":"+params.get(key)+" ";
		}
	    ret+=") = '"+text+"'";
	    return ret;
	}

	/**
	 * Splits the tag body on whitespace: the first word is the name and each further word must be
	 * key=value. A comment opening "!--" takes no attributes.
	 */
	void parseTag(String msg)
	{
	    String[] line=msg.split("\\s+");
	    tag=line[0];
	    if (tag.equals("!--"))
		return;
	    for (int i=1; i<line.length; i++)
		{
		    try {
			String[] elems;
			// A word that contains a quote but does not end with one is joined to the next word,
			// with the whitespace between them dropped, and handled on the next pass; a="x y"
			// becomes a="xy".
			if (i<line.length-1 && line[i].indexOf('"')>=0 
			    && line[i].charAt(line[i].length()-1)!='"')
			    {
				line[i+1]=line[i]+line[i+1];
				elems=null;
			    }
			else
			    elems=line[i].split("=");
			if (elems==null)
			    ; //Added to the next elem 
			else if (elems.length!=2)
			    {
				error("Parameter syntax error "+line[i]+" invalid in "+msg);
			    }
			else
			    {
				// A quoted value loses its first and last characters, so name="id" stores id; an
				// unquoted value is stored as written.
				if (elems[1].startsWith("\""))
				    elems[1]=elems[1].substring(1,elems[1].length()-1);
				params.put(elems[0], elems[1]);
			    }
		    } catch (Exception e) {
			// Any exception while splitting is reported as a syntax error, and that word is
			// skipped.
			error("Parameter syntax error "+line[i]+" invalid in "+msg);
		    }
		}
	}
    
	public void error(String msg)
	{
	    System.err.println("Line: "+line+" "+msg);
	}
    }
    
    int doRead() throws IOException
    {
	return in.read();
    }
    
    /**
     * Discards characters up to and including the next '<'. Returns false at end of input or on a
     * read error.
     */
    boolean skip_lt()
    {
	try {
	    int c=doRead();
	    while(c>=0)
		{
		    char ch=(char)c;
		    if (ch == '\n')
			ln++;
		    if (ch=='<')
			return true;
		    c=doRead();
		} 
	} catch (Exception e) {
	}
	return false;
    }

    /**
     * Reads past the next "-->". i counts how many characters of end_c have matched so far and
     * drops back to 0 on a mismatch. Returns false if input ends first.
     */
    boolean skip_comment()
    {
  	try {
	    int c=doRead();
	    int i=0;
	    while(c>=0)
		{
		    char ch=(char)c;
		    if (ch == '\n')
			ln++;
		    if (ch!=end_c[i])
			{
			    i=0;
			}
		    if (ch==end_c[i])
			{
			    i++;
			    if (i>=end_c.length)
				return true;
			}
		    c=doRead();
		} 
	} catch (Exception e) {
	}
	return false;
    }
    
// Push the current tag back -- so the next call to 
// nextTag will return this tag again.
    void pushTag(){
	pushed=currentTag;
    }

// Read the next tag and its text into ret, skipping comments.
// Returns false at end of input or on a read error.
    boolean nextTag(XMLTag ret)
    {
	// Returns the pushed-back tag without touching ret, which still holds it because callers pass
	// currentTag.
	if (pushed!=null)
	{
	    pushed=null;
	    return true;
	}
	//Read <   next
	StringBuffer tag=new StringBuffer();
	// Clearing first means that a read which finds no tag name returns false.
	ret.params.clear();
	ret.text=null;
	ret.tag=null;

	if (read_lt || skip_lt())
	{
	}
	else
	    return false;
	
	// The tag's line is the one its '<' was on.
	ret.line=ln;

	//Read >
	try {
	    int c=doRead();
	    // The loop ends only at end of input or at the '<' of the following tag. After '>' it
	    // keeps appending to a fresh buffer, which then holds the tag's text.
	    while(c>0)
		{
		    char ch=(char)c;
		    if (ch=='\n')
			ln++;
		    if (ch=='>')
			{
			    if (ret.tag==null)
				{
				    ret.parseTag(tag.toString());
				    tag=new StringBuffer();
				}
			    else
				ret.error("Unexpected '>'");
			}		
		    else if (ch=='<')
			{
			    // The text ends at the next '<'. That '<' is already consumed, hence read_lt.
			    if (ret.tag!=null)
			    {
				read_lt=true;
				ret.setText(tag.toString());
				break;
			    }
			    else
				ret.error("Unexpect '<'");
			}
		    else if (ch=='-')
		    {
				    // A third '-' after "!-" opens a comment. It is skipped through "-->", and the
				    // search restarts at the next '<' with ret still empty.
				    if (ret.tag==null && tag.toString().equals("!-"))
				    {
					    skip_comment();
					    if (!skip_lt())
						return false;
					    tag=new StringBuffer();
				    }
				    else
				    {
					    tag.append(ch);
				    }
		    }
		    else
			tag.append(ch);
		    c=doRead();
		}
	} catch (Exception e) {
	    e.printStackTrace();
	    return false;
	}
	// At end of input after a complete tag name, the tag is returned with its text still null.
	return ret.tag!=null;
    }

    /**
     * Reads the character at pos through XMLSupport.getChar, whose non-negative result becomes the
     * new pos. A negative result, or pos already at the end, gives 0 with res.res false. The char
     * is narrowed to its low 8 bits.
     */
    public byte getByte(Result res)
    {
	if (currentTag.chars==null)
	{
	    currentTag.chars=currentTag.text.toCharArray();
	    currentTag.pos=0;
	}
	res.res=false;
	if (currentTag.pos>=currentTag.chars.length)
	    return 0;
	int p=XMLSupport.getChar(currentTag.chars, currentTag.pos, currentTag.chars, currentTag.pos);
	if (p>=0)
	{
	    res.res=true;
	    int i=currentTag.pos;
	    currentTag.pos=p;
	    
	    return (byte)currentTag.chars[i];
	}
	return 0;
    }
        
    /**
     * Shares pos with getByte, so mixed calls continue one after another through the same text.
     */
    public char getChar(Result res)
    {
	if (currentTag.chars==null)
	{
	    currentTag.chars=currentTag.text.toCharArray();
	    currentTag.pos=0;
	}
	res.res=false;
	if (currentTag.pos>=currentTag.chars.length)
	    return (char)0;
	int p=XMLSupport.getChar(currentTag.chars, currentTag.pos, currentTag.chars, currentTag.pos);
	if (p>=0)
	{
	    res.res=true;
	    int i=currentTag.pos;
	    currentTag.pos=p;
	    
	    return currentTag.chars[i];
	}
	else
	{
	    res.res=false;
	    return (char)0;
	}
    }
            
    /**
     * A nonzero short reads as true, so "1" is true. A missing or bad word reads as false with
     * res.res false.
     */
    public boolean getBoolean(Result res)
    {
	return getShort(res)!=0;
    }

    /**
     * Consumes the next word and matches it against the constant names, first exactly and then
     * ignoring case, so "red" finds RED only when no constant is named red. The word is consumed
     * even when nothing matches.
     */
    public Enum getEnum(Result res, Enum values[])
    {
	if (currentTag.elems==null)
	{
	    currentTag.elems=currentTag.text.trim().split("\\s+");
	    currentTag.epos=0;
	}
	res.res=false;
	int i=currentTag.epos;
	if (currentTag.epos>=currentTag.elems.length ||
	    currentTag.elems[i] == null ||
	    currentTag.elems[i].length()==0) return null;

	currentTag.epos++;
	String s=currentTag.elems[i].trim();
	res.res=true;

	for (int j=0; j<values.length; j++)
	{
	    if (s.equals(values[j].name()))
		return values[j];
	}
	for (int j=0; j<values.length; j++)
	{
	    if (s.equalsIgnoreCase(values[j].name()))
		return values[j];
	}

	res.res=false;
	System.err.println("Unknown enum value:"+s);
	return null;

    }

    /**
     * Text that is empty after trimming splits into one empty word, so this returns 0 with res.res
     * false.
     */
    public short getShort(Result res)
    {
	if (currentTag.elems==null)
	{
	    // All numeric and enum getters share elems and epos, so successive calls consume
	    // successive words of one text.
	    currentTag.elems=currentTag.text.trim().split("\\s+");
	    currentTag.epos=0;
	}
	short ret=0;
	res.res=false;
	int i=currentTag.epos;
	if (currentTag.epos>=currentTag.elems.length ||
	    currentTag.elems[i] == null ||
	    currentTag.elems[i].length()==0) return ret;

	// The cursor advances before parsing, so a word that fails to parse is skipped and the next
	// call reads the word after it.
	currentTag.epos++;
	try {
	    ret=Short.parseShort(currentTag.elems[i]);
	    res.res=true;
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return ret;
    }

    public int getInt(Result res)
    {
	if (currentTag.elems==null)
	{
	    currentTag.elems=currentTag.text.trim().split("\\s+");
	    currentTag.epos=0;
	}
	int ret=0;
	res.res=false;
	int i=currentTag.epos;
	if (currentTag.epos>=currentTag.elems.length ||
	    currentTag.elems[i] == null ||
		currentTag.elems[i].length()==0) return ret;

	currentTag.epos++;
	try {
		// A "0x" prefix selects base 16, so "0x1F" reads as 31; any other word is parsed as
		// decimal.
		if (currentTag.elems[i].startsWith("0x")) {
			ret=Integer.parseInt(currentTag.elems[i].substring(2), 16);
		} else{
			ret=Integer.parseInt(currentTag.elems[i]);
		}
	    res.res=true;
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return ret;
    }

    public long getLong(Result res)
    {
	if (currentTag.elems==null)
	{
	    currentTag.elems=currentTag.text.trim().split("\\s+");
	    currentTag.epos=0;
	}
	long ret=0;
	res.res=false;
	int i=currentTag.epos;
	if (currentTag.epos>=currentTag.elems.length ||
	    currentTag.elems[i] == null ||
	    currentTag.elems[i].length()==0) return ret;

	currentTag.epos++;
	try {
	    ret=Long.parseLong(currentTag.elems[i]);
	    res.res=true;
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return ret;
    }

    public float getFloat(Result res)
    {
	if (currentTag.elems==null)
	{
	    currentTag.elems=currentTag.text.trim().split("\\s+");
	    currentTag.epos=0;
	}

	float ret=0;
	res.res=false;
	int i=currentTag.epos;
	if (currentTag.epos>=currentTag.elems.length ||
	    currentTag.elems[i] == null ||
	    currentTag.elems[i].length()==0) return ret;

	currentTag.epos++;
	try {
	    ret=Float.parseFloat(currentTag.elems[i]);
	    res.res=true;
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return ret;
    }

    public double getDouble(Result res)
    {
	if (currentTag.elems==null)
	{
	    currentTag.elems=currentTag.text.trim().split("\\s+");
	    currentTag.epos=0;
	}
	double ret=0;
	res.res=false;
	int i=currentTag.epos;
	if (currentTag.epos>=currentTag.elems.length ||
	    currentTag.elems[i] == null ||
	    currentTag.elems[i].length()==0) return ret;

	currentTag.epos++;
	try {
	    ret=Double.parseDouble(currentTag.elems[i]);
	    res.res=true;
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return ret;
    }

    /**
     * Expects <String>text</String>, or <String><NULL/></String>, which returns null with res.res
     * true. Any other tag is pushed back, and null is returned with res.res false.
     */
    public String getString(Result res)
    {
	res.res=false;
	if (!nextTag(currentTag))
	    return null;
	if (!currentTag.tag.equals("String"))
	{
	    pushTag();
	    return null;
	}
	res.res=true;
	// Taken before the next read overwrites currentTag. In the NULL form this is the empty text
	// between <String> and <NULL/>.
	String ret=currentTag.text;
	if (nextTag(currentTag))
	{
	    if (currentTag.tag.startsWith("NULL"))
	    {
		res.res=true;
		if (nextTag(currentTag) && !currentTag.tag.equals("/String"))
		{
		    currentTag.error("Missing </String>");
		    pushTag();
		}
		return null;
	    }
	    else
	    {
		if (!currentTag.tag.equals("/String"))
		{
		    currentTag.error("Missing </String>");
		    pushTag();
		}
	    }
	}
	return ret;
    }

    /**
     * Consumes tags up to "/op". Each other opening tag, unless self-closing like <NULL/>, is first
     * skipped to its own close, so a nested tag of the same name does not end the skip early.
     */
    void skipToClose(String op)
    {
	String cl="/"+op;
	while(nextTag(currentTag)){
	    if (currentTag.tag.equals(cl)) break;
	    if (currentTag.tag.startsWith("/") || currentTag.tag.endsWith("/")) continue;
	    skipToClose(currentTag.tag);
	}
    }
    
    public Object getObject(Result res)
    {
	return getObject(res, null, null, false);
    }

    /**
     * desc and instance are given when reading a base class part: the tag is then read into the
     * existing instance, and sub keeps it out of instances and skips AfterRead.
     */
    public Object getObject(Result r, TransportableDescription desc, Object instance,
			    boolean sub)
    {
	r.res=false;
	if (!nextTag(currentTag))
	    return instance;
	// Pushing back lets getString read the String tag itself.
	if (currentTag.tag.equals("String"))
	{
	    pushTag();
	    return getString(r);
	}
	else if (currentTag.tag.startsWith("NULL"))
	{
	    r.res=true;
	    return instance;
	}
	else if (currentTag.tag.equals("ObjRef"))
	{
	    // The id is the ObjRef tag's own text. getInt sets r.res, which is checked only after the
	    // closing tag has been consumed.
	    int id=getInt(r);
	    if (!nextTag(currentTag)){
		return instance;
	    }
	    if (!currentTag.tag.equals("/ObjRef"))
	    {
		currentTag.error("Missing </ObjRef>");
		pushTag();
	    }
	    if (sub)
	    {
		currentTag.error("Got object ref as baseclass");
		return instance;
	    }
	    if (!r.res)
	    {
		had_error=true;
		return null;
	    }
	    Object i=instances.get(new Integer(id));
	    if (i==null)
	    {
		had_error=true;
		currentTag.error("Unknown object id "+id);
		r.res=false;
		return null;
	    }

	    r.res=true;
	    return i;
	}
	else if (currentTag.tag.equals("Object"))
	{
	    String id=null;
	    String type;
	    TransportableDescription td;
	    if (desc==null)
	    {
		type=currentTag.params.get("type");
		if (type==null)
		{
		    had_error=true;
		    currentTag.error("<Object missing type=...");
		    skipToClose("Object");
		    r.res=false;
		    return null;
		}
		td=TransportableDescription.findDescription(type);
		if (td==null)
		{
		    String t_type=typemap.get(type);
		    if (t_type!=null)
			td=TransportableDescription.findDescription(t_type);
		}
	    }
	    else
	    {
		td=desc;
		type=null;
	    }

	    if (td==null)
	    {
		currentTag.error("Don't know how to transport a "+type+":"+currentTag.tag);
		skipToClose("Object");
		r.res=false;
		return instance;
	    }

	    
	    if (instance==null)
		instance=td.factory.create();
	    
	    if (instance==null)
	    {
		had_error=true;
		currentTag.error("Unable to create instance of "+type);
		skipToClose("Object");
		r.res=false;
		return null;
	    }


	    // The id is registered before the fields are read, so an ObjRef inside this object's own
	    // fields already resolves to it.
	    id=currentTag.params.get("id");
	    if (!sub && id!=null)
	    {
		try {
		    int i=Integer.parseInt(id);
		    instances.put(new Integer(i), instance);
		} catch (Exception e) {
		    currentTag.error("Invalid id: "+id);
		}
	    }

	    // Children are <Field name=...>, <Baseclass>, or a tag named after a field. Any other tag
	    // ends the object and is pushed back for the caller.
	    while (nextTag(currentTag))
		{
		    if (currentTag.tag.equals("Field"))
			readField(instance, td);
		    else if (currentTag.tag.equals("Baseclass"))
			readBaseclass(instance, td);
		    else if (currentTag.tag.equals("/"+"Object"))
			break;
		    else
			{
			    FieldTransporter xtd=td.findField(currentTag.tag);
			    if (xtd==null)
				{
				    currentTag.error("Missing </Object "+id+":"+"Object"+":"+currentTag.tag);
				    pushTag();
				    break;
				}
			    else
				readField(instance, td);
			}
		}

	    // Only the outermost read of an instance gets the AfterRead call, after all its fields and
	    // base class parts are filled.
	    if (instance instanceof AfterRead && !sub)
		((AfterRead) instance).hasBeenRead(this);

	    r.res=true;
	} else {
		r.res=false;
		pushTag();
		return instance;
	}
	return instance;
    }

    /**
     * Reads the base class part of instance as a nested Object with the base class description and
     * sub true, then expects </Baseclass>.
     */
    void readBaseclass(Object instance, TransportableDescription td)
    {
	if (td.lit_baseclass==null)
	{
	    currentTag.error("Found: <Baseclass: Object does not have a lit baseclass");
	    skipToClose("Baseclass");
	    return;
	}
	TransportableDescription baseclass_description=
	    TransportableDescription.findDescription(td.lit_baseclass);
	if (baseclass_description==null)
	{
	    currentTag.error("Found: <Baseclass: cant find baseclass transporter for:"+td.lit_baseclass);
	    skipToClose("Baseclass");
	    return;
	}
	Result res=new Result();
	getObject(res, baseclass_description, instance, true);
	if (nextTag(currentTag))
	    if (!currentTag.tag.equals("/Baseclass"))
	    {
		// After an error the stream may still be inside the part, so it is skipped to its close;
		// otherwise the unexpected tag is left for the caller.
		if (had_error) {
		    skipToClose("Baseclass");
		} else {
		    currentTag.error("Missing </Baseclass>");
		    pushTag();
		}

	    }    
    }

    /**
     * Accepts two forms: <Field name="x">value</Field>, and <x>value</x> where x is a field of td.
     * The field's FieldTransporter reads the value through this object's getters, and then the
     * matching close tag is expected.
     */
    void readField(Object instance, TransportableDescription td)
    {
	boolean named=true;
	String field=currentTag.params.get("name");
	if (field==null)
	{
	    FieldTransporter xtd = 
		td.findField(currentTag.tag);
	    if (xtd==null)
	    {
		currentTag.error("Missing name=... in <Field");
		skipToClose("Field");
		return;
	    }
	    field=currentTag.tag;
	    named=false;
	}
	    
	FieldTransporter ft=td.findField(field);
	if (ft==null)
	{
	    currentTag.error("Unknown field "+field);
	    skipToClose("Field");
	    return;
	}
	// Cleared so that had_error reflects only this field's read.
	had_error = false;
	ft.recv(this, instance);
	if (nextTag(currentTag) && !currentTag.tag.equals("/Field")){
	    if (named) {
		if (had_error) {
		    skipToClose("Field");
		} else {
		    currentTag.error("Missing </Field> after " + field);
		    pushTag();
		}
	    } else if (!currentTag.tag.equals("/" + field)) {
		if (had_error) {
		    skipToClose(field);
		} else {
		    currentTag.error("Missing </" + field + ">");
		    pushTag();
		}
	    }
	}
    }

    /**
     * Forgets all object ids, so ObjRef numbers resolve only within one readObject call.
     */
    public void reset()
    {
	instances=new Hashtable<Integer,Object>();
    }
    
    public Object readObject()
    {
	Object ret=getObject(new Result());
	reset();
	return ret;
    }

    public boolean arrayAvailable()
    {
	return true;
    }
}
