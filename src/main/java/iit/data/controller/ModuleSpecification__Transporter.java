/*
 * Describes ModuleSpecification to the transport library. Each transported field has its own
 * accessor: strings through getter and setter, string arrays through getter and newArray, and
 * module_init_data as a plain Object. The accessors sit in one static table, which with a factory
 * forms the shared description that getDescription returns.
 */
package iit.data.controller;

import com.bellavia.lit.FieldTransporter;
import com.bellavia.lit.ObjectTransporter;
import com.bellavia.lit.StringArrayTransporter;
import com.bellavia.lit.StringTransporter;
import com.bellavia.lit.Transportable;
import com.bellavia.lit.TransportableDescription;
import com.bellavia.lit.Transporter;

/**
 * Transporter for transportable class iit.data.controller.ModuleSpecification
 */
public class ModuleSpecification__Transporter extends Transporter {
	

	static private class name_trans extends StringTransporter {
		public name_trans() {
			super("name");
		}

		public String getValue(Object obj) {
			return ((ModuleSpecification) obj).name;
		}

		public void setValue(Object obj, String value) {
			((ModuleSpecification) obj).name = value;
		}
	}

	static private class type_trans extends StringTransporter {
		public type_trans() {
			super("type");
		}

		public String getValue(Object obj) {
			return ((ModuleSpecification) obj).type;
		}

		public void setValue(Object obj, String value) {
			((ModuleSpecification) obj).type = value;
		}
	}

	static private class provides_trans extends StringArrayTransporter {
		public provides_trans() {
			super("provides");
		}

		public String[] getValue(Object obj) {
			return ((ModuleSpecification) obj).provides;
		}

		/**
		 * The array is replaced, not resized. A new array of len null slots is stored in provides
		 * and returned as the same object. A len of 0 leaves an empty, non-null array; requires
		 * and args below work the same way.
		 */
		public String[] newArray(Object obj, int len) {
			((ModuleSpecification) obj).provides = new String[len];
			return ((ModuleSpecification) obj).provides;
		}
	}

	static private class requires_trans extends StringArrayTransporter {
		public requires_trans() {
			super("requires");
		}

		public String[] getValue(Object obj) {
			return ((ModuleSpecification) obj).requires;
		}

		public String[] newArray(Object obj, int len) {
			((ModuleSpecification) obj).requires = new String[len];
			return ((ModuleSpecification) obj).requires;
		}
	}

	/**
	 * Because module_init_data is typed Object, it uses the generic object accessor. The value
	 * passes through unchanged, with no cast or conversion.
	 */
	static private class module_init_data_trans extends ObjectTransporter {
		public module_init_data_trans() {
			super("module_init_data");
		}

		public Object getValue(Object obj) {
			return ((ModuleSpecification) obj).module_init_data;
		}

		public void setValue(Object obj, Object value) {
			((ModuleSpecification) obj).module_init_data = value;
		}
	}

	static private class args_trans extends StringArrayTransporter {
		public args_trans() {
			super("args");
		}

		public String[] getValue(Object obj) {
			return ((ModuleSpecification) obj).args;
		}

		public String[] newArray(Object obj, int len) {
			((ModuleSpecification) obj).args = new String[len];
			return ((ModuleSpecification) obj).args;
		}
	}

	/**
	 * Six entries, in the order the fields are declared. The module field of ModuleSpecification
	 * has no entry, so an object built by the factory keeps null there.
	 */
	static private FieldTransporter[] fields = { 
			new name_trans(),  
			new type_trans(),  
			new provides_trans(),  
			new requires_trans(),  
			new module_init_data_trans(),  
			new args_trans(),  
	};

	static private class Factory implements Transportable.Factory {
		public Object create() {
			// Every field of the new ModuleSpecification starts null.
			return new ModuleSpecification();
		}
	}

	static TransportableDescription description = new TransportableDescription(
		"iit.data.controller.ModuleSpecification",
		null,
		fields,
		600428475,
		"UNKNOWN",
		new Factory());

	public TransportableDescription getDescription() {
		return description;
	}
}
