/*
 * Returns a capture from binding group 1, where AIMLStar reads group 0. Index counts from 1, so
 * the default index 1 reads position 0.
 */
package iit.utils.aiml.template;

import com.bellavia.lit.Transportable;

import iit.utils.aiml.AIMLInterpreter;
import iit.utils.aiml.MatchResult;
import iit.utils.aiml.StringList;

public class AIMLThatStar extends CompositeTemplate implements Transportable {

    public int index;

    public AIMLThatStar() {
        index = 1;
    }

    public AIMLThatStar(String s) {
        index = 1;
        // Null keeps index at 1, and non-numeric text throws NumberFormatException.
        if (s != null)
            this.index = Integer.parseInt(s);
    }

    public StringList eval(AIMLInterpreter interpreter, MatchResult.Binding[] bindings) {
        return MatchResult.Binding.getValue(bindings, 1, index - 1);
    }

    protected String getArgs() {
        return Integer.toString(index);
    }
}
