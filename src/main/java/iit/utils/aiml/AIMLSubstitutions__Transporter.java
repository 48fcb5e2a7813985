/*
 * Describes AIMLSubstitutions to the transport classes with two fields: the substitutions map of
 * AIMLStore tables and the splitters string.
 */
package iit.utils.aiml;

import com.bellavia.lit.FieldTransporter;
import com.bellavia.lit.MapTransporter;
import com.bellavia.lit.StringTransporter;
import com.bellavia.lit.Transportable;
import com.bellavia.lit.TransportableDescription;
import com.bellavia.lit.Transporter;

import java.util.Hashtable;
import java.util.Map;

public class AIMLSubstitutions__Transporter
	extends
		Transporter
{
	
		/**
		 * The description is built from this array, so it has to be declared first: static fields
		 * are initialised in textual order.
		 */
		static private FieldTransporter[] fields = 
	{	
		new substitutions_trans(),
		new splitters_trans()
	
	};
	static TransportableDescription description= new TransportableDescription("iit.utils.aiml.AIMLSubstitutions",null,fields,-2068172219,"UNKNOWN",new AIMLSubstitutions__Transporter.Factory());
	public TransportableDescription getDescription() { return description; }
	
	private static class Factory implements Transportable.Factory{
		public Object create(){return new AIMLSubstitutions();}
	}
	
	private static class substitutions_trans extends MapTransporter{
			public substitutions_trans(){super("substitutions");}
			public Map getValue(Object object){return ((AIMLSubstitutions)object).substitutions;}
			/**
			 * Swaps in a new empty Hashtable and returns it, dropping any tables already held;
			 * getValue returns the live map, which is null until getTable or newMap first creates
			 * it.
			 */
			public Map newMap(Object object){((AIMLSubstitutions)object).substitutions=new Hashtable();return ((AIMLSubstitutions)object).substitutions;}
		}
				private static class splitters_trans extends StringTransporter{
		public splitters_trans(){super("splitters");}
		public String getValue(Object object){return ((AIMLSubstitutions)object).splitters;}
		public void setValue(Object object,String value){((AIMLSubstitutions)object).splitters = value;}
		}
		}
