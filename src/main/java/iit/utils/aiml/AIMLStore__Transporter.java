/*
 * Describes AIMLStore to the transport classes as a single map field, table, read from and rebuilt
 * on the store.
 */
package iit.utils.aiml;

import com.bellavia.lit.FieldTransporter;
import com.bellavia.lit.MapTransporter;
import com.bellavia.lit.Transportable;
import com.bellavia.lit.TransportableDescription;
import com.bellavia.lit.Transporter;

import java.util.Hashtable;
import java.util.Map;

public class AIMLStore__Transporter
	extends
		Transporter
{
	
		static private FieldTransporter[] fields = 
	{	
		new table_trans()
	
	};
	static TransportableDescription description= new TransportableDescription("iit.utils.aiml.AIMLStore",null,fields,1015551922,"UNKNOWN",new AIMLStore__Transporter.Factory());
	public TransportableDescription getDescription() { return description; }
	
	private static class Factory implements Transportable.Factory{
		public Object create(){return new AIMLStore();}
	}
	
	private static class table_trans extends MapTransporter{
			public table_trans(){super("table");}
			/**
			 * Returns the live table itself, not a copy.
			 */
			public Map getValue(Object object){return ((AIMLStore)object).table;}
			/**
			 * Replaces the store's table with a new empty Hashtable and returns it, discarding any
			 * earlier entries.
			 */
			public Map newMap(Object object){((AIMLStore)object).table=new Hashtable();return ((AIMLStore)object).table;}
		}
		}
