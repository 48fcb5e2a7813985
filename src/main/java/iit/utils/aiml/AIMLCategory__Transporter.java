/*
 * Describes AIMLCategory to the Transportable serialization framework. Each nested
 * FieldTransporter names one field and reads or writes it on an AIMLCategory by cast, and the
 * description bundles the class name, these accessors and a Factory. When reading, the Factory
 * makes an empty category and the setters then fill its fields.
 */
package iit.utils.aiml;

import com.bellavia.lit.FieldTransporter;
import com.bellavia.lit.IntTransporter;
import com.bellavia.lit.ObjectTransporter;
import com.bellavia.lit.Transportable;
import com.bellavia.lit.TransportableDescription;
import com.bellavia.lit.Transporter;

import iit.utils.aiml.template.AIMLTemplate;

public class AIMLCategory__Transporter extends Transporter {

	/**
	 * Uses the no-argument constructor, which computes nothing, so all state must come from the
	 * stored fields.
	 */
	private static class Factory implements Transportable.Factory {
		public Object create() {
			return new AIMLCategory();
		}
	}

	/**
	 * rule_size is stored because the no-argument constructor used on reading never computes it.
	 */
	private static class rule_size_trans extends IntTransporter {
		public rule_size_trans() {
			super("rule_size");
		}
		public int getValue(Object o) {
			return ((AIMLCategory)o).rule_size;
		}
		public void setValue(Object o, int i) {
			((AIMLCategory)o).rule_size = i;
		}
	}

	private static class template_trans extends ObjectTransporter {
		public template_trans() {
			super("template");
		}
		public Object getValue(Object o) {
			return ((AIMLCategory)o).template;
		}
		public void setValue(Object o, Object ob) {
			((AIMLCategory)o).template = (AIMLTemplate)ob;
		}
	}

	private static class topic_trans extends ObjectTransporter {
		public topic_trans() {
			super("topic");
		}
		public Object getValue(Object o) {
			return ((AIMLCategory)o).topic;
		}
		public void setValue(Object o, Object b) {
			((AIMLCategory)o).topic = (StringList)b;
		}
	}

	private static class that_trans extends ObjectTransporter {
		public that_trans() {
			super("that");
		}
		public Object getValue(Object o) {
			return ((AIMLCategory)o).that;
		}
		public void setValue(Object o, Object b) {
			((AIMLCategory)o).that = (StringList)b;
		}
	}

	private static class pattern_trans extends ObjectTransporter {
		public pattern_trans() {
			super("pattern");
		}
		public Object getValue(Object o) {
			return ((AIMLCategory)o).pattern;
		}
		public void setValue(Object o, Object b) {
			((AIMLCategory)o).pattern = (StringList)b;
		}
	}

	/**
	 * Accessors handed to the description below, one per serialized field.
	 */
	private static FieldTransporter [] fields = {
		new pattern_trans(),
		new that_trans(),
		new topic_trans(),
		new template_trans(),
		new rule_size_trans()
	};

	static TransportableDescription description =
		new TransportableDescription(
			"iit.utils.aiml.AIMLCategory",
			null,
			fields,
			-2118643397,
			"UNKNOWN",
			new Factory());

	public TransportableDescription getDescription() { return description; }
}
