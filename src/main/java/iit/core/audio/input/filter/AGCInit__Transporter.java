/*
 * Describes AGCInit to the lit transport library. The TransportableDescription holds the class
 * name, a factory, and seven field transporters, one per public field in declaration order. Each
 * transporter casts the instance to AGCInit and reads or writes its field. The int fields use
 * IntTransporter and squelch uses DoubleTransporter, so a field's Java type and its transporter
 * class must match.
 */
package iit.core.audio.input.filter;

import com.bellavia.lit.DoubleTransporter;
import com.bellavia.lit.FieldTransporter;
import com.bellavia.lit.IntTransporter;
import com.bellavia.lit.Transportable;
import com.bellavia.lit.TransportableDescription;
import com.bellavia.lit.Transporter;

public class AGCInit__Transporter extends Transporter
{
    /**
     * Declared before description because static initialisers run in source order; moved below it,
     * description would receive null.
     */
    private static FieldTransporter[] fields = {
	new target_trans(),
	new limit_trans(),
	new window_trans(),
	new squelch_trans(),
	new fade_trans(),
	new avg_trans(),
	new floor_trans()
    };

    static TransportableDescription description =
	new TransportableDescription(
	    "iit.core.audio.input.filter.AGCInit", null, fields, 1826439564, "UNKNOWN", new Factory());

    public TransportableDescription getDescription(){
	return description;
    }

    private static class Factory implements Transportable.Factory
    {
	public Object create()
	{
	    // New instances carry the AGCInit defaults: target 3000, limit 50, window 16000, squelch
	    // 0.5, fade 8000, avg 60 and floor 100.
	    return new AGCInit();
	}
    }

    /**
     * Uses the field name "target" as its key, and each transporter below likewise uses its own
     * field's name.
     */
    private static class target_trans extends IntTransporter 
    {
	public target_trans()
	{
	    super("target");
	}

	public int getValue(Object instance)
	{
	    return ((AGCInit)instance).target;
	}

	public void setValue(Object instance, int i)
	{
	    ((AGCInit)instance).target = i;
	}
    }

    private static class limit_trans extends IntTransporter 
    {
	public limit_trans()
	{
	    super("limit");
	}

	public int getValue(Object instance)
	{
	    return ((AGCInit)instance).limit;
	}

	public void setValue(Object instance, int i)
	{
	    ((AGCInit)instance).limit = i;
	}
    }

    private static class window_trans extends IntTransporter 
    {
	public window_trans()
	{
	    super("window");
	}

	public int getValue(Object instance)
	{
	    return ((AGCInit)instance).window;
	}

	public void setValue(Object instance, int i)
	{
	    ((AGCInit)instance).window = i;
	}
    }

    /**
     * squelch is the only double field, so only this transporter reads and writes a double.
     */
    private static class squelch_trans extends DoubleTransporter 
    {
	public squelch_trans()
	{
	    super("squelch");
	}

	public double getValue(Object instance)
	{
	    return ((AGCInit)instance).squelch;
	}

	public void setValue(Object instance, double v)
	{
	    ((AGCInit)instance).squelch = v;
	}
    }

    private static class fade_trans extends IntTransporter 
    {
	public fade_trans()
	{
	    super("fade");
	}

	public int getValue(Object instance)
	{
	    return ((AGCInit)instance).fade;
	}

	public void setValue(Object instance, int i)
	{
	    ((AGCInit)instance).fade = i;
	}
    }

    private static class avg_trans extends IntTransporter 
    {
	public avg_trans()
	{
	    super("avg");
	}

	public int getValue(Object instance)
	{
	    return ((AGCInit)instance).avg;
	}

	public void setValue(Object instance, int i)
	{
	    ((AGCInit)instance).avg = i;
	}
    }

    private static class floor_trans extends IntTransporter 
    {
	public floor_trans()
	{
	    super("floor");
	}

	public int getValue(Object instance)
	{
	    return ((AGCInit)instance).floor;
	}

	public void setValue(Object instance, int i)
	{
	    ((AGCInit)instance).floor = i;
	}
    }

}
