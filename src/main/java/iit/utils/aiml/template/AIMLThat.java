package iit.utils.aiml.template;

import com.bellavia.lit.Transportable;

import iit.utils.aiml.AIMLInterpreter;
import iit.utils.aiml.MatchResult;
import iit.utils.aiml.StringList;

/**
 * A tag which represents some past utterance from the sim. The syntax
 * supported is <that index="x,y"/>, where x selects the past utterance
 * and y the sentence within it; both count from 1.
 */
public class AIMLThat extends CompositeTemplate implements Transportable {

    public int past;

    public int sentence;

    public AIMLThat() {
        past = 1;
        sentence = 1;
    }

    /**
     * "2,3" gives past 2 and sentence 3. A bad part in the comma form falls back to 1. A value
     * with no comma, or one starting with a comma like ",3", goes to the else branch, where a
     * non-number throws.
     */
    public AIMLThat(String s) {
        past = 1;
        sentence = 1;
        if (s != null) {
            int comma = s.indexOf(",");
            if (comma > 0) {
                try {
                    past = Integer.parseInt(s.substring(0, comma));
                } catch (NumberFormatException e) {
                    past = 1;
                }
                try {
                    sentence = Integer.parseInt(s.substring(comma + 1));
                } catch (NumberFormatException e) {
                    sentence = 1;
                }

            } else
                past = Integer.parseInt(s);
        }
    }

    /**
     * past counts like getOutput's level (1 is the latest reply); sentence becomes 0-based.
     */
    public StringList eval(AIMLInterpreter interpreter, MatchResult.Binding[] bindings) {
        return interpreter.getOutput(past,sentence-1);
    }

    /**
     * Always writes both parts, so the constructor can parse the result back into the same values.
     */
    protected String getArgs() {
        return past + "," + sentence;
    }

}
