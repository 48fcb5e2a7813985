/*
 * Declares the node contract that templates share: evaluation against an interpreter and its match
 * bindings, leaf collection, and node counting.
 */
package iit.utils.aiml.template;

import iit.utils.aiml.AIMLInterpreter;
import iit.utils.aiml.StringList;

public interface Template extends com.bellavia.lit.Transportable {
	
	public StringList eval(AIMLInterpreter env, iit.utils.aiml.MatchResult.Binding[] bound);

	public int collectLeaves(java.util.Vector<Template> l);

	public int countNodes();
	}
