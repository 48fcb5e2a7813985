/*
 * Leaf template holding literal text. Eval returns the stored list as is, ignoring the interpreter
 * and bindings. As a leaf it counts as one node and adds only itself when leaves are collected.
 */
package iit.utils.aiml.template;

import com.bellavia.lit.Transportable;

import iit.utils.aiml.AIMLCategory;
import iit.utils.aiml.AIMLInterpreter;
import iit.utils.aiml.MatchResult;
import iit.utils.aiml.StringList;

import java.util.Vector;

/**
 * An object for representing literal text in a template.
 * Responds simply by returning the text.
 */
public class AIMLText implements Template, Transportable {

    public StringList text;

    public AIMLText() {
    }

    public AIMLText(StringList text) {
        // Stores the result of AIMLCategory.lookup on a fresh copy of the argument, not the
        // argument itself.
        this.text = AIMLCategory.lookup(new StringList(text));
    }

    public StringList eval(AIMLInterpreter interpreter, MatchResult.Binding[] bindings) {
        return text;
    }

    protected String getArgs() {
        return text.toString();
    }

    public int collectLeaves(Vector<Template> leaves) {
        // Returns 1, the number of leaves this call added.
        leaves.add(this);
        return 1;
    }

    public int countNodes() {
        return 1;
    }

    public String toString() {
        return "AIMLText[" + text.toString() + "]";
    }
}
