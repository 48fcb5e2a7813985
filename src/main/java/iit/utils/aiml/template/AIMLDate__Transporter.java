/*
 * Describes AIMLDate with CompositeTemplate as its parent, one string transporter for format, and
 * a factory that builds it through the no-argument constructor, which leaves format null.
 */
package iit.utils.aiml.template;

public class AIMLDate__Transporter extends com.bellavia.lit.Transporter
{
	static private com.bellavia.lit.FieldTransporter fields[] = new com.bellavia.lit.FieldTransporter[] {
		new format_trans() // public property = format
	};
	
	public com.bellavia.lit.TransportableDescription getDescription() { return description; }
	static com.bellavia.lit.TransportableDescription description = new com.bellavia.lit.TransportableDescription(
		"iit.utils.aiml.template.AIMLDate", // class FQN
		"iit.utils.aiml.template.CompositeTemplate", // parent class FQN
		fields,
		-1169783499, // hash code
			"UNKNOWN", // jar name
		new Factory()
	);
	
	
static private class Factory implements com.bellavia.lit.Transportable.Factory {

	public Object create() {
		return new AIMLDate();
	}
}


static private class format_trans extends com.bellavia.lit.StringTransporter
	{
		 public format_trans() {
			super("format");
		 }
		 public String getValue(Object obj) { return ((AIMLDate) obj).format; }
		 /**
		  * Reads and writes the public format field of the AIMLDate passed as Object.
		  */
		 public void setValue(Object obj, String value) { ((AIMLDate) obj).format = value; }
	}

}
