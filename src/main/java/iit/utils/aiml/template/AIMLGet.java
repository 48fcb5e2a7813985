/*
 * Template that yields the interpreter's value for the predicate name, split into words and
 * punctuation by the StringList constructor.
 */
package iit.utils.aiml.template;

import com.bellavia.lit.Transportable;

import iit.utils.aiml.AIMLInterpreter;
import iit.utils.aiml.MatchResult;
import iit.utils.aiml.StringList;

public class AIMLGet extends CompositeTemplate implements Transportable {

	public AIMLGet() {
	}

	public AIMLGet(String name) {
		this.name = name;
	}
	
	public StringList eval(AIMLInterpreter bot, MatchResult.Binding binding[]) {
		return new StringList(bot.getValue(name));
	}

	protected String getArgs() {
		return name;
	}

	public String name;
}
