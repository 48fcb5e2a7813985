/*
 * Describes CacheInfo to the transport library. A static table holds one field transporter per
 * CacheInfo field, and each one reads or writes that field on an object it casts to CacheInfo. The
 * static description ties together the class name, that table and a factory. getDescription hands
 * out that one shared description, so every instance of this transporter serves the same metadata.
 */
package iit.core.speech.synthesis;

import com.bellavia.lit.BooleanTransporter;
import com.bellavia.lit.FieldTransporter;
import com.bellavia.lit.IntTransporter;
import com.bellavia.lit.LongTransporter;
import com.bellavia.lit.StringTransporter;
import com.bellavia.lit.Transportable;
import com.bellavia.lit.TransportableDescription;
import com.bellavia.lit.Transporter;

public class CacheInfo__Transporter extends Transporter
{
  /**
   * One entry per CacheInfo field, each built with its field name. The getters and setters cast
   * their argument, so passing anything but a CacheInfo throws ClassCastException.
   */
  private static FieldTransporter [] fields = 
  {
    new text_trans(),
    new when_trans(),
    new size_trans(),
    new file_trans(),
    new cached_trans()
  };
  static TransportableDescription description 
    = new TransportableDescription("iit.core.speech.synthesis.CacheInfo", 
      null, fields, 1776137666, "UNKNOWN", new Factory());

  public TransportableDescription getDescription() { return description; }
  /**
   * Creates a fresh CacheInfo with every field at its Java default (null strings, zero numbers,
   * false) for the setters to fill.
   */
  private static class Factory implements Transportable.Factory
  {
    public Object create()
    {
      return new CacheInfo();
    }
  }

  private static class text_trans extends StringTransporter
  {
    public text_trans() { super("text"); }

    public String getValue(Object o) { return ((CacheInfo) o).text; }

    public void setValue(Object o, String v) {  ((CacheInfo) o).text = v; }

  }

  private static class when_trans extends LongTransporter
  {
    public when_trans() { super("when"); }

    public long getValue(Object o) { return ((CacheInfo) o).when; }

    public void setValue(Object o, long v) {  ((CacheInfo) o).when = v; }

  }

  private static class size_trans extends IntTransporter
  {
    public size_trans() { super("size"); }

    public int getValue(Object o) { return ((CacheInfo) o).size; }

    public void setValue(Object o, int v) {  ((CacheInfo) o).size = v; }

  }

  private static class file_trans extends StringTransporter
  {
    public file_trans() { super("file"); }

    public String getValue(Object o) { return ((CacheInfo) o).file; }

    public void setValue(Object o, String v) {  ((CacheInfo) o).file = v; }

  }

  private static class cached_trans extends BooleanTransporter
  {
    public cached_trans() { super("cached"); }

    public boolean getValue(Object o) { return ((CacheInfo) o).cached; }

    public void setValue(Object o, boolean v) {  ((CacheInfo) o).cached = v; }

  }

}
