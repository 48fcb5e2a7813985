/*
 * Describes CompositeTemplate to the com.bellavia.lit transport layer with no parent type, through
 * a Factory and one object-array transporter for "parts". When reading, newArray creates a
 * Template array of the requested size and stores it on the instance before returning it. The
 * transport layer can then fill the elements in place, so the field and the returned array are the
 * same object.
 */
package iit.utils.aiml.template;

public class CompositeTemplate__Transporter extends com.bellavia.lit.Transporter
{
    static private com.bellavia.lit.FieldTransporter [] fields =  {
        new parts_trans(),
     	};

	static com.bellavia.lit.TransportableDescription description = new com.bellavia.lit.
		TransportableDescription
		(
		"iit.utils.aiml.template.CompositeTemplate",
		null, fields,
471730551, "UNKNOWN"
		, new Factory()
		);

	public com.bellavia.lit.TransportableDescription getDescription()
	{
		return description;
	}

	private static class Factory implements com.bellavia.lit.Transportable.Factory
	{
		public Object create()
		{
			return new CompositeTemplate();
		}
	}

	/**
	 * Handles the "parts" field. getValue hands out the live array, which may be null when the
	 * template has no parts.
	 */
	static private class parts_trans extends com.bellavia.lit.ObjectArrayTransporter
	{
		public parts_trans()
		{
			super("parts");
		}

		public Object[] getValue(Object instance)
		{
			return ((CompositeTemplate) instance).parts;
		}

		/**
		 * Allocates Template[size] rather than Object[], so later stores of non-Template objects
		 * would throw ArrayStoreException. It also replaces any parts the instance already had.
		 */
		public Object[] newArray(Object instance, int size)
		{
			((CompositeTemplate) instance).parts = new Template[size];
			return ((CompositeTemplate) instance).parts;
		}
	}
}
