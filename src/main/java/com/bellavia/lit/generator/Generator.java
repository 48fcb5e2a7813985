package com.bellavia.lit.generator;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.FieldDoc;
import com.sun.javadoc.Tag;
import com.sun.javadoc.Type;

import java.util.Hashtable;

/**

<b>Generator</b> is the base class for all lit generatators.  On generator class
is usually defined for each target language.  You can always write a new one.
The two main requirements are the constructor with no arguments and the
genClass method.

genclass will be called with a javadoc classdoc instance.  This class describes
the class as parsed by the javadoc api.

 */

public abstract class Generator {

    public static final String TRANSPORTABLE = "com.bellavia.lit.Transportable";

    /**
     * Maps each primitive, boxed and fully qualified name to one access-type name, e.g. "int",
     * "Integer" and "java.lang.Integer" all give "Int". Names not listed here are treated as
     * objects.
     */
    static String simple_types[][] = {
	{"byte","Byte"},   {"Byte","Byte"},   {"java.lang.Byte","Byte"}, 
	{"boolean","Boolean"},   {"Boolean","Boolean"},   {"java.lang.Boolean","Boolean"}, 
	{"char","Char"},   {"Character","Char"},   {"java.lang.Character","Char"}, 
	{"short","Short"}, {"Short","Short"}, {"java.lang.Short","Short"}, 
	{"int","Int"},     {"Integer","Int"}, {"java.lang.Integer","Int"},   
	{"long","Long"},   {"Long","Long"},   {"java.lang.Long","Long"},  
	{"float","Float"}, {"Float","Float"}, {"java.lang.Float","Float"}, 
	{"double","Double"},         {"Double","Double"}, 
	{"java.lang.Double","Double"}, 
	{"String","String"}, {"java.lang.String","String"}
    };

    /**
     * Static fields initialise in textual order, so simple_types must stay declared above this
     * line or initStypes would read null.
     */
    static Hashtable<String,String> stypes = initStypes();


    static Hashtable<String,String> initStypes() {
        int i;
        Hashtable<String,String> h = new Hashtable<String,String>();
        for (i=0; i<simple_types.length; i++) {
	    h.put(simple_types[i][0], simple_types[i][1]);
        }
        return h;
    }


    int classHash; // used to ensure that class is up to date
    String classId;

    public Generator() {
	this.classId = "UNKNOWN";
	this.classHash = 1;
    }


    void computeId(ClassDoc cls) {
	int i;
	FieldDoc fields[];
	Tag tags[];

	tags = cls.tags();
	for (i=0; i<tags.length; i++) {
	    // If several @lit-version tags are present, the last one wins.
	    if (tags[i].name().equalsIgnoreCase("@lit-version")) {
		this.classId = tags[i].text();
	    }
	}

	// The hash starts from the qualified name, and each non-local field then adds its name hash
	// and its type-string hash. Addition ignores field order. It may wrap on overflow. Renaming or
	// retyping a field changes the result.
	this.classHash = cls.qualifiedTypeName().hashCode();

	fields = cls.fields();
	for (i=0; i<fields.length; i++) {
	    FieldDoc f = fields[i];
	    boolean found = false;
	    Type ftype;
	    int j;

	    // Only a "local" tag for "*" or "c++" excludes a field. A @lit tag for any other language
	    // is reported and ignored.
	    for (j=0; !found && j<(tags = f.tags()).length; j++) {
		if (tags[j].name().equalsIgnoreCase("@lit")) {
		    String ts[] = splitTags(tags[j].text());
		    if (ts[0].equals("*") || ts[0].equalsIgnoreCase("c++")) {
			if (ts[1].equalsIgnoreCase("local"))
			    found = true;
		    } else {
			System.err.println("Ignoring tag: not c++ "+tags[j]);
		    }
		}
	    }
	    if (found) // it is local so we skip it
		continue;
	    this.classHash += f.name().hashCode();
	    ftype = f.type();
	    this.classHash += (""+ftype).hashCode();
	}
    }

    /**
     * Always returns three non-null strings, splitting at the first space or tab. For example,
     * "java local x y" gives {"java","local","x y"} and "java" gives {"java","",""}.
     */
    String[] splitTags(String txt) {
	int i;
	int j;
	String ts[];
	txt = txt.trim();
	ts = new String[3];
	ts[0] = ts[1] = ts[2] = "";
	i = txt.indexOf(' ');
	j = txt.indexOf('\t');
	// Use whichever separator comes first, or the only one present.
	if (i<0) i = j;
	if (i>=0) {
	    if (j>=0 && j<i)
		i=j;
	    ts[0] = txt.substring(0,i);
	    txt = txt.substring(i).trim();
	    i = txt.indexOf(' ');
	    j = txt.indexOf('\t');
	    ts[1] = txt;
	    if (i<0) i = j;
	    if (i>=0) {
		if (j>=0 && j<i)
		    i=j;
		ts[1] = txt.substring(0,i);
		ts[2] = txt.substring(i).trim();
	    }
	}
	return ts;
    }


    /**
     * A generator implements this method to define its valid
     * for it.  The passed array has twoe position.  The first
     * is the option name and the second is the passed value.
     * If this generator implements the option then true should
     * be returned.  Otherwise, false should be returned which
     * terminates lit.
     */

    public boolean validOption(String opt[]) {
	return false;
    }

    /**
     * How do you get a package decl into the appropriate form for this
     * language.
     */
    public String packagePath(ClassDoc cls) {
	// For example, package "com.bellavia.lit" gives "com/bellavia/lit".
	return cls.containingPackage().name().replace('.','/');
    }


    /**
     * Generate the appropriate output for the class supplied
     * @param cls the class as presented by the javadoc api.
     */
    public abstract void genClass(ClassDoc cls);



    /**
     * This will return the superclass that implements <b>Transportable</b>.
     * It will check the interfaces of each supper class till it finds one.
     * This is also language neutral.
     */
    public String litSuperClass(ClassDoc cls) {
	// Returns the quoted name of the nearest superclass whose interfaces reach Transportable, or
	// the text null. The result is pasted into generated source. The prev check stops a class that
	// reports itself as its own superclass.
	ClassDoc prev = cls;
	String ret = null;

	cls = cls.superclass();
	while (cls!=null && cls!=prev) {
	    Type ifaces[] = cls.interfaceTypes();
	    for (int i=0; i<ifaces.length; i++) {
		if (isInstance(ifaces[i], TRANSPORTABLE)) {
		    ret = "\""+cls.qualifiedName()+"\"";
		    break;
		}
	    }
	    if (ret!=null)
		break;
	    prev = cls;
	    cls = cls.superclass();
	}
	return ret==null?"null":ret;
    }


    /**
     * Does this class support this interface or an interface which
     * extends this interface.  Super classes and the interfaces they
     * implement are checked recursively.
     */
    public boolean isInstance(Type t, String iface) {
	ClassDoc cls;

	// Primitive types have no ClassDoc and give false. For an interface, the recursion walks its
	// superinterfaces.
	for (cls = t.asClassDoc(); cls != null; cls=cls.superclass()) {
	    if (cls.qualifiedTypeName().equals(iface))
		return true;
	    else {
		Type ifaces[] = cls.interfaceTypes();
		for (int i=0; ifaces!=null && i<ifaces.length; i++) {
		    if (isInstance(ifaces[i], iface))
			return true;
		}
	    }
	}
	return false;
    }



}
