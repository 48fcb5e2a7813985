/*
 * Groups substitution tables by name, each an AIMLStore mapping a substring to its replacement,
 * and ends sentences using the characters in splitters.
 */
package iit.utils.aiml;

import com.bellavia.lit.Transportable;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

public class AIMLSubstitutions implements Transportable{
	
	@SuppressWarnings("unchecked")
	public Hashtable<String, AIMLStore> substitutions;
	public String splitters = "";
	
		
	/**
	 * Trims, then appends "." unless the last character is in splitters; null stays null.
	 */
	public String endSentence(String input){
		if (input != null){
			input = input.trim();
		}
		// Example: with splitters ".?!", " hi " becomes "hi." and "why?" is unchanged; an
		// all-blank input comes back trimmed with nothing added.
		if (input != null && input.length() > 0){
			if (splitters.indexOf(input.charAt(input.length() - 1)) < 0){
				input += ".";
			}
		}
		return input;
	}
	@SuppressWarnings("unchecked")
	public AIMLStore getTable(String subs){
		// Both the map and a missing table are created on demand, so values() and set() on an
		// unknown name add an empty table.
		if (substitutions == null){
			substitutions = new Hashtable<String, AIMLStore>();
		}
		AIMLStore table = substitutions.get(subs);
		if (table == null){
			substitutions.put(subs, table = new AIMLStore());
		}
		return table;
	}
	
	public void set(String substitution, String substr, String replacement){
		AIMLStore table = getTable(substitution);
		table.setValue(substr, replacement);
	}
	public Collection<Map.Entry<String, String>> values(String subs){
		return getTable(subs).values();
	}
}
