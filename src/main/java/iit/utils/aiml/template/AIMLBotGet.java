/*
 * Template that yields the interpreter's bot value for name, split into words and punctuation by
 * the StringList constructor.
 */
package iit.utils.aiml.template;

import com.bellavia.lit.Transportable;

import iit.utils.aiml.AIMLInterpreter;
import iit.utils.aiml.MatchResult;
import iit.utils.aiml.StringList;

public class AIMLBotGet extends CompositeTemplate implements Transportable {

	public AIMLBotGet() {
	}

	public AIMLBotGet(String name) {
		this.name = name;
	}
	
	public StringList eval(AIMLInterpreter bot, MatchResult.Binding binding[]) {
		// The StringList constructor splits this value, so it must not be null.
		return new StringList(bot.getBotValue(name));
	}

	protected String getArgs() {
		return name;
	}

	public String name;
}
