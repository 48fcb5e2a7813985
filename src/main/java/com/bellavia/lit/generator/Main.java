/*
 * Acts as a javadoc doclet entry point. javadoc first asks optionLength how many tokens each
 * option takes, then calls validOptions, which records the source root and instantiates generators
 * by class name into the shared generators list. start then runs every generator over every class
 * javadoc parsed.
 */
package com.bellavia.lit.generator;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.DocErrorReporter;
import com.sun.javadoc.LanguageVersion;
import com.sun.javadoc.RootDoc;

import java.util.Enumeration;
import java.util.Vector;

public class Main {


    public static String source_root = ".";
    public static Vector generators = new Vector();


    public static LanguageVersion languageVersion() {
       return LanguageVersion.JAVA_1_5;
    }
    /**
     * Each recognised option takes one value, so 2 counts the name plus its value; 0 tells javadoc
     * the option is unknown here.
     */
    public static int optionLength(String opt) {
      if (opt.equals("-generator"))
	  return 2;
      if (opt.startsWith("-gen-opt-"))
	  return 2;
      if (opt.equals("-source-root"))
	  return 2;
      return 0;
    }

    public static boolean validOptions(String opts[][],DocErrorReporter r) {
	Generator gen = null;
	String gen_name = null;
	for (int i=0; i<opts.length; i++) {
	    String s[] = opts[i];
	    for (int j=0; j<s.length; j++)
		System.err.print(s[j]+" ");
	    System.err.println("");

	    if (s[0].equals("-source-root")) {
		source_root = s[1];
	    } else if (s[0].equals("-generator")) {
		try {
		    // The named class needs a no-argument constructor and must extend Generator; otherwise
		    // the cast fails before it is added and validation stops.
		    Object g = Class.forName(s[1]).newInstance();
		    gen = (Generator)g;
		    gen_name = s[1];
		    generators.addElement(g);
		    System.err.println("Created:"+g);
		} catch (Exception e) {
		    System.err.println(
			"Unable to create Generator "+s[1]
		    );
		    return false;
		}
	    } else if (s[0].startsWith("-gen-opt-")) {
		if (gen == null) {
		    System.err.println(
			"-gen-opt- must follow their corresponding -generator"
		    );
		    return false;
		}
		if (!gen.validOption(s)) {
		    System.err.println(
			s[0]+
			" is not a valid option for Generator "+
			gen_name
		    );
		    System.err.println(
			"-gen-opt- must follow their corresponding -generator"
		    );
		    return false;
		}
	    }
	}
	return true;
    }

    public static boolean start(RootDoc root) {
	ClassDoc cls[] = root.classes();

	if (generators.size() == 0) {
	    System.err.println(
		"No generators specified. Use -generator"
	    );
	    System.exit(1);
	}

	for (int i=0; i<cls.length; i++) {
	    Enumeration en = generators.elements();
	    while (en.hasMoreElements()) {
		Generator g = (Generator)en.nextElement();
		// A failure is printed and the loop moves on to the next generator or class.
		try {
		    g.genClass(cls[i]);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	}
	return true;
    }

}
