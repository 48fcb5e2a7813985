/*
 * Assigns a predicate. Eval evaluates the child parts to one string, passes it with name to
 * interpreter.setValue, and wraps that call's return value as the tag's output.
 */
package iit.utils.aiml.template;

import com.bellavia.lit.Transportable;

import iit.utils.aiml.AIMLInterpreter;
import iit.utils.aiml.MatchResult;
import iit.utils.aiml.StringList;

/**
 * A tag which represents setting a predicate.
 */
public class AIMLSet extends CompositeTemplate implements Transportable {

    public String name;

    public AIMLSet() {
    }

    public AIMLSet(String name) {
        this.name = name;
    }

    public StringList eval(AIMLInterpreter interpreter, MatchResult.Binding[] bindings) {
        String s = apply(interpreter, bindings).toString();
        return new StringList(interpreter.setValue(name, s));
    }

    protected String getArgs() {
        return name;
    }

}
