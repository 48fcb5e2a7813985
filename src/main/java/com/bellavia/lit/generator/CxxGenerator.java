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
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class CxxGenerator extends Generator {
    class CxxTypes {
	public String base_type;
	public String return_type;
	public String type_name;
	public String vtype;
	public String ktype            = "String";
	public boolean ismap           = false;
	public boolean iscollection    = false;
	public boolean isarray         = false;
	public boolean isenum          = false;
	public boolean isobj	       = false;
	public String vector           = class_vector;
	public String map              = class_map;

	public String toString()
	{
	    return "vtype = " + vtype + "\n" +
		"ktype = "  + ktype  + "\n" +
		"base_type = " + base_type + "\n" +
		"type_name = " + type_name + "\n" +
		"return_type = " + return_type + "\n" +
		"ismap = " + ismap + "\n" +
		"iscollection = " + iscollection + "\n" +
		"isarray = " + isarray + "\n" +
		"isenum = " + isenum + "\n" +
		"isobj = "  + isobj + "\n" +
		"vector = " + vector + "\n" +
		"map = " + map + "\n";
	}
    }

    static class Syntax extends Exception {
	public Syntax(String s)
	{
	    super(s);
	}
    }

    static Hashtable<String,String> wrapped_types                = null;
    static final String[][] wtypes = {
	{"Byte",      "byte"},
	{"Character", "char"},
	{"Short",     "short"},
	{"Integer",   "int"},
	{"Long",      "long"},
	{"Float",     "float"},
	{"Double",    "double"}
    };

    Vector<String>   class_fields;
    StringBuffer header_include    = new StringBuffer();
    StringBuffer class_include     = new StringBuffer();
    StringBuffer constructor_include  = new StringBuffer();
    StringBuffer destructor_include  = new StringBuffer();
    StringBuffer code_include      = new StringBuffer();
    PrintWriter  out_cpp           = null;
    PrintWriter  out_h             = null;
    PrintWriter  out_t             = null;
    String class_vector            = "vector";
    String class_map               = "map";

    public String packagePath(ClassDoc cl)
    {
	return cl.containingPackage().name().replace('.','/');
    }

    public void genClass(ClassDoc cl)
    {
	header_include = new StringBuffer(); class_include = new StringBuffer(); code_include = new StringBuffer();
	constructor_include = new StringBuffer(); destructor_include = new StringBuffer();
	Type[] at  = cl.interfaceTypes();
	boolean found = false;
	for(int i = 0; i < at.length; i++){
	    if(isInstance(at[i], TRANSPORTABLE)){
		found = true;
		break;
	    }
	}
	if(found == false)
	    System.err.println("Skipping " + cl.name() + 
			       " because it does not implement Transportable");
	else {
	    if(isInstance(cl, "java.lang.Enum")){
		genEnum(cl);
	    } else {
		// Actually generate all the C++ code
		class_fields  = new Vector<String>();
		String c      = "";
		try {
		    computeId(cl);
		    File f         = cl.position().file();
		    File dir       = f.getParentFile();
		    c              = "" + cl.name();
		    out_cpp        = new PrintWriter(new FileWriter(new File(dir, c + ".cpp")));
		    out_h          = new PrintWriter(new FileWriter(new File(dir, c + ".h")));
		    out_t          = new PrintWriter(new FileWriter(new File(dir, c + "__Transporter.i")));
		    Tag[] tags     = cl.tags();
		    for(int j = 0; j < tags.length; j++){
			processClassTags(cl, tags[j]);
		    }
		    String comments = "/**\n *\n * This is automatically generated code.\n * DO NOT EDIT!!\n */\n\n"
			+ "#ifndef __INCLUDED_" + cl.name() + "__\n"
			+ "#define __INCLUDED_" + cl.name() + "__\n"
			+ "#include <lit/lit.h>\n"
			+ "#include <string>\n"
			+ "#include <map>\n"
			+ "#include <vector>\n"
			+ "\n"
			+ "using namespace std;\n"
			+ "using namespace lit;\n";
		    out_h.println(comments);

		    String superClass = litSuperClass(cl);
		    String ec;
		    if(superClass.equals("null")){
			superClass = "0";
			ec = "Transportable";
		    } else {
			String substr = superClass.substring(1, superClass.length() -1);
			String vv = substr.replaceAll("\\.", "/");
			ec = substr.replaceAll("\\.", "::");
			out_h.println("#include \"" + vv + ".h\"");
		    }

		    FieldDoc[] fld   = cl.fields();
		    for(int j = 0; j < fld.length; j++){
			// Add in any enums that need to be included for this class...
			processEnumIncludes(fld[j]);
		    }
		    out_cpp.println("/**\n *\n * This is automatically generated code.\n * DO NOT EDIT!!\n */\n\n");
		    out_cpp.println("#include \"" + cl.name() + ".h\"\n");
		    out_cpp.println(code_include);
		    out_h.println(header_include);
		    StringTokenizer st = new StringTokenizer(packagePath(cl), "/");
		    while(st.hasMoreTokens()){
			String s = st.nextToken();
			out_h.println("namespace " + s + " {");
			out_cpp.println("namespace " + s + " {");
		    }
		    out_cpp.println(cl.name() + 
				    "::Trans  " + 
				    cl.name() + 
				    "::Trans::sentinel;\n"+
				    "\n"+
				    "static Transportable *\n"+
				    "new_" + cl.name() + "()\n"+
				    "{\n"+
				    "    return new " + cl.name() + "();\n"+
				    "}\n"+
				    "\n"+
				    "TransportableDescription *\n"+
				    cl.name() + "::getDescription()\n"+
				    "{\n"+
				    "    return &Trans::description;\n"+
				    "}\n"
				    );
		    out_h.println("class " + cl.name() + ":public " + ec + " {\n  public:" + "\n");
		    out_h.println(class_include);
		    out_t.println("/**\n *\n * This is automatically generated code.\n * DO NOT EDIT!!\n */\n\n"
				  + "#ifndef __INCLUDED_" + cl.name() + "__Transporter__\n"
				  + "#define __INCLUDED_" + cl.name() + "__Transporter__\n"
				  + "#include <lit/Field_Transporters.h>\n"
				  + "\n"
				  + "class Trans :public Transporter {\n  public:\n"
				  + "     static TransportableDescription description;\n"
				  + "     static Trans                    sentinel;\n"
				  + "     virtual TransportableDescription *getDescription()\n"
				  + "     {\n"
				  + "         return &description;\n"
				  + "     }\n"
				  + "     Trans() {};\n"
				  + "     virtual ~Trans() {}\n");
		    for(int j = 0; j < fld.length; j++){
			processField(cl, fld[j]);
		    }
		    Iterator<String>    r  = class_fields.iterator();
		    while(r.hasNext()){
			String    pf = r.next();
			out_cpp.println("static " + 
					cl.name() + 
					"::Trans::" + 
					pf + 
					"_transporter                " +
					pf + 
					"_instance;");
		    }
		    out_cpp.println("static FieldTransporter *fields[] = {");
		    r = class_fields.iterator();
		    while(r.hasNext()){
			String pf = r.next();
			out_cpp.println("\t\t\t&" + pf + "_instance,");
		    }
		    out_cpp.println("\t\t\t0\n"+
				    "};\n");
		    out_cpp.println("TransportableDescription " + 
				    cl.name() + 
				    "::Trans::description(\n"+
				    "                                 \"" + 
				    cl.qualifiedName() + 
				    "\",\n"+
				    "                                 " +
				    superClass +
				    ",\n"+
				    "                                  fields,\n" +
				    "                                  0x" + 
				    Integer.toHexString(classHash)  + 
				    ",\n"+
				    "                                 \"" + 
				    classId + 
				    "\",\n"+
				    "                                  new_" +
				    cl.name() +
				    ");\n");
		    out_h.println("  virtual TransportableDescription *getDescription();\n" +
				  "  " + cl.name() + "() {\n" +
				  constructor_include + "\n" +
				  "  }\n" + 
				  "  virtual ~" + cl.name() + "() {\n" +
				  destructor_include + "\n" +
				  "  }\n" +
				  "#include \"" +
				  cl.name() + 
				  "__Transporter.i\"\n");
		    out_h.println("}; // class " + cl.name());
		    out_t.println("}; // class " + cl.name() + "::Trans");
		    StringTokenizer st1 = new StringTokenizer(packagePath(cl), "/");
		    while(st1.hasMoreTokens()){
			String s = st1.nextToken();
			out_h.println("} // namespace " + s);
			out_cpp.println("} // namespace " + s);
		    }
		    out_h.println("#endif");
		    out_t.println("#endif // __INCLUDED_" + cl.name() + "__Transporter__\n");
		    out_cpp.close();
		    out_h.close();
		    out_t.close();
		} catch(Exception e){
		    if(out_cpp != null){
			try {
			    out_cpp.close();
			} catch(Exception eee1){}
		    }
		    if(out_h  != null){
			try {
			    out_h.close();
			} catch(Exception ee1){}
		    }
		    if(out_t != null){
			try {
			    out_t.close();
			} catch(Exception ee1){}
		    }
		    if(e instanceof Syntax){
			System.err.println(""+e);
		    } else {
			e.printStackTrace();
		    }
		    File dir = cl.position().file().getParentFile();
		    new File(dir, c + ".cpp").delete(); new File(dir, c + ".h").delete(); new File(dir, c + "__Transporter.i").delete();
		    System.exit(1);
		}
	    } 
	}
    }

    void processEnumIncludes(FieldDoc field)
	throws Exception
    {
	Type vtype = field.type();
	ClassDoc cl = vtype.asClassDoc();
	if((cl != null) && isInstance(cl, "java.lang.Enum")) {
	    // Find the fully qualified type name, replace the '.' with
	    // '/' and we have the path of the include file
	    String filep = vtype.qualifiedTypeName();
	    String fullp = filep.replaceAll("\\.", "/");
	    out_h.println("#include \"" + fullp + ".h\"");
	}
    }

    public void genEnum(ClassDoc cl)
    {
	FieldDoc[] fld   = cl.enumConstants();
	String c         = "";
	try {
	    computeId(cl);
	    File f         = cl.position().file();
	    File dir       = f.getParentFile();
	    c              = "" + cl.name();
	    out_cpp        = new PrintWriter(new FileWriter(new File(dir, c + ".cpp")));
	    out_h          = new PrintWriter(new FileWriter(new File(dir, c + ".h")));
	    Tag[] tags     = cl.tags();
	    for(int j = 0; j < tags.length; j++){
		processClassTags(cl, tags[j]);
	    }
	    String comments = "/**\n *\n * This is automatically generated code.\n * DO NOT EDIT!!\n */\n\n"
		+ "#ifndef __INCLUDED_" + cl.name() + "__\n"
		+ "#define __INCLUDED_" + cl.name() + "__\n"
		+ "#include <lit/lit.h>\n"
		+ "using namespace std;\n"
		+ "using namespace lit;\n";
	    out_h.println(comments);
	    out_cpp.println("/**\n *\n * This is automatically generated code.\n * DO NOT EDIT!!\n */\n\n");
	    out_cpp.println("#include \"" + cl.name() + ".h\"\n");
	    out_cpp.println(code_include);
	    out_h.println(header_include);
	    StringTokenizer st = new StringTokenizer(packagePath(cl), "/");
	    while(st.hasMoreTokens()){
		String s = st.nextToken();
		out_h.println("namespace " + s + " {");
		out_cpp.println("namespace " + s + " {");
	    }
	    out_cpp.println("static const char *__names[] = {\n");
	    for(int j = 0; j < fld.length; j++){
		out_cpp.println("\t\"" + fld[j].name() + "\",");
	    }
	    out_cpp.println("\t0\n};\n");
	    out_cpp.println("const char **\n"+
			    cl.name() + "::getNames()\n" +
			    "{\n" +
			    "    return __names;\n" +
			    "}\n");
	    out_h.println("class " + cl.name() + " {\n  public:\n"+
			  "    static const char **getNames();\n"+
			  "    enum E {\n"
			  );
	    for(int j = 0; j < fld.length; j++){
		String comma  = (j < fld.length-1) ? "," : "";
		out_h.println("\t" + fld[j].name() + comma);
	    }
	    out_h.println("    };\n};\n");
	    StringTokenizer st1 = new StringTokenizer(packagePath(cl), "/");
	    while(st1.hasMoreTokens()){
		String s = st1.nextToken();
		out_h.println("} // namespace " + s);
		out_cpp.println("} // namespace " + s);
	    }
	    out_h.println("#endif");
	    out_cpp.close();
	    out_h.close();
	} catch(Exception e){
	    if(out_cpp != null){
		try {
		    out_cpp.close();
		} catch(Exception eee1){}
	    }
	    if(out_h  != null){
		try {
		    out_h.close();
		} catch(Exception ee1){}
	    }
	    if(e instanceof Syntax){
		System.err.println(""+e);
	    } else {
		e.printStackTrace();
	    }
	    File dir = cl.position().file().getParentFile();
	    new File(dir, c + ".cpp").delete(); new File(dir, c + ".h").delete();
	    System.exit(1);
	}
    }
    
    void processClassTags(ClassDoc doc, Tag tag)
    {
	String[] t = splitTags(tag.text());
	if(!t[0].equals("*") && !t[0].equalsIgnoreCase("c++")) return;
	if(t[1].equalsIgnoreCase("header_code")) {
	    header_include.append(t[2]);
	    header_include.append("\n");
	}
	if(t[1].equalsIgnoreCase("class_code")) {
	    class_include.append(t[2]);
	    class_include.append("\n");
	}
	if(t[1].equalsIgnoreCase("src_code")) {
	    code_include.append(t[2]);
	    code_include.append("\n");
	}
	if(t[1].equalsIgnoreCase("constructor_code")) {
	    constructor_include.append(t[2]);
	    constructor_include.append("\n");
	}
	if(t[1].equalsIgnoreCase("destructor_code")) {
	    destructor_include.append(t[2]);
	    destructor_include.append("\n");
	}
    }
	
    String cltype(Type t)
    {
	String sn = t.simpleTypeName();
	sn        = stypes.get(sn);
	if(sn == null) sn = "Object";
	return sn;
    }

    void dumpType(String s, Type t) 
    {
	AnnotationTypeDoc		aw = t.asAnnotationTypeDoc();
	ClassDoc			ob = t.asClassDoc();
	ParameterizedType		pt = t.asParameterizedType();
	TypeVariable			vt = t.asTypeVariable();
	WildcardType			wt = t.asWildcardType();
	String				dm = t.dimension();
	boolean				pr = t.isPrimitive();
	String				qn = t.qualifiedTypeName();
	String				sn = t.simpleTypeName();
	String				tn = t.typeName();
	System.err.println(s + ":" + t);
	if(aw != null){
	    System.err.println("\tan:"+aw);
	}
	if(ob != null){
	    System.err.println("\tcl:"+ob);
	}
	if(pt != null){
	    Type[] tt = pt.typeArguments();
	    System.err.println("\tpt:"+pt+":"+tt+":"+tt.length);
	    for(int i = 0; tt != null && i < tt.length; i++){
		System.err.println("\t\t" + tt[i]);
	    }
	}
	if(vt != null){
	    System.err.println("\tvt:"+vt);
	}
	if(wt != null){
	    System.err.println("\twt:"+wt);
	}
	if(dm != null){
	    System.err.println("\tdim:"+dm);
	}
	System.err.println("\tprim:"+pr);
	if(qn != null){
	    System.err.println("\tqn:"+qn);
	}
	if(sn != null){
	    System.err.println("\tsn:"+sn);
	}
	if(tn != null){
	    System.err.println("\ttn:"+tn);
	}
    }

    String isWrapped(String type)
    {
	if(wrapped_types == null){
	    wrapped_types = new Hashtable<String,String>();
	    for(int i = 0; i < wtypes.length; i++){
		wrapped_types.put(wtypes[i][0], wtypes[i][1]);
	    }
	}
	return wrapped_types.get(type);
    }

    CxxTypes computeCxxTypes(FieldDoc field)
	throws Exception
    {
	Type vtype       = field.type();
	CxxTypes   types = new CxxTypes();

	ClassDoc       cl = vtype.asClassDoc();
	types.isenum  = ((cl != null) && isInstance(cl, "java.lang.Enum"));
	types.ismap   = isInstance(field.type(), "java.util.Map");
	types.iscollection = isInstance(field.type(), "java.util.Collection");
	String dim = vtype.dimension();
	if(dim != null && !dim.equals("")) {
	    if(dim.equals("[]")) {
		types.isarray = true;
	    } else {
		throw new Syntax(field.position() + 
				 " Sorry only single dimension arrays supported");
	    }
	}
	if(types.ismap || types.iscollection){
	    ParameterizedType  pt  = vtype.asParameterizedType();
	    Type[]            tt   = null;
	    if(pt != null){
		tt = pt.typeArguments();
	    }
	    if((tt == null) || (tt.length == 0)){
		types.vtype = "Transportable";
	    } else if(types.ismap){
		types.vtype  = tt[1].simpleTypeName();
		String s    = tt[0].simpleTypeName();
		if(!s.equals("String")) {
		    throw new Syntax(field.position() + 
					" Sorry only Strings are allowed as the key to maps. Not " +
					tt[0].simpleTypeName());
		}
	    } else {
		types.vtype  = tt[0].simpleTypeName();
		String sss = isWrapped(types.vtype);
		if(sss != null){
		    types.vtype = sss;
		}
	    }
	    types.base_type = types.vtype;
	} else {
	    types.base_type = field.type().simpleTypeName();
	}
	String sss = stypes.get(types.base_type);
	if(sss == null){
	    types.isobj = true;
	}
	if(types.isenum) {
	    types.type_name   = "Enum";
	    types.base_type   = types.base_type;
	    types.return_type = "int";
	} else if (types.isobj) {
	    types.type_name   = "Object";
	    types.base_type   = "CPTR<" + types.base_type + "> ";
	    types.return_type = "RCT";
	} else {
	    types.type_name   = sss;
	    types.base_type   = types.base_type.toLowerCase();
	    types.return_type = types.base_type;
	}
	return types;
    }

    public void processField(ClassDoc cl, FieldDoc field)
	throws Exception
    {
	CxxTypes types = computeCxxTypes(field);
	Tag[] tags = field.tags();
	boolean local = false;
	for(int i = 0; i < tags.length; i++){
	    if(tags[i].name().equalsIgnoreCase("@lit")){
		String[] t = splitTags(tags[i].text());
		if(!(t[0].equals("*") || t[0].equalsIgnoreCase("c++"))) continue;
		if(t[1].equalsIgnoreCase("ignore")) return;
		if(t[1].equalsIgnoreCase("local")) local = true;
		if(t[1].equalsIgnoreCase("map_type")) types.map = t[2];
		if(t[1].equalsIgnoreCase("vector_type")) types.vector = t[2];
	    }
	}
	if(field.isStatic()){
	    local = true;
	}
	if(local == false){
	    class_fields.addElement(field.name());
	}
	if(types.isenum){
	    out_h.println("    " + types.base_type + "::E " + field.name() + ";");
	    if(local == false){
		out_t.println("\tENUM_TRANSPORTER(" + 
			      field.name() + ", \"" + 
			      field.name() + "\", " + cl.name() + ", " +
			      types.type_name + ", " + types.base_type + "::E, " +
			      types.base_type + ", " +
			      types.return_type + ");");
	    }
	} else if(types.isarray || types.iscollection) {
	    out_h.println("    " + 
			  types.vector   + 
			  "<" + types.base_type + "> " + 
			  field.name() + ";");
	    if(local == false){
		out_t.println("\tARRAY_FIELD_TRANSPORTER(" + 
			      field.name() + ", \"" + 
			      field.name() + "\", " + cl.name() + ", " +
			      types.type_name + ", " + types.base_type + ", " +
			      types.return_type + ");");
	    }
	} else if(types.ismap){
	    out_h.println("    " + 
			  types.map + "<string, " + 
			  types.base_type + "> " +
			  field.name() + ";");
	    if(local == false){
		out_t.println("\tMAP_FIELD_TRANSPORTER(" + 
			      field.name() + ", \"" + 
			      field.name() + "\", " + cl.name() + ", " +
			      "String, string, string, " + 
			      types.type_name + ", " + types.base_type + ", " +
			      types.return_type + ");");
	    }
	} else {
	    out_h.println("    " + (field.isStatic()?"static ":"") + types.base_type + " " + field.name() + ";");
	    if(field.isStatic()){
		out_cpp.print(types.base_type + " " + cl.name() + "::" + field.name());
		String cc = field.constantValueExpression();
		if(cc != null){
		    if(types.base_type.equals("string")){
			out_cpp.print("(" + cc + ")");
		    } else {
			out_cpp.print(" = " + cc);
		    }
		}
		out_cpp.println(";");
	    }
	    if(local == false){
		out_t.println("\tFIELD_TRANSPORTER(" + 
			      field.name() + ", \"" + 
			      field.name() + "\", " + cl.name() + ", " +
			      types.type_name + ", " + types.base_type + ", " +
			      types.return_type + ");");
	    }
	}
    }
}
