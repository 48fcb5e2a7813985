package iit.data.media;

import com.bellavia.lit.FieldTransporter;
import com.bellavia.lit.StringTransporter;
import com.bellavia.lit.Transportable;
import com.bellavia.lit.TransportableDescription;
import com.bellavia.lit.Transporter;

public class Video__Transporter extends Transporter
{
  private static FieldTransporter [] fields = 
  {
    new filename_trans()
  };
  static TransportableDescription description 
    = new TransportableDescription("iit.data.media.Video", 
      null, fields, -157457069, "UNKNOWN", new Factory());

  public TransportableDescription getDescription() { return description; }
  private static class Factory implements Transportable.Factory
  {
    public Object create()
    {
      return new Video();
    }
  }

  private static class filename_trans extends StringTransporter
  {
    public filename_trans() { super("filename"); }

    public String getValue(Object o) { return ((Video) o).filename; }

    public void setValue(Object o, String v) {  ((Video) o).filename = v; }

  }

}
