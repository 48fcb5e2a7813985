/*
 * Builds a pattern word list from mixed template content: strings and word lists are added as
 * text, templates are evaluated against the bot first, and an empty result falls back to the
 * single wildcard "*".
 */
package iit.utils.aiml;

import iit.utils.aiml.template.Template;

import java.util.Vector;

public class AIMLPattern extends StringList{
	
	public AIMLPattern(String single){
		super(single);
	}
	
	@SuppressWarnings("unchecked")
	public AIMLPattern(AIMLInterpreter bot, Vector<Object> templ){
		if (templ != null){
			for (Object o: templ){
				if (o instanceof StringList){
					addAll(o.toString());
				}else if (o instanceof String){
					addAll((String)o);
				}else if (o instanceof Template){
					StringList evaluated = ((Template)o).eval(bot, null);
					if (evaluated == null){
						System.err.println("empty: "+o);
					}else{
						addAll(evaluated);
					}
				}else{
					System.err.println("What? "+o.getClass().getName());
				}
			
			}
		}
		if (size() == 0) add("*");
	}

}
