package iit.data.debug;

import java.util.Hashtable;

import iit.utils.Debugger;

/**
 * A debug control: send() publishes its current state under its label, and update() is
 * called with the changed control when somebody alters it.
 */
public class BaseControl {

	private static final Debugger debugger = new Debugger("BaseControl", null);

	private static final Hashtable<String, BaseControl> controls = new Hashtable<String, BaseControl>();

	public String label;
	public String description;

	public BaseControl(String label, String description) {
		this.label = label;
		this.description = description;
	}

	public void send() {
		controls.put(label, this);
		debugger.printf("%s", this);
	}

	public void update(BaseControl control) {
	}

	public String toString() {
		return label;
	}
}
