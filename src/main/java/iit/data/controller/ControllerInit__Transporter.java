/*
 * Describes ControllerInit to the transport library field by field. One small accessor class per
 * field reads or writes that field on an object cast to ControllerInit. The accessors are gathered
 * in a static table, and that table and a factory go into one static description that
 * getDescription returns.
 */
package iit.data.controller;

import com.bellavia.lit.FieldTransporter;
import com.bellavia.lit.StringArrayTransporter;
import com.bellavia.lit.StringTransporter;
import com.bellavia.lit.Transportable;
import com.bellavia.lit.TransportableDescription;
import com.bellavia.lit.Transporter;

/**
 * Transporter for transportable class iit.data.controller.ControllerInit
 */
public class ControllerInit__Transporter extends Transporter {
	

	static private class output_trans extends StringTransporter {
		public output_trans() {
			super("output");
		}

		/**
		 * The cast throws ClassCastException for any object that is not a ControllerInit, here and
		 * in every other accessor.
		 */
		public String getValue(Object obj) {
			return ((ControllerInit) obj).output;
		}

		public void setValue(Object obj, String value) {
			((ControllerInit) obj).output = value;
		}
	}

	static private class system_services_trans extends StringTransporter {
		public system_services_trans() {
			super("system_services");
		}

		public String getValue(Object obj) {
			return ((ControllerInit) obj).system_services;
		}

		public void setValue(Object obj, String value) {
			((ControllerInit) obj).system_services = value;
		}
	}

	static private class properties_trans extends StringArrayTransporter {
		public properties_trans() {
			super("properties");
		}

		public String[] getValue(Object obj) {
			return ((ControllerInit) obj).properties;
		}

		/**
		 * Arrays have no setter. A new array of len null slots replaces properties, and that same
		 * array is returned, so writes into it land in the object. For example, len 2 gives
		 * properties a fresh two-slot array.
		 */
		public String[] newArray(Object obj, int len) {
			((ControllerInit) obj).properties = new String[len];
			return ((ControllerInit) obj).properties;
		}
	}

	static private FieldTransporter[] fields = { 
			new output_trans(),  
			new system_services_trans(),  
			new properties_trans(),  
	};

	/**
	 * Yields a ControllerInit whose three fields all start null.
	 */
	static private class Factory implements Transportable.Factory {
		public Object create() {
			return new ControllerInit();
		}
	}

	static TransportableDescription description = new TransportableDescription(
		"iit.data.controller.ControllerInit",
		null,
		fields,
		1000095751,
		"UNKNOWN",
		new Factory());

	public TransportableDescription getDescription() {
		return description;
	}
}
