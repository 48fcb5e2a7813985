/*
 * Describes AIMLInput with CompositeTemplate as its parent and int transporters for both fields.
 * Its factory builds the object through the no-argument constructor, which leaves past and
 * sentence at their default of 1.
 */
package iit.utils.aiml.template;

public class AIMLInput__Transporter extends com.bellavia.lit.Transporter
{
	/**
	 * Lists past before sentence. The description receives this array order, not the order in
	 * which the nested classes are declared.
	 */
	static private com.bellavia.lit.FieldTransporter fields[] = new com.bellavia.lit.FieldTransporter[] {
		new past_trans(), // public property = past
		new sentence_trans() // public property = sentence
	};
	
	public com.bellavia.lit.TransportableDescription getDescription() { return description; }
	static com.bellavia.lit.TransportableDescription description = new com.bellavia.lit.TransportableDescription(
		"iit.utils.aiml.template.AIMLInput", // class FQN
		"iit.utils.aiml.template.CompositeTemplate", // parent class FQN
		fields,
		1646936146, // hash code
			"UNKNOWN", // jar name
		new Factory()
	);
	
	
static private class Factory implements com.bellavia.lit.Transportable.Factory {

	public Object create() {
		return new AIMLInput();
	}
}


static private class sentence_trans extends com.bellavia.lit.IntTransporter
	{
		 public sentence_trans() {
			super("sentence");
		 }
		 public int getValue(Object obj) { return ((AIMLInput) obj).sentence; }
		 /**
		  * Writes the field directly, with none of the parsing the string constructor does.
		  */
		 public void setValue(Object obj, int value) { ((AIMLInput) obj).sentence = value; }
	}


static private class past_trans extends com.bellavia.lit.IntTransporter
	{
		 public past_trans() {
			super("past");
		 }
		 public int getValue(Object obj) { return ((AIMLInput) obj).past; }
		 public void setValue(Object obj, int value) { ((AIMLInput) obj).past = value; }
	}

}
