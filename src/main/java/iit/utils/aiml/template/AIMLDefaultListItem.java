/*
 * Marker type: AIMLCondition.eval evaluates such a part without testing any predicate.
 */
package iit.utils.aiml.template;

import com.bellavia.lit.Transportable;

public class AIMLDefaultListItem extends AIMLListItem implements Transportable {
}
