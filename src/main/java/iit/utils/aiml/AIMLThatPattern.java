/*
 * Same word-list construction as AIMLPattern, under a separate type.
 */
package iit.utils.aiml;

import java.util.Vector;

public class AIMLThatPattern extends AIMLPattern{
	public AIMLThatPattern(String single){
		super(single);
	}

	@SuppressWarnings("unchecked")
	public AIMLThatPattern(AIMLInterpreter bot, Vector<Object> templ){
		super(bot, templ);
	}
}
