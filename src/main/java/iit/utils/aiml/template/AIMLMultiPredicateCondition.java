/*
 * Condition that tests each part against that part's own name and pattern. Each part that reaches
 * match must be an AIMLNameValueListItem; default items skip match in eval.
 */
package iit.utils.aiml.template;

import com.bellavia.lit.Transportable;

public class AIMLMultiPredicateCondition extends AIMLCondition implements Transportable 
{
	@Override
	protected String getName(Template tag) {
		AIMLNameValueListItem p = (AIMLNameValueListItem) tag;
		return p.name;
	}

	@Override
	protected String getPattern(Template tag) {
		AIMLNameValueListItem p = (AIMLNameValueListItem) tag;
		return p.pattern;
	}
}
