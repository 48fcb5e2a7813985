/*
 * Expands $(key) references in a string with the values of system properties.
 */
package iit.utils;

public class Strings {
  public static String replace_vars(String s) {
    int i;

    // Simple case - no substitutions
    i = s.indexOf("$(");
    if (i < 0) {
      return s;
    }
    String before = s.substring(0, i);
    String after = s.substring(i + 2);
    int j = after.indexOf(")");
    if (j < 0) {
      System.err.println("Incomplete variable substitution in " + s);
      return s;
    }
    String key = after.substring(0, j);
    after = after.substring(j + 1);
    String sub = System.getProperty(key);

    if (sub == null) {
      System.err.println("Variable substitution: " + key + " Undefined");
      sub = "";
    }
    // The tail is expanded first and then the joined result again, so values that contain $( are
    // expanded too; with property a=x, "p$(a)q" becomes "pxq".
    return replace_vars(before + sub + replace_vars(after));
  }
}
