/*
 * Template that yields a past input, picked by past and sentence, as a word list; getArgs writes
 * both values back in the "past,sentence" form the constructor parses.
 */
package iit.utils.aiml.template;

import com.bellavia.lit.Transportable;

import iit.utils.aiml.AIMLInterpreter;
import iit.utils.aiml.MatchResult;
import iit.utils.aiml.StringList;

public class AIMLInput extends CompositeTemplate implements Transportable {

	public AIMLInput() {
	}
	
	public AIMLInput(String args) 
	{
		if (args != null) {
			int i = args.indexOf(",");
			// Parses "past,sentence": "2,3" gives past 2 and sentence 3, while "2" sets only past.
			// A leading comma falls to the else branch, where parseInt throws.
			if (i > 0) {
				this.past = Integer.parseInt(args.substring(0, i));
				this.sentence = Integer.parseInt(args.substring(i+1));
			} else {
				this.past = Integer.parseInt(args);
			}
		}
	}
	
	public StringList eval(AIMLInterpreter bot, MatchResult.Binding binding[]) {
		return new StringList(bot.getInput(past, sentence - 1));
	}

	protected String getArgs() {
		return "" + past + "," + sentence;
	}

	public int past = 1;
	public int sentence = 1;
}
