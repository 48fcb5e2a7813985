package iit.utils.aiml.template;

import com.bellavia.lit.Transportable;

/**
 * This class represents a list item in a condition construct that
 * carries only a value pattern.
 */
public class AIMLValueOnlyListItem extends AIMLListItem implements Transportable {

    /**
     * The value pattern tested against the predicate named by the enclosing
     * AIMLSinglePredicateCondition.
     */
    public String pattern;

    public AIMLValueOnlyListItem() {
    }

    public AIMLValueOnlyListItem(String pattern) {
        this.pattern = pattern;
    }

    protected String getArgs() {
        return pattern;
    }

}
