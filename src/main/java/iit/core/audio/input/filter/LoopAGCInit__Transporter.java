/*
 * Maps each transportable field of LoopAGCInit to a named accessor. Each nested class casts the
 * target object to LoopAGCInit and gets or sets one field; the four are gathered in fields and
 * registered, with a factory for blank instances, in one static description that getDescription
 * returns.
 */
package iit.core.audio.input.filter;

import com.bellavia.lit.DoubleTransporter;
import com.bellavia.lit.FieldTransporter;
import com.bellavia.lit.IntTransporter;
import com.bellavia.lit.ObjectTransporter;
import com.bellavia.lit.Transportable;
import com.bellavia.lit.TransportableDescription;
import com.bellavia.lit.Transporter;

public class  LoopAGCInit__Transporter extends Transporter
{
  private static class agc_trans extends ObjectTransporter
  {
    public agc_trans ()
    {
      super("agc");
    }
    public Object getValue(Object obj)
    {
      return ((LoopAGCInit)obj).agc;
    }
    /**
     * Throws ClassCastException unless value is an AGCInit.
     */
    public void setValue(Object obj, Object value)
    {
      ((LoopAGCInit)obj).agc = (AGCInit)value;
    }
  }
  private static class off_squelch_trans extends DoubleTransporter
  {
    public off_squelch_trans ()
    {
      super("off_squelch");
    }
    public double getValue(Object obj)
    {
      return ((LoopAGCInit)obj).off_squelch;
    }
    public void setValue(Object obj, double value)
    {
      ((LoopAGCInit)obj).off_squelch = value;
    }
  }
  private static class silence_trans extends IntTransporter
  {
    public silence_trans ()
    {
      super("silence");
    }
    public int getValue(Object obj)
    {
      return ((LoopAGCInit)obj).silence;
    }
    public void setValue(Object obj, int value)
    {
      ((LoopAGCInit)obj).silence = value;
    }
  }
  private static class leadin_trans extends IntTransporter
  {
    public leadin_trans ()
    {
      super("leadin");
    }
    public int getValue(Object obj)
    {
      return ((LoopAGCInit)obj).leadin;
    }
    public void setValue(Object obj, int value)
    {
      ((LoopAGCInit)obj).leadin = value;
    }
  }
  /**
   * Covers all four fields of LoopAGCInit; a new field there needs its own accessor added here.
   */
  private static FieldTransporter fields[] =
    { new agc_trans ()
    , new off_squelch_trans ()
    , new silence_trans ()
    , new leadin_trans ()
    };
  static TransportableDescription description =
    new TransportableDescription
      ("iit.core.audio.input.filter.LoopAGCInit"
      ,null
      ,fields
      ,1180162221
      ,"UNKNOWN"
      ,new Factory ());
  public TransportableDescription getDescription()
  {
    return description;
  }
  /**
   * New instances start with leadin 1600, silence 160, off_squelch 0.0 and agc null until set.
   */
  private static class Factory implements Transportable.Factory
  {
    public Object create()
    {
      return new LoopAGCInit ();
    }
  }
}
