/*
 * Base for debug controls with a label and description; send reports toString through one shared
 * Debugger, so subclasses change the report by overriding toString.
 */
package iit.data.debug;

import iit.utils.Debugger;

/**
 * A debug control: send() reports its current state through the debug output, and update() is
 * called with the changed control when somebody alters it.
 */
public class BaseControl {

	private static final Debugger debugger = new Debugger("BaseControl", null);

	public String label;
	public String description;

	public BaseControl(String label, String description) {
		this.label = label;
		this.description = description;
	}

	public void send() {
		// Passed as an argument to "%s", so a % in a label is printed, not parsed.
		debugger.printf("%s", this);
	}

	public void update(BaseControl control) {
	}

	public String toString() {
		return label;
	}
}
