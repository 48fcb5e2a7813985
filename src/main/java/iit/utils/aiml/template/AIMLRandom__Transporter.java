/*
 * Describes AIMLRandom with CompositeTemplate as its parent, no fields of its own, and a factory
 * that builds it through the implicit no-argument constructor.
 */
package iit.utils.aiml.template;

public class AIMLRandom__Transporter extends com.bellavia.lit.Transporter
{
	/**
	 * Empty because AIMLRandom declares no fields to transfer.
	 */
	static private com.bellavia.lit.FieldTransporter fields[] = new com.bellavia.lit.FieldTransporter[] {
	};
	
	public com.bellavia.lit.TransportableDescription getDescription() { return description; }
	static com.bellavia.lit.TransportableDescription description = new com.bellavia.lit.TransportableDescription(
		"iit.utils.aiml.template.AIMLRandom", // class FQN
		"iit.utils.aiml.template.CompositeTemplate", // parent class FQN
		fields,
		-842060498, // hash code
			"UNKNOWN", // jar name
		new Factory()
	);
	
	
static private class Factory implements com.bellavia.lit.Transportable.Factory {

	public Object create() {
		return new AIMLRandom();
	}
}

}
