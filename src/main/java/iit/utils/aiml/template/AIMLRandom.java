/*
 * Evaluates one part, at the index bot.getRandom returns for parts.length, and returns that part's
 * result.
 */
package iit.utils.aiml.template;

import com.bellavia.lit.Transportable;

import iit.utils.aiml.AIMLInterpreter;
import iit.utils.aiml.MatchResult;
import iit.utils.aiml.StringList;

public class AIMLRandom extends CompositeTemplate implements Transportable {

	public StringList eval(AIMLInterpreter bot, MatchResult.Binding binding[]) {
		return parts[bot.getRandom(parts.length)].eval(bot, binding);
	}
}
