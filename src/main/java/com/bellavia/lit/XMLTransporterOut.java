/*
 * Writes objects as indented XML in the form XMLTransporterIn reads. putObject writes <NULL/> for
 * null and an <ObjRef> for a positive id. Otherwise it writes an <Object> element with its type,
 * an optional <Baseclass> part and the fields, each sent by its FieldTransporter through the put*
 * methods. Numbers and enum names are followed by a space, so several values in one field form a
 * word list.
 */
package com.bellavia.lit;

import java.io.OutputStream;
import java.io.PrintWriter;

public class XMLTransporterOut extends TransporterOut {
    protected String current;

    public XMLTransporterOut(OutputStream out)
    {
	this.out=new PrintWriter(out);
    }

    protected void increase(){ ind++; }
    
    protected void decrease() { ind--;}

    /**
     * Current indentation depth, in units of indStr.
     */
    protected int ind=0;
    /**
     * ln counts written lines. last_ln is set to ln as each field starts, so ln==last_ln means
     * output is still on that field's opening line.
     */
    protected int ln=0;
    protected int last_ln=0;
    public String indStr="  ";
    
    public void reset()
    {
	instances=getInstanceMapper();
    }
    
    protected PrintWriter out;
    
    void indent()
    {
	for (int i=0; i<ind; i++)
	    out.print(indStr);
    }
    
    void lnIndent()
    {
	out.println("");
	for (int i=0; i<ind; i++)
	    out.print(indStr);
    }

    public void fieldStart()
    {

    }

    public void fieldEnd()
    {

    }

    public void putByte(byte x)
    {
	out.print(XMLSupport.output(x));
    }

    public void putChar(char c)
    {
	out.print(XMLSupport.output(c));
    }
            
    /**
     * Written as the short 1 or 0, which getBoolean reads back as nonzero or zero.
     */
    public void putBoolean(boolean x)
    {
	putShort((short)(x ? 1 : 0));
    }
    
    public void putEnum(Enum x)
    {
	if (x!=null) {
	    out.print(x.name());
	    out.print(" ");
	}
    }

    public void putShort(short x)
    {
	out.print(x);
	out.print(" ");
    }

    public void putInt(int x)
    {
	out.print(x);
	out.print(" ");
    }
    
    public void putLong(long x)
    {
	out.print(x);
	out.print(" ");
    }

    public void putFloat(float x)
    {
	out.print(x);
	out.print(" ");
    }

    public void putDouble(double x)
    {
	out.print(x);
	out.print(" ");
    }

    public void putString(String str)
    {
	if (ln!=last_ln)
	{
	    indent();
	}
	if (str==null)
	    out.print("<String><NULL/></String>");
	else
	{
	    out.print("<String>");
	    out.print(XMLSupport.output(str));
	    out.print("</String>");
	}
    }

    public void writeObject(Object o)
    {
	putObject(o);
	reset();
    }


    public void putObject(Object o, TransportableDescription desc, String name,
			  int id, boolean is_sub)
    {
	if (o==null)
	{
	    if (ln==last_ln)
		lnIndent();
	    else
		indent();
	    out.println("<NULL/>");
	    ln++;
	    return;
	}
	// A positive id marks an object already written and is emitted as a reference. Otherwise the
	// id is negated, so -7 writes id="7".
	if (id>0)
	{
	    if (ln==last_ln)
		lnIndent();
	    else
		indent();
	    out.println("<ObjRef>"+id+"</ObjRef>");
	    ln++;
	    return;
	}
	if (o instanceof BeforeWrite)
	    ((BeforeWrite)o).aboutToBeWritten(this);
	id=-id; //reverse
	
 	lnIndent(); // start the object on a fresh line
	out.print("<Object type=\""+desc.name+"\"");
	if (!is_sub)
	    out.print(" id=\""+id+"\"");
	out.println(">");
	    
	if (desc.lit_baseclass!=null)
	{
 	    TransportableDescription tr=
		TransportableDescription.findDescription(desc.lit_baseclass);
	    if (tr==null)
		System.err.println("Can't find transported for baseclass of "+desc.name+": "+desc.lit_baseclass);
	    else
	    {
		increase();
		indent();
		out.print("<Baseclass>");
		increase();
		// The base class part is written for the same object with a negative id, so it is not
		// taken as a reference: id 7 passes -8, and is_sub keeps the id attribute off.
		putObject(o, tr, tr.name, -(id+1), true);
		decrease();
		indent();
		out.println("</Baseclass>");
		decrease();
		ln++;
	    }
	}

	increase();
	current_id=id;
	for (int i=0; i<desc.fields.length; i++)
	{
	    FieldTransporter ft=desc.fields[i];
	    current=ft.name;
	    // Unless output_default is set, fields that hold their default value are left out.
	    if (!output_default && ft.isDefault(o, desc.sentinel))
		continue;
	    last_ln=ln;
	    current_field=ft.name;
	    ft.send(this, o);
	    current_field="BAD";
	    ln++;
	    out.flush();
	}
	current_id=-1;
	decrease();

   	indent();
	out.print("</Object>");
	if (!is_sub)
	    out.print(" <!-- "+id+" -->");
	out.println("");
	out.flush();
	ln++;
    }

    public void flush()
    {
	out.flush();
    }

    public void close()
    {
	out.close();
    }

    public void startArray(int count)  { }

    public void startElement()
    {
	indent();
	out.print("<Field name=\""+current_field+"\">");
	increase();
    }

    public void endElement()
    {
	decrease();
	if (ln!=last_ln)
	    indent();
	out.print("</Field>");
	// Adds a trailing comment naming the object id and field when output has run more than five
	// lines since the field began, e.g. ln 20 with last_ln 14.
	if (ln>last_ln+5)
	{
	    out.print("<!-- "+current_id+"."+current_field+" -->");
	}
	out.println("");
    }
    
    public void endArray() { }    
}
