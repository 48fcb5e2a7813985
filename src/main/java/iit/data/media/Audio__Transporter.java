package iit.data.media;

import com.bellavia.lit.FieldTransporter;
import com.bellavia.lit.FloatTransporter;
import com.bellavia.lit.StringTransporter;
import com.bellavia.lit.Transportable;
import com.bellavia.lit.TransportableDescription;
import com.bellavia.lit.Transporter;

public class Audio__Transporter extends Transporter
{
  private static FieldTransporter [] fields = 
  {
    new filename_trans(),
    new volume_trans()
  };
  static TransportableDescription description 
    = new TransportableDescription("iit.data.media.Audio", 
      null, fields, -889850332, "UNKNOWN", new Factory());

  public TransportableDescription getDescription() { return description; }
  private static class Factory implements Transportable.Factory
  {
    public Object create()
    {
      return new Audio();
    }
  }

  private static class filename_trans extends StringTransporter
  {
    public filename_trans() { super("filename"); }

    public String getValue(Object o) { return ((Audio) o).filename; }

    public void setValue(Object o, String v) {  ((Audio) o).filename = v; }

  }

  private static class volume_trans extends FloatTransporter
  {
    public volume_trans() { super("volume"); }

    public float getValue(Object o) { return ((Audio) o).volume; }

    public void setValue(Object o, float v) {  ((Audio) o).volume = v; }

  }

}
