/*
 * List item carrying the predicate name and pattern that AIMLMultiPredicateCondition reads when it
 * tests this item.
 */
package iit.utils.aiml.template;

import com.bellavia.lit.Transportable;

public class AIMLNameValueListItem extends AIMLListItem implements Transportable {

	public AIMLNameValueListItem() {
	}

	public AIMLNameValueListItem(String name, String value) {
		this.name = name;
		this.pattern = value;
	}

	protected String getArgs() {
		return "" + name + "," + pattern;
	}

	public String name;
	public String pattern;
}
