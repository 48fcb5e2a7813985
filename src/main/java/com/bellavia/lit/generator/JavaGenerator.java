package com.bellavia.lit.generator;

import com.sun.javadoc.AnnotationTypeDoc;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.FieldDoc;
import com.sun.javadoc.ParameterizedType;
import com.sun.javadoc.Tag;
import com.sun.javadoc.Type;
import com.sun.javadoc.TypeVariable;
import com.sun.javadoc.WildcardType;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

/**
<pre>

This class generates Java specific code.  This is good as a reference.
Also if you are defining an efficent java class that is to be transported both
sides would like hand written code.  This can be suppressed using
// @lit Local

Note the method <code>processClassTags</code> and <code>processField</code> are good
places to override to change the way the code is generated.

</pre>
*/

public class JavaGenerator extends Generator {

    PrintWriter out = null;
    Vector<String> class_fields;

    /**
     * Returns the package path of the supplied class with '.' replaced
     * by '/'.
     */
    public String packagePath(ClassDoc cls) {
	return cls.containingPackage().name().replace('.','/');
    }

    /**
     * This sets up the Print writer out with the file to
     * start the parsing.
     */
    public void genClass(ClassDoc cls) {
	boolean istrans = false;
	Type ifaces[];
	int i;
	FieldDoc fields[];
	Tag tags[];

	if (cls.isAbstract() || cls.isInterface()) {
	    System.err.println(
		"Skipping "+cls.name()+
		" because it is "+
		(cls.isInterface()?"an interface":"abstract")
	    );
	    return;
	}

	class_fields = new Vector<String>();

	ifaces = cls.interfaceTypes();
	for (i=0; i<ifaces.length; i++) {
	    if (isInstance(ifaces[i], TRANSPORTABLE)) {
		istrans = true;
		break;
	    }
	}

	if (isInstance(cls, "java.lang.Enum")) {
	    FieldDoc[] f = cls.enumConstants();
	    System.err.println("ENUM: "+cls.name());                                                                               
	    if (f!=null) {
	      for(i=0;i<f.length;i++) {
		System.err.println("EN:"+f[i]);                                                                                     
	      }
	    }
	    return;
	}


	if (!istrans) {
	    System.err.println(
		"Skipping "+cls.name()+
		" because it does not implement Transportable"
	    );
	    return;
	}

	String cname = "";
	File path = null;
        try {
	    computeId(cls);
	    path = cls.position().file().getParentFile();
	    cname = cls.name();
	    cname += "__Transporter.java";
	    out = new PrintWriter(
	             new FileWriter(
		        new File(path, cname)
	             )
                   );
	    out.println(
	    "/**\n *\n * This is automatically generated code.\n * DO NOT EDIT!!\n */"
	    );
	    out.println("package "+cls.containingPackage().name()+";\n");
	    out.println("import com.bellavia.lit.*;\nimport java.util.*;\n");
	    out.println(
	     "public class "+cls.name()+"__Transporter extends Transporter {"
	    );
                                                                                                                                               
	    tags = cls.tags();
	    for (i=0; i<tags.length; i++) {
		processClassTags(cls, tags[i]);
	    }
	    fields = cls.fields();
	    for (i=0; i<fields.length; i++) {
		processField(cls, fields[i]);
	    }
	    out.println(
	    "    static private FieldTransporter[] fields = {"
	    );
	    Enumeration en = class_fields.elements();
	    while (en.hasMoreElements()) {
		out.println(
		"                      new "+en.nextElement()+"_trans(),"
		);
	    }
	    out.println(
"    };\n"+
"\n"+
"    private static class Factory implements Transportable.Factory {\n"+
"         public Object create()\n"+
"             { return new "+cls.qualifiedName()+"(); }\n"+
"    }\n"+
"\n"+
"    static TransportableDescription description =\n"+
				    "                             new TransportableDescription(\n"+
"                                    \""+cls.qualifiedName()+"\",\n"+
"\t\t\t\t      "+litSuperClass(cls)+",\n"+
"                                     fields,\n"+
"                                     0x"+Integer.toHexString(classHash)+",\n"+
"                                     \""+classId+"\",\n"+
"                                     new Factory());\n"+
"    public TransportableDescription getDescription() {return description; }\n"+
"}\n");
	out.close();
	} catch (Exception e) {
	    if (out != null) try { out.close(); } catch (Exception e2) {}
	    if (e instanceof Syntax)
		System.err.println(""+e);
	    else 
		e.printStackTrace();
	    new File(path, cname).delete();
	    System.exit(1);
	}
    }


    void processClassTags(ClassDoc cls, Tag tag) {
    }


    /**
     * java only can stream basic types.  Therefore, there are
     * several simple types supported.
     */
    String cltype(Type t) {
	String typ = t.simpleTypeName();
	String ret = stypes.get(typ);
	if (ret == null)
	    return "Object";
	return ret;
    }

    void dumpType(String prefix, Type t) {
        AnnotationTypeDoc at = t.asAnnotationTypeDoc();
        ClassDoc ct = t.asClassDoc();
        ParameterizedType pt = t.asParameterizedType();
        TypeVariable tv = t.asTypeVariable();
        WildcardType wt = t.asWildcardType();
        String dim = t.dimension();
        boolean isPrim = t.isPrimitive();
        String qt = t.qualifiedTypeName();
        String st = t.simpleTypeName();
        String tn = t.typeName();
        System.err.println(prefix+":"+t);
        if (at != null) System.err.println("\tan:"+at);
        if (ct != null) System.err.println("\tcl:"+ct);
        if (pt != null) {
            Type pa[] = pt.typeArguments();
                System.err.println("\tpt:"+pt+":"+pa+":"+pa.length);
	  for (int i=0; pa!= null && i<pa.length; i++) {
	     System.err.println("\t\t"+pa[i]);
	  }
	}
        if (tv != null) System.err.println("\tvt:"+tv);
        if (wt != null) System.err.println("\twt:"+wt);
        if (dim != null) System.err.println("\tdim:"+dim);
        System.err.println("\tprim:"+isPrim);
        if (qt != null) System.err.println("\tqn:"+qt);
        if (st != null) System.err.println("\tsn:"+st);
        if (tn != null) System.err.println("\ttn:"+tn);
    }


    /**
     * The class that generated code creates for a collection or map field declared with one of
     * these interfaces. A field of any other type is created as declared.
     */
    static String implementations[][] = {
	{"java.util.Collection","java.util.ArrayList"}, {"java.util.List","java.util.ArrayList"},
	{"java.util.Set","java.util.HashSet"}, {"java.util.SortedSet","java.util.TreeSet"},
	{"java.util.Queue","java.util.LinkedList"}, {"java.util.Deque","java.util.LinkedList"},
	{"java.util.Map","java.util.HashMap"}, {"java.util.SortedMap","java.util.TreeMap"}
    };

    /**
     * The type to instantiate for a field, with the field's type arguments:
     * "java.util.List<java.lang.String>" gives "java.util.ArrayList<java.lang.String>".
     */
    String newType(Type t) {
	String q = t.qualifiedTypeName();
	for (int i=0; i<implementations.length; i++) {
	    if (implementations[i][0].equals(q))
		return implementations[i][1]+(""+t).substring(q.length());
	}
	return ""+t;
    }


    static class Syntax extends Exception {
	public Syntax(String m) { super(m); }
    }


    class JavaTypes {
        public String vtype;
        public String ktype;
        public String base_type;
        public String baseclass_type;
	public String type_name;
        public String full_type;
	public String return_type;
	public boolean ismap;
	public boolean iscollection;
	public boolean isarray;
	public boolean isobj;
	public boolean isenum;
	public String enum_sentinel;

	public JavaTypes() {
	    ktype = "String";
	    ismap = false;
	    iscollection = false;
	    isarray = false;
	    isobj = false;
	    isenum = false;
	    enum_sentinel = "null";
	}

	public String toString() {
	    return 
	    "\nvtype="+vtype+
	    "\nktype="+ktype+
	    "\nbase_type="+base_type+
	    "\nbaseclass_type="+baseclass_type+
	    "\ntype_name="+type_name+
	    "\nfull_type="+full_type+
	    "\nreturn_type="+return_type+
	    "\nismap="+ismap+
	    "\niscollection="+iscollection+
	    "\nisarray="+isarray+
	    "\nisobj="+isobj
	    ;
	}
    }


    /**
     * Return an instance of JavaTypes which defines the various
     * forms of a type.  This is needed since there is the access
     * type and the original type.  397 is an int but accessed
     * as an Int type.
     */
    JavaTypes computeJavaTypes(FieldDoc field) throws Exception {
        ParameterizedType pt;
        String s;
	int j;

	JavaTypes jt = new JavaTypes();
	Type t = field.type();
	ClassDoc ct = t.asClassDoc();
	if (ct != null &&
		isInstance(ct, "java.lang.Enum")) {
	    FieldDoc f[] = ct.enumConstants();
	    jt.isenum = true;
	    if (f.length == 0) {
		System.err.println(
		"Field: "+field.name()+
		" Cannot be transported as it is an Enum with no values."+
		" This is a limitation of LIT. It can only transport" +
		" specific enums"
		);
		System.exit(1);
	    }
	    jt.enum_sentinel = ""+t+".class.getEnumConstants()";
	}
	jt.full_type = ""+t;
	j = jt.full_type.indexOf("[");
	if (j>=0)
	    jt.full_type = jt.full_type.substring(0,j);

	jt.ismap = isInstance(field.type(), "java.util.Map");
	jt.iscollection =
	    isInstance(field.type(), "java.util.Collection");

	s = t.dimension();

	if (s != null && !s.equals("")) {
	    if (!s.equals("[]")) {
		throw new Syntax(
		    field.position()+
		    " Sorry only single dimension arrays supported"
		);
	    }
	    jt.isarray = true;
	}
	if (jt.ismap || jt.iscollection) {
	    Type[] pa;
	    pt = t.asParameterizedType();
	    if (pt != null)
		pa = pt.typeArguments();
	    else
		pa = null;
	    if (pa != null && pa.length != 0) {
		if (jt.ismap) {
		    jt.vtype = pa[1].simpleTypeName();
		    s = pa[0].simpleTypeName();
		    if (!s.equals("String")) {
			throw new Syntax(
			  field.position()+
			  " Sorry only Strings are allowed as the key to maps."+
			  " Not "+s
			);
		    }
		} else {
		    jt.vtype = pa[0].simpleTypeName();
		}
	    } else {
		jt.vtype = "Object";
	    }
	    jt.base_type = jt.vtype;
	} else {
            jt.base_type = field.type().simpleTypeName();
	    if (jt.isenum) {
		jt.vtype = "Enum";
	    }
	}
	s = stypes.get(jt.base_type);
	if (s == null) {
	    jt.isobj = true;
	}
	if (jt.isobj) {
	    jt.type_name = "Object";
	    jt.base_type = jt.base_type;
	    jt.return_type = "Object";
	} else {
	    jt.type_name = s;
	    //
	    // to handle byte type
	    //
	    if (!s.equals("String"))
		jt.base_type = jt.base_type.toLowerCase();
	    jt.return_type = jt.base_type;
	}
	if (jt.isarray) {
	    jt.baseclass_type = jt.type_name+"Array";
	} else if (jt.ismap) {
	    jt.baseclass_type = "Map";
	} else if (jt.iscollection) {
	    jt.baseclass_type = "Collection";
	} else {
	    jt.baseclass_type = jt.type_name;
	}
	return jt;
    }



    /**
     * A field is either of the form
     *   <pre>
     *     type name;
     *     type name[];
     *     Map name;
     *     Collection name;
     *   </pre>
     * The generated transporter accesses the field directly, so it
     * must be visible from the generated class.
     */
    public void processField(ClassDoc cls, FieldDoc field) throws Exception {
	int i;

	Tag[] tags = field.tags();

	for (i=0; i<tags.length; i++) {
	    if (tags[i].name().equalsIgnoreCase("@lit")) {
		String t[] = splitTags(tags[i].text());
		if (t[0].equals("*") || t[0].equalsIgnoreCase("java")) {
		    if (t[1].equalsIgnoreCase("local") ||
			t[1].equalsIgnoreCase("ignore")) {
			return;
		    }
		}
	    }
	}

	if (field.isStatic())
	    return;

	JavaTypes jt = computeJavaTypes(field);

	class_fields.addElement(field.name());
	String objActual = "";
	if (jt.isobj)
	    objActual = "\n\t\t\t("+field.type()+")";
	else if (jt.isenum)
	    objActual = "("+field.type()+")";

	String cls_name = cls.qualifiedName();


	if (jt.isarray) {
out.println("\tprivate static class "+field.name()+"_trans extends "+jt.baseclass_type+"Transporter {\n\t   public "+field.name()+"_trans() { super(\""+field.name()+"\"); }\n\t   public "+jt.return_type+"[] getValue(Object p) {\n\t       return (("+cls_name+")p)."+field.name()+";\n\t   }\n\t   public "+jt.return_type+"[] newArray(Object p, int len) {\n\t       (("+cls_name+")p)."+field.name()+" = new "+jt.full_type+"[len];\n\t       return (("+cls_name+")p)."+field.name()+";\n\t   }\n");
	} else if (jt.iscollection) {
out.println("\tprivate static class "+field.name()+"_trans extends "+jt.type_name+"CollectionTransporter {\n\t   public "+field.name()+"_trans() { super(\""+field.name()+"\"); }\n\t   public Collection getValue(Object p) {\n\t       return (("+cls_name+")p)."+field.name()+";\n\t   }\n\t   public Collection newCollection(Object p) {\n\t       (("+cls_name+")p)."+field.name()+" = new "+newType(field.type())+"();\n\t       return (("+cls_name+")p)."+field.name()+";\n\t   }\n");
	} else if (jt.ismap) {
out.println("\tprivate static class "+field.name()+"_trans extends "+jt.baseclass_type+"Transporter {\n\t   public "+field.name()+"_trans() { super(\""+field.name()+"\"); }\n\t   public Map getValue(Object p) {\n\t       return (("+cls_name+")p)."+field.name()+";\n\t   }\n\t   public Map newMap(Object p) {\n\t       (("+cls_name+")p)."+field.name()+" = new "+newType(field.type())+"();\n\t       return (("+cls_name+")p)."+field.name()+";\n\t   }\n");
	} else if (jt.isenum) {
out.println("\tprivate static class "+field.name()+"_trans extends EnumTransporter {\n\t   public "+field.name()+"_trans() { super(\""+field.name()+"\", "+jt.enum_sentinel+"); }\n\t   public Enum getValue(Object p) {\n\t       return (("+cls_name+")p)."+field.name()+";\n\t   }\n\t   public void setValue(Object p, Enum v) {\n\t       (("+cls_name+")p)."+field.name()+" = "+objActual+"v;\n\t   }\n");
	} else {
out.println("\tprivate static class "+field.name()+"_trans extends "+jt.baseclass_type+"Transporter {\n\t   public "+field.name()+"_trans() { super(\""+field.name()+"\"); }\n\t   public "+jt.return_type+" getValue(Object p) {\n\t       return (("+cls_name+")p)."+field.name()+";\n\t   }\n\t   public void setValue(Object p, "+jt.return_type+" v) {\n\t       (("+cls_name+")p)."+field.name()+" = "+objActual+"v;\n\t   }\n");
	}
	out.println("\t}\n");
    }


}
