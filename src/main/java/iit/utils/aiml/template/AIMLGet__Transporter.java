/*
 * Describes AIMLGet with CompositeTemplate as its parent, one string transporter for name, and a
 * factory that builds an instance whose name stays null until the transporter sets it.
 */
package iit.utils.aiml.template;

public class AIMLGet__Transporter extends com.bellavia.lit.Transporter
{
	static private com.bellavia.lit.FieldTransporter fields[] = new com.bellavia.lit.FieldTransporter[] {
		new name_trans() // public property = name
	};
	
	public com.bellavia.lit.TransportableDescription getDescription() { return description; }
	static com.bellavia.lit.TransportableDescription description = new com.bellavia.lit.TransportableDescription(
		"iit.utils.aiml.template.AIMLGet", // class FQN
		"iit.utils.aiml.template.CompositeTemplate", // parent class FQN
		fields,
		-1746221125, // hash code
			"UNKNOWN", // jar name
		new Factory()
	);
	
	
static private class Factory implements com.bellavia.lit.Transportable.Factory {

	public Object create() {
		return new AIMLGet();
	}
}


static private class name_trans extends com.bellavia.lit.StringTransporter
	{
		 public name_trans() {
			super("name");
		 }
		 public String getValue(Object obj) { return ((AIMLGet) obj).name; }
		 /**
		  * Reads and writes the public name field of the AIMLGet passed as Object; any other
		  * object type fails the cast.
		  */
		 public void setValue(Object obj, String value) { ((AIMLGet) obj).name = value; }
	}

}
