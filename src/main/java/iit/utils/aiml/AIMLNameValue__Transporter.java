/*
 * Describes AIMLNameValue to the com.bellavia.lit transport classes: one field transporter per
 * public field reads and writes it by name, and the factory supplies a new AIMLNameValue through
 * the no-argument constructor.
 */
package iit.utils.aiml;

import com.bellavia.lit.BooleanTransporter;
import com.bellavia.lit.FieldTransporter;
import com.bellavia.lit.StringTransporter;
import com.bellavia.lit.Transportable;
import com.bellavia.lit.TransportableDescription;
import com.bellavia.lit.Transporter;

public class AIMLNameValue__Transporter
	extends
		Transporter
{
			/**
			 * The description below is built from this array, so it must be declared first: static
			 * fields are initialised in textual order, and a later declaration would still be null
			 * when the description is built.
			 */
			static private FieldTransporter[] fields = 
	{	
		new name_trans(),
		new value_trans(),
		new return_name_when_set_trans()
	};
	static TransportableDescription description= new TransportableDescription("iit.utils.aiml.AIMLNameValue",null,fields,1952815775,"UNKNOWN",new AIMLNameValue__Transporter.Factory());
	public TransportableDescription getDescription() { return description; }
	
	private static class Factory implements Transportable.Factory{
		public Object create(){return new AIMLNameValue();}
	}
	
	private static class name_trans extends StringTransporter{
		public name_trans(){super("name");}
		public String getValue(Object object){return ((AIMLNameValue)object).name;}
		/**
		 * Assigns the field directly, so unlike the two-argument constructor the string is not
		 * interned.
		 */
		public void setValue(Object object,String value){((AIMLNameValue)object).name = value;}
		}
			private static class value_trans extends StringTransporter{
		public value_trans(){super("value");}
		public String getValue(Object object){return ((AIMLNameValue)object).value;}
		public void setValue(Object object,String value){((AIMLNameValue)object).value = value;}
		}
			private static class return_name_when_set_trans extends BooleanTransporter{
		public return_name_when_set_trans(){super("return_name_when_set");}
		public boolean getValue(Object object){return ((AIMLNameValue)object).return_name_when_set;}
		public void setValue(Object object,boolean value){((AIMLNameValue)object).return_name_when_set = value;}
		}
		}
