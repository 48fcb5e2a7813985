/*
 * Rewrites a piece of text through the interpreter's substitution table named by key. The source
 * text comes from the evaluated child parts or, when there are none, from a binding or the input.
 * Each pair of that table is then replaced into the text.
 */
package iit.utils.aiml.template;

import com.bellavia.lit.Transportable;

import iit.utils.aiml.AIMLInterpreter;
import iit.utils.aiml.MatchResult;
import iit.utils.aiml.StringList;

import java.util.Iterator;
import java.util.Map;

public class AIMLReplace extends CompositeTemplate implements Transportable {

    public String key;

    public AIMLReplace() {
    }

    public AIMLReplace(String k) {
        key = k;
    }

    public StringList eval(AIMLInterpreter interpreter, MatchResult.Binding[] bindings) {
        String s;
        // Without child parts, the first binding of group 0 is used, or interpreter.getInput(1, 0)
        // when that group holds no bindings.
        if (parts == null)
            if (bindings[0].size() == 0) // no sentence level binding?
                s = interpreter.getInput(1, 0).toString();
            else
                s = MatchResult.Binding.getValue(bindings, 0, 0).toString();
        else
            s = apply(interpreter, bindings).toString();

        // Every substitution is applied in table order, each rewriting every occurrence of its
        // pattern, as the input substitutions are.
        Iterator<Map.Entry<String, String>> iter = interpreter.getSubs(key).iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> sub = iter.next();
            // replaceAll treats each key as a regular expression and each value as a replacement
            // string, in which $ and \ are special.
            s = s.replaceAll(sub.getKey(), sub.getValue());
        }
        return new StringList(s);
    }

    protected String getArgs() {
        return key;
    }

}
