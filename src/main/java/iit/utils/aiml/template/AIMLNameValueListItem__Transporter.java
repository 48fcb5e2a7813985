/*
 * Describes AIMLNameValueListItem with AIMLListItem as its parent and a factory that builds it
 * with name and pattern null. Two string transporters then fill those public fields.
 */
package iit.utils.aiml.template;

public class AIMLNameValueListItem__Transporter extends com.bellavia.lit.Transporter
{
	/**
	 * Holds one transporter per public field. Each passes the field's own name to its super
	 * constructor.
	 */
	static private com.bellavia.lit.FieldTransporter fields[] = new com.bellavia.lit.FieldTransporter[] {
		new name_trans(), // public property = name
		new pattern_trans() // public property = pattern
	};
	
	public com.bellavia.lit.TransportableDescription getDescription() { return description; }
	static com.bellavia.lit.TransportableDescription description = new com.bellavia.lit.TransportableDescription(
		"iit.utils.aiml.template.AIMLNameValueListItem", // class FQN
		"iit.utils.aiml.template.AIMLListItem", // parent class FQN
		fields,
		-1381421519, // hash code
			"UNKNOWN", // jar name
		new Factory()
	);
	
	
static private class Factory implements com.bellavia.lit.Transportable.Factory {

	public Object create() {
		return new AIMLNameValueListItem();
	}
}


static private class name_trans extends com.bellavia.lit.StringTransporter
	{
		 public name_trans() {
			super("name");
		 }
		 public String getValue(Object obj) { return ((AIMLNameValueListItem) obj).name; }
		 public void setValue(Object obj, String value) { ((AIMLNameValueListItem) obj).name = value; }
	}


static private class pattern_trans extends com.bellavia.lit.StringTransporter
	{
		 public pattern_trans() {
			super("pattern");
		 }
		 public String getValue(Object obj) { return ((AIMLNameValueListItem) obj).pattern; }
		 /**
		  * Writes the field with no checks, so a null value is stored as it is.
		  */
		 public void setValue(Object obj, String value) { ((AIMLNameValueListItem) obj).pattern = value; }
	}

}
