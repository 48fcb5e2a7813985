package iit.utils.aiml.template;

import com.bellavia.lit.Transportable;

/**
 * An AIML composite template. This represents any AIML template
 * node in a response.
 */
public class AIMLTemplate extends CompositeTemplate implements Transportable {

    /**
     * Adds no behaviour to CompositeTemplate. It exists as its own transportable type.
     */
    public AIMLTemplate() {
    }

}
