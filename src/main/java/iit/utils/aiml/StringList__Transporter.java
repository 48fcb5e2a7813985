/*
 * Describes StringList to the Transporter base: its class name, no parent class, one field
 * transporter for the public strings array, and a factory that makes empty lists with the
 * no-argument constructor.
 */
package iit.utils.aiml;

public class StringList__Transporter extends com.bellavia.lit.Transporter
{
	static private com.bellavia.lit.FieldTransporter fields[] = new com.bellavia.lit.FieldTransporter[] {
		new strings_trans()
	};
	
	public com.bellavia.lit.TransportableDescription getDescription() { return description; }
	static com.bellavia.lit.TransportableDescription description = new com.bellavia.lit.TransportableDescription(
		"iit.utils.aiml.StringList", // class FQN
		null, // parent class FQN
		fields,
		-319159464, // hash code
			"UNKNOWN", // jar name
		new Factory()
	);
	
	
static private class Factory implements com.bellavia.lit.Transportable.Factory {

	public Object create() {
		return new StringList();
	}
}

static private class strings_trans extends com.bellavia.lit.StringArrayTransporter
	{
		 public strings_trans() {
			super("strings");
		 }
		 public String[] getValue(Object obj) { return ((StringList) obj).strings; }
		 public String[] newArray(Object obj, int size) { 
		 // Stores a fresh array of the given size in the object's strings field and returns that
		 // same array, so writes into it land in the list.
		 return (((StringList) obj).strings= new String[size]); }
	}

}
