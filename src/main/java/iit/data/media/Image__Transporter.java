package iit.data.media;

import com.bellavia.lit.FieldTransporter;
import com.bellavia.lit.IntTransporter;
import com.bellavia.lit.StringTransporter;
import com.bellavia.lit.Transportable;
import com.bellavia.lit.TransportableDescription;
import com.bellavia.lit.Transporter;

public class Image__Transporter extends Transporter
{
  private static FieldTransporter [] fields = 
  {
    new filename_trans(),
    new duration_trans()
  };
  static TransportableDescription description 
    = new TransportableDescription("iit.data.media.Image", 
      null, fields, 2133712822, "UNKNOWN", new Factory());

  public TransportableDescription getDescription() { return description; }
  private static class Factory implements Transportable.Factory
  {
    public Object create()
    {
      return new Image();
    }
  }

  private static class filename_trans extends StringTransporter
  {
    public filename_trans() { super("filename"); }

    public String getValue(Object o) { return ((Image) o).filename; }

    public void setValue(Object o, String v) {  ((Image) o).filename = v; }

  }

  private static class duration_trans extends IntTransporter
  {
    public duration_trans() { super("duration"); }

    public int getValue(Object o) { return ((Image) o).duration; }

    public void setValue(Object o, int v) {  ((Image) o).duration = v; }

  }

}
