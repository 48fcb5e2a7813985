/*
 * Returns a wildcard capture unchanged. Index, counted from 1, selects a value from binding group
 * 0, so index 1 reads position 0.
 */
package iit.utils.aiml.template;

import com.bellavia.lit.Transportable;

import iit.utils.aiml.AIMLInterpreter;
import iit.utils.aiml.MatchResult;
import iit.utils.aiml.StringList;

/**
 * A tag which represents a wildcard match of the input pattern.
 */
public class AIMLStar extends CompositeTemplate implements Transportable {

    public int index;

    public AIMLStar() {
        index = 1;
    }

    public AIMLStar(String s) {
        index = 1;
        // A null attribute leaves index at 1, and non-numeric text makes Integer.parseInt throw.
        if (s != null)
            this.index = Integer.parseInt(s);
    }

    public StringList eval(AIMLInterpreter interpreter, MatchResult.Binding[] bindings) {
        return MatchResult.Binding.getValue(bindings, 0, index - 1);
    }

    protected String getArgs() {
        return Integer.toString(index);
    }

}
