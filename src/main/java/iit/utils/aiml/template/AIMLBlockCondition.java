/*
 * Condition whose own name and pattern decide, in a single test, whether the whole block is
 * applied or an empty list is returned.
 */
package iit.utils.aiml.template;

import com.bellavia.lit.Transportable;

import iit.utils.aiml.AIMLInterpreter;
import iit.utils.aiml.MatchResult;
import iit.utils.aiml.StringList;

public class AIMLBlockCondition extends AIMLCondition implements Transportable {

	public AIMLBlockCondition() {
	}

	public AIMLBlockCondition(String name, String value) {
		this.name = name;
		this.pattern = value;
	}

	protected String getName(Template tag) {
		return name;
	}

	protected String getPattern(Template tag) {
		return pattern;
	}

	public StringList eval(AIMLInterpreter bot, MatchResult.Binding binding[]) {
		// Passes no part, because getName and getPattern here ignore their argument and return the
		// fields.
		return match(bot, null) 
		       ? apply(bot, binding)
		       : StringList.EMPTYLIST;
	}
	
	protected String getArgs() {
		return "" + name + "," + pattern;
	}

	public String name;
	public String pattern;
}
