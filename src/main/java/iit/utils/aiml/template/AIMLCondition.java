/*
 * Evaluates the first part that is a default item or whose predicate matches, and otherwise
 * returns an empty list. Subclasses override getName and getPattern to choose what match tests.
 */
package iit.utils.aiml.template;

import com.bellavia.lit.Transportable;

import iit.utils.aiml.AIMLInterpreter;
import iit.utils.aiml.MatchResult;
import iit.utils.aiml.StringList;

public class AIMLCondition extends CompositeTemplate implements Transportable {

	protected String getName(Template template) {
		return "";
	}
	
	protected String getPattern(Template template) {
		return "*"; 
	}

	protected boolean match(AIMLInterpreter bot, Template template) {
		return bot.matches(getPattern(template), bot.getValue(getName(template)));
	}

	public StringList eval(AIMLInterpreter bot, MatchResult.Binding binding[]) {
		StringList rv = StringList.EMPTYLIST;
		for (Template template : this.parts) {
			// Part order settles ties: a default item placed before a matching part wins.
			if (template instanceof AIMLDefaultListItem || match(bot, template)) {
				rv = template.eval(bot, binding);
				break;
			}
		}
		return rv;
	}
}
