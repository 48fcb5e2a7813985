/*
 * Evaluates the child parts to one string, feeds it back into interpreter.interpret as new input,
 * and returns that reply as the tag's output.
 */
package iit.utils.aiml.template;

import com.bellavia.lit.Transportable;

import iit.utils.aiml.AIMLInterpreter;
import iit.utils.aiml.MatchResult;
import iit.utils.aiml.StringList;

public class AIMLSRAI extends CompositeTemplate implements Transportable {

    public AIMLSRAI() {
    }

    public StringList eval(AIMLInterpreter interpreter, MatchResult.Binding[] bindings) {
        return new StringList(interpreter.interpret(apply(interpreter, bindings).toString()));
    }
}
