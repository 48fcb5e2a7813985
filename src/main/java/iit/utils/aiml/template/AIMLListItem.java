/*
 * Adds nothing to CompositeTemplate; default and name-value list items extend it.
 */
package iit.utils.aiml.template;

import com.bellavia.lit.Transportable;

public class AIMLListItem extends CompositeTemplate implements Transportable {
}
