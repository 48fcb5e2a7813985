package iit.utils.aiml.template;

import com.bellavia.lit.Transportable;

import iit.utils.aiml.AIMLInterpreter;
import iit.utils.aiml.MatchResult;
import iit.utils.aiml.StringList;

/**
 * A tag that evaluates its contents for their side effects, but doesn't
 * generate any output.
 */
public class AIMLThink extends CompositeTemplate implements Transportable {

    public AIMLThink() {
    }

    /**
     * Children are evaluated only for their side effects. Their output is dropped and EMPTYLIST is
     * returned.
     */
    public StringList eval(AIMLInterpreter interpreter, MatchResult.Binding[] bindings) {
        apply(interpreter, bindings);
        return StringList.EMPTYLIST;
    }
}
