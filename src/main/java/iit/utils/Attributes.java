/*
 * Resolves named configuration values by checking, in order, an environment variable, a given
 * Properties object, the Java system properties and an Attributes table, and falling back to a
 * default. The typed getters parse the found string and keep the default when it does not parse. A
 * static registry shared by all instances holds a description per name, the last value each lookup
 * resolved and any modified value. dumpAttributes prints that registry sorted by name as
 * "name=value" lines with "#" comment lines, and can add the other system properties.
 */
package iit.utils;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.TreeSet;

/**
 * This class reads and writes general attributes,
 * which are held as a hashtable,
 * with an additional lookup process through environment variables,
 * Java System Properties, etc.
 */

public class Attributes extends Hashtable<String,Object> {
	/**
	 * Registry entry for one name; ordering by name lets dumpAttributes sort entries through a
	 * TreeSet.
	 */
	public static class AttributeDescription implements Comparable<AttributeDescription>{
	    public String name = "";
	    public String description = "";
	    public String value = null;
	    public String modified_value = null;
		public int compareTo(AttributeDescription o) {
			return(name.compareTo(o.name));
		}
	}
	
	/**
	 * Records the resolved value in the name's description only when one is already registered and
	 * the value is non-null; it never creates one. Every lookup is also logged to stderr.
	 */
	private static String get(Attributes a,Properties p,String name,String df) {
		String ret = doget(a,p,name,df);
		if (name != null) {
			AttributeDescription ad = getDescription(name);
			if (ret!=null) {
				if (ad!=null)
					ad.value = ret;
			}
		}
		System.err.println("GET:"+name+"=="+ret+":"+getDescription(name));
		return(ret);
	}
	
	/**
	 * The first source that yields a non-null value wins. For example, "audio.rate" is first
	 * looked up as the environment variable "audio_rate", then as the property "audio.rate" in p
	 * and in the system properties, then in a. Only values from the table are trimmed.
	 */
	private static String doget(Attributes a,Properties p,String name,String df) {
		String ret = System.getenv(name.replace('.', '_'));
		if (ret == null) {
			if (p!=null)
				ret = p.getProperty(name);
			if (ret == null) {
				ret = System.getProperties().getProperty(name);
				if (ret == null) {
					if (a != null) {
						Object ao =  a.get(name);
						// Non-String table values, such as ones a subclass returns from mapValue,
						// are ignored, and the lookup falls through to the default.
						if (ao instanceof String) {
							ret = ((String)ao).trim();
						}
					}
					if (ret == null) {
						ret = df;
					}
				}
			}
		}
		return(ret);
	}

	/**
	 * These forms pass no table and no Properties, so only the environment and the system
	 * properties are consulted.
	 */
	public static int getIntConfig(String name,int df) {
		return(getIntConfig(null, null, name,df));
	}
	
	public static boolean getBoolConfig(String name,boolean df) {
		return(getBoolConfig(null, null, name,df));
	}
	
	public static double getDoubleConfig(String name,double df) {
		return(getDoubleConfig(null, null, name,df));
	}
	
	public static String getStringConfig(String name,String df) {
		return(getStringConfig(null, null, name,df));
	}
	
	/**
	 * The default goes in as its string form, so an unset name parses back to df. A value such as
	 * "abc" prints a message and df is returned unchanged.
	 */
	public static int getIntConfig(Attributes a,Properties p, String name, int df) {
		String s = get(a,p,name,""+df);
		if (s!=null) {
			try {
				df = Integer.parseInt(s);
			} catch (Exception e) {
				System.err.println("Invalid value of "+name+"="+s);
			}
		}
		return df;
	}
	
	/**
	 * Accepts true/yes/false/no in any case. Any other value prints the stack trace of an Error
	 * that is not thrown and keeps df.
	 */
	public static boolean getBoolConfig(Attributes a,Properties p,String name,boolean df) {
		String s = get(a,p,name,""+df);
		if (s!=null) {
			if (s.equalsIgnoreCase("true")||s.equalsIgnoreCase("yes")) df = true;
			else if (s.equalsIgnoreCase("false")||s.equalsIgnoreCase("no")) df = false;
			else (new Error("Invalid value of "+name+"="+s+" expected (true|yes|false|no")).printStackTrace();
		}
		return df;
	}
	
	public static String getStringConfig(Attributes a,Properties p,String name,String df) {
		return(get(a,p,name,df));
	}
	
	public static double getDoubleConfig(Attributes a,Properties p,String name,double df) {
		String s = get(a,p,name,""+df);
		if (s!=null) {
			try {
				df = Double.parseDouble(s);
			} catch (Exception e) {
				System.err.println("Invalid value of "+name+"="+s);
			}
		}
		return df;
	}

	/**
	 * Each entry is split at its first ':' if it has one, otherwise at its first '='; "a=b:c"
	 * gives key "a=b" and value "c". Entries with neither separator are skipped.
	 */
	public void set(String[] values) {
		if (values!=null) {
			for (String v:values) {
				int i;
				if ((i=v.indexOf(":"))!=-1||(i=v.indexOf("="))!=-1) {
					String key = v.substring(0,i).trim();
					String val = v.substring(i+1).trim();
					System.err.printf("ADDING %s -> %s\n",key,val);
					put(key,mapValue(key,val));
				}
			}
		}
	}

	/**
	 * Hook for subclasses to convert a value before it is stored; the default stores the string
	 * unchanged.
	 */
	public Object mapValue(String key,String val) {
		return(val);
	}

	public String getStringAttribute(String name,String df) {
		String s = getStringConfig(this, null, name, df);
		if (s != null) s = s.trim();
		if (s==null) s = df;
		return(s);
	}

	/**
	 * Instance getters search this table but pass no Properties.
	 */
	public int getIntAttribute(String name,int df) {
		return(getIntConfig(this,null,name,df));
	}
	
	public double getDoubleAttribute(String name,double df) {
		return(getDoubleConfig(this,null,name,df));
	}
	
	public boolean getBooleanAttribute(String name,boolean df) {
		return(getBoolConfig(this,null,name,df));
	}
	
	/**
	 * Keyed by attribute name and static, so it is shared by every Attributes instance.
	 */
	private static Hashtable<String,AttributeDescription> descriptions = new Hashtable<String,AttributeDescription>();

	/**
	 * A differing description for a name that already has a non-empty one prints a warning, and
	 * the new, trimmed text replaces the old.
	 */
	public static synchronized void addDescription(String name,String description) {
		AttributeDescription ad = descriptions.get(name);
		if (ad!=null) {
			if (ad.description.length()>0&&!ad.description.equals(description))
				System.err.printf("WARNING: Attribute %s described as \n%s\nand\n%s\n",name,description,ad.description);
			ad.description = description.trim();
		} else {
			ad = new AttributeDescription();
			ad.name = name;
			ad.description = description.trim();
			descriptions.put(name, ad);
		}
	}
	
	public static synchronized AttributeDescription getDescription(String name) {
		return(descriptions.get(name));
	}

	/**
	 * Creates an entry with an empty description when the name is unknown. In this code the
	 * modified value only decides which entries dumpAttributes prints when all is false.
	 */
	public static synchronized void modifyValue(String name,String newValue) {
		AttributeDescription ad = descriptions.get(name);
		if (ad!=null) {
			ad.modified_value = newValue;
		} else {
			ad = new AttributeDescription();
			ad.name = name;
			ad.modified_value = newValue;
			descriptions.put(name,ad);
		}
	}
	
	public static synchronized Collection<AttributeDescription> getAllDescriptions() {
		// This is the table's live values view, not a copy.
		return(descriptions.values());
	}

	public static void dumpAttributes(PrintWriter out,boolean all) {
		Collection<AttributeDescription> cd = getAllDescriptions();
		// Copying into a TreeSet orders the output by name.
		for (AttributeDescription ad : new TreeSet<AttributeDescription>(cd)) {
			if (!all && ad.modified_value == null)
				continue;
			String ds[] = ad.description.split("\n");
			// An empty description splits into a single empty string, so no comment lines are
			// printed for it.
			if (ds.length!=1||ds[0].trim().length()>0) {
				for (int i=0,is=ds.length;i<is;i++) {
					out.println("# "+ds[i]);
				}
			}
			// Prints the last looked-up value, or the system property when nothing was looked up;
			// this can print "null".
			String v = ad.value;
			if (v == null) {
				v = System.getProperty(ad.name);
			}
			out.printf("%s=%s\n",ad.name, v);
		}
		if (all) {
			out.printf("#\n# Other undocumented properties\n#\n");
			// Names that are registered or start with java., javax., os., http. or user. are
			// skipped.
			Enumeration<?> e = System.getProperties().propertyNames();
			while (e.hasMoreElements()) {
				String name = (String)e.nextElement();
				if (descriptions.get(name)!=null) continue;
				if (name.startsWith("java.")) continue;
				if (name.startsWith("javax.")) continue;
				if (name.startsWith("os.")) continue;
				if (name.startsWith("http.")) continue;
				if (name.startsWith("user.")) continue;
				out.printf("%s=%s\n",name,System.getProperty(name));
			}
		}
	}
}
