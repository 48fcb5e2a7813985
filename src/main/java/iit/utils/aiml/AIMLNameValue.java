/*
 * Holds one name and value pair, used as a Map.Entry and as a transportable record; equality and
 * hash use name and value only, never the return_name_when_set flag.
 */
package iit.utils.aiml;

import com.bellavia.lit.Transportable;

import java.util.Map;

public class AIMLNameValue implements Transportable, Map.Entry<String, String>{
	public String name;
	public String value;
	public boolean return_name_when_set = false;
	
	public AIMLNameValue(){
	}
	
	/**
	 * Both strings are interned here, but setValue and direct field writes store them as given.
	 */
	public AIMLNameValue(String name, String value){
		this.name = StringList.intern(name);
		this.value = StringList.intern(value);
	}
	
	public boolean equals(Object object){
		return (object instanceof AIMLNameValue) ? equals((AIMLNameValue)object) : false;
	}

	/**
	 * Two nulls are equal; a null and a non-null are not.
	 */
	private boolean equals(String a, String b){
		if (a == b) return true;
		if (a == null) return false;
		return a.equals(b);
	}

	public boolean equals(AIMLNameValue entry){
		return equals(this.name, entry.name) && equals(this.value, entry.value);
	}
	
	public int hashCode(){
		return ((name == null)? 0 : name.hashCode()) ^ ((value == null)? 0 : value.hashCode());
	}

	//	Map.Entry<String, String> methods:
	public String getKey(){
		return name;
	}

	public String getValue(){
		return value;
	}

	public String setValue(String newValue){
		String old = value;
		value = newValue;
		return old;
	}

}
