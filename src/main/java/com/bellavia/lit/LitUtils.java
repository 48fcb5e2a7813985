/*
 * Static helpers. They render a Transportable as XML text through XMLTransporterOut with null
 * fields included, expand $(name) references from a Properties table, and provide a command-line
 * entry point that prints the XML form of an empty instance of each named class.
 */
package com.bellavia.lit;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Properties;

public class LitUtils {

  public static
  String doToString (Transportable o) {
    // The XML is buffered in memory and turned into a String with the platform default charset.
    ByteArrayOutputStream baos = new ByteArrayOutputStream ();
    PrintStream out = new PrintStream (baos);
    XMLTransporterOut tout = new XMLTransporterOut (out);
    // With output_null on, null fields are written instead of being skipped.
    tout.output_null = true;
    tout.writeObject (o);
    out.flush ();
    return baos.toString ();
  }

  public static
  String toString (Transportable o) {
    // Prefixes the XML with a comment that holds the class name and the identity hash. That hash
    // is not necessarily equal to hashCode.
    return "<!-- " + o.getClass ().getName () + "@" +
        System.identityHashCode (o) + " -->" +
        doToString (o);
  }

  public static
  String replace_vars (Properties props, String s) {
    if (props == null) return s;
    int ix = s.indexOf ("$(");
    if (ix < 0) return s;
    String start = s.substring (0, ix);
    String tail = s.substring (ix + 2);
    ix = tail.indexOf (")");
    // An unclosed $( leaves the whole string unchanged, including any references before it.
    if (ix < 0) {
      System.err.println ("Incomplete variable substitution in " + s);
      return s;
    }
    String varname = tail.substring (0, ix);
    String rest = tail.substring (ix + 1);
    String value = props.getProperty (varname);
    if (value == null) {
      System.err.println ("Variable substitution: " + varname + " Undefined");
      value = "";
    }
    return replace_vars (props, start + value + replace_vars (props, rest));
  }

  public static
  void main (String argv[]) {
    // Each argument is a class name that is created with its no-argument constructor. A failure is
    // reported for that argument and the loop moves on.
    for (int i = 0; i < argv.length; i++) {
      try {
        Transportable x = (Transportable)Class.forName (argv[i]).newInstance ();
        System.out.println (doToString (x));
      }
      catch (Exception e) {
        System.err.println ("Creating:" + argv[i] + ":" + e);
      }
    }
  }
}
