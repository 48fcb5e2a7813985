package iit.utils.aiml.template;

import com.bellavia.lit.Transportable;

/**
 * The simplest kind of condition, where the <condition> node itself
 * takes the predicate name, and each list item only a value pattern.
 */
public class AIMLSinglePredicateCondition extends AIMLCondition implements Transportable {

    public String name;

    public AIMLSinglePredicateCondition() {
    }

    public AIMLSinglePredicateCondition(String name) {
        this.name = name;
    }

    /**
     * Every list item tests the same predicate, so the item itself is not consulted.
     */
    protected String getName(Template listItem) {
        return name;
    }

    /**
     * Each item must be an AIMLValueOnlyListItem. Any other kind throws ClassCastException.
     */
    protected String getPattern(Template listItem) {
        return ((AIMLValueOnlyListItem)listItem).pattern;
    }

    protected String getArgs() {
        return name;
    }

}
