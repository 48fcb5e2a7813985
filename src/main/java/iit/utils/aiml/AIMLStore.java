/*
 * Keeps named string values in a Hashtable of AIMLNameValue entries; setting a name creates its
 * entry once and later updates it in place.
 */
package iit.utils.aiml;

import com.bellavia.lit.Transportable;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

public class AIMLStore implements Transportable{
	@SuppressWarnings("unchecked")
	public Hashtable<String, AIMLNameValue> table = new Hashtable<String, AIMLNameValue>();
	
	public String getValue(String name){
		AIMLNameValue entry = (name == null)? null : table.get(name);
		if (entry == null && AIMLInterpreter.bot_debug){
			System.err.printf("predicate %s is unassigned\n", name);
		}
		// A null name or a missing entry yields StringList.EMPTY rather than null.
		return (entry == null)? StringList.EMPTY: entry.value;
	}
	
	public String setValue(String name, String value){
		if (name == null || value == null) return StringList.EMPTY;
		AIMLNameValue entry = table.get(name);
		if (AIMLInterpreter.bot_debug){
			System.err.println("setting "+name+" to '"+value+"'");
		}
		if (entry == null){
			table.put(name, entry = new AIMLNameValue(name, value));
		}else{
			entry.value = value;
		}
		// Returns the name instead of the value when the entry's flag is set, which only the
		// three-argument setValue does.
		return entry.return_name_when_set ? entry.name : entry.value;
	}
	
	/**
	 * On an existing entry only the flag changes and the value is kept; a new entry takes the
	 * given value.
	 */
	public String setValue(String name, String value, boolean rnws){
		if (name == null || value == null) return StringList.EMPTY;
		AIMLNameValue entry = table.get(name);
		if (entry == null){
			table.put(name, entry = new AIMLNameValue(name, value));
		}
		entry.return_name_when_set = rnws;
		return entry.return_name_when_set ? entry.name : entry.value;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public Collection<Map.Entry<String, String>> values(){
		return (Collection) table.values();
	}
}
