/*
 * Describes AIMLBlockCondition with AIMLCondition as its parent. It supplies a factory that calls
 * the no-argument constructor and string transporters that read and write the public name and
 * pattern fields directly.
 */
package iit.utils.aiml.template;

public class AIMLBlockCondition__Transporter extends com.bellavia.lit.Transporter
{
	/**
	 * Holds one transporter per public field. The name each one passes to its super constructor
	 * matches the Java field it accesses.
	 */
	static private com.bellavia.lit.FieldTransporter fields[] = new com.bellavia.lit.FieldTransporter[] {
		new name_trans(), // public property = name
		new pattern_trans() // public property = pattern
	};
	
	public com.bellavia.lit.TransportableDescription getDescription() { return description; }
	static com.bellavia.lit.TransportableDescription description = new com.bellavia.lit.TransportableDescription(
		"iit.utils.aiml.template.AIMLBlockCondition", // class FQN
		"iit.utils.aiml.template.AIMLCondition", // parent class FQN
		fields,
		-2138368162, // hash code
			"UNKNOWN", // jar name
		new Factory()
	);
	
	
static private class Factory implements com.bellavia.lit.Transportable.Factory {

	public Object create() {
		return new AIMLBlockCondition();
	}
}


static private class name_trans extends com.bellavia.lit.StringTransporter
	{
		 public name_trans() {
			super("name");
		 }
		 public String getValue(Object obj) { return ((AIMLBlockCondition) obj).name; }
		 /**
		  * Writes the field with no checks, so a null value is stored as it is.
		  */
		 public void setValue(Object obj, String value) { ((AIMLBlockCondition) obj).name = value; }
	}


static private class pattern_trans extends com.bellavia.lit.StringTransporter
	{
		 public pattern_trans() {
			super("pattern");
		 }
		 public String getValue(Object obj) { return ((AIMLBlockCondition) obj).pattern; }
		 public void setValue(Object obj, String value) { ((AIMLBlockCondition) obj).pattern = value; }
	}

}
