/*
 * Describes AIMLValueOnlyListItem to the com.bellavia.lit transport layer, naming AIMLListItem as
 * its parent type. The Factory creates empty instances, and pattern_trans reads and writes the
 * object's single string field "pattern" by casting the instance it is given.
 */
package iit.utils.aiml.template;

public class AIMLValueOnlyListItem__Transporter extends com.bellavia.lit.Transporter
{
    /**
     * Holds the per-field transporters for this type, and the description below refers to it. This
     * type has one entry, for "pattern".
     */
    static private com.bellavia.lit.FieldTransporter [] fields =  {
        new pattern_trans(),
     	};

	static com.bellavia.lit.TransportableDescription description = new com.bellavia.lit.
		TransportableDescription
		(
		"iit.utils.aiml.template.AIMLValueOnlyListItem",
		"iit.utils.aiml.template.AIMLListItem", fields,
1195668824, "UNKNOWN"
		, new Factory()
		);

	public com.bellavia.lit.TransportableDescription getDescription()
	{
		return description;
	}

	/**
	 * Creates a blank AIMLValueOnlyListItem that the transport layer can then fill field by field
	 * through the transporters above.
	 */
	private static class Factory implements com.bellavia.lit.Transportable.Factory
	{
		public Object create()
		{
			return new AIMLValueOnlyListItem();
		}
	}

	static private class pattern_trans extends com.bellavia.lit.StringTransporter
	{
		public pattern_trans()
		{
			super("pattern");
		}

		public String getValue(Object instance)
		{
			// The cast throws ClassCastException if the instance passed in is not an
			// AIMLValueOnlyListItem.
			return ((AIMLValueOnlyListItem) instance).pattern;
		}

		public void setValue(Object instance, String value)
		{
			((AIMLValueOnlyListItem) instance).pattern = value;
		}
	}
}
