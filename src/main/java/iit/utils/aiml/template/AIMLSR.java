/*
 * Builds a reply by running a wildcard binding back through the interpreter. Index picks a binding
 * in group 0, counted from 1, and the interpreter's answer to that text is returned.
 */
package iit.utils.aiml.template;

import com.bellavia.lit.Transportable;

import iit.utils.aiml.AIMLInterpreter;
import iit.utils.aiml.MatchResult;
import iit.utils.aiml.StringList;

public class AIMLSR extends CompositeTemplate implements Transportable {

    public int index;

    public AIMLSR() {
        index = 1;
    }

    public AIMLSR(String s) {
        index = 1;
        // A null argument keeps the default of 1, and non-numeric text makes Integer.parseInt
        // throw NumberFormatException.
        if (s != null)
            index = Integer.parseInt(s);
    }

    public StringList eval(AIMLInterpreter interpreter, MatchResult.Binding[] bindings) {
        String s = MatchResult.Binding.getValue(bindings, 0, index - 1).toString();
        return new StringList(interpreter.interpret(s));
    }

    protected String getArgs() {
        return Integer.toString(index);
    }
}
