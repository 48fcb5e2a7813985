/*
 * Describes VoiceInputControlInit to the lit transport library. The TransportableDescription holds
 * the class name, one field transporter per public field, and a factory for new instances. Each
 * field transporter casts the instance and reads or writes one field by name, so a renamed field
 * or a changed type needs a matching change here.
 */
package iit.core.audio.input;

import com.bellavia.lit.BooleanTransporter;
import com.bellavia.lit.FieldTransporter;
import com.bellavia.lit.IntTransporter;
import com.bellavia.lit.ObjectTransporter;
import com.bellavia.lit.Transportable;
import com.bellavia.lit.TransportableDescription;
import com.bellavia.lit.Transporter;

import iit.core.audio.input.filter.LoopAGCInit;

public class VoiceInputControlInit__Transporter extends Transporter
{
    /**
     * This must stay above description: static initialisers run in source order, so description
     * would otherwise receive a null array.
     */
    private static FieldTransporter[] fields = {
	new capture_size_trans(),
	new buffer_size_trans(),
	new drain_trans(),
	new agc_trans()
    };

    static TransportableDescription description =
	new TransportableDescription(
	    "iit.core.audio.input.VoiceInputControlInit", null, fields, 1198870845, "UNKNOWN", new Factory());

    public TransportableDescription getDescription(){
	return description;
    }

    private static class Factory implements Transportable.Factory
    {
	public Object create()
	{
	    // New instances start with the class defaults: capture_size 160, buffer_size 16000, drain
	    // false and agc null.
	    return new VoiceInputControlInit();
	}
    }

    private static class capture_size_trans extends IntTransporter 
    {
	public capture_size_trans()
	{
	    super("capture_size");
	}

	public int getValue(Object instance)
	{
	    return ((VoiceInputControlInit)instance).capture_size;
	}

	public void setValue(Object instance, int i)
	{
	    ((VoiceInputControlInit)instance).capture_size = i;
	}
    }

    private static class buffer_size_trans extends IntTransporter 
    {
	public buffer_size_trans()
	{
	    super("buffer_size");
	}

	public int getValue(Object instance)
	{
	    return ((VoiceInputControlInit)instance).buffer_size;
	}

	public void setValue(Object instance, int i)
	{
	    ((VoiceInputControlInit)instance).buffer_size = i;
	}
    }

    private static class drain_trans extends BooleanTransporter 
    {
	public drain_trans()
	{
	    super("drain");
	}

	public boolean getValue(Object instance)
	{
	    return ((VoiceInputControlInit)instance).drain;
	}

	public void setValue(Object instance, boolean b)
	{
	    ((VoiceInputControlInit)instance).drain = b;
	}
    }

    private static class agc_trans extends ObjectTransporter 
    {
	public agc_trans()
	{
	    super("agc");
	}

	public Object getValue(Object instance)
	{
	    return ((VoiceInputControlInit)instance).agc;
	}

	public void setValue(Object instance, Object i)
	{
	    ((VoiceInputControlInit)instance).agc = (LoopAGCInit)i;
	}
    }

}
