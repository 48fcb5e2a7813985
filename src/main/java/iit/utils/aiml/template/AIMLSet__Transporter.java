/*
 * Describes AIMLSet to the transport library. Its description lists one string field, name, read
 * and written straight on the public field, and its factory creates an instance whose name stays
 * null until the field is restored.
 */
package iit.utils.aiml.template;

import com.bellavia.lit.FieldTransporter;
import com.bellavia.lit.StringTransporter;
import com.bellavia.lit.Transportable;
import com.bellavia.lit.TransportableDescription;
import com.bellavia.lit.Transporter;

public class AIMLSet__Transporter extends Transporter {
  static TransportableDescription description;
  /**
   * Built before the static block runs, because static initializers execute top to bottom and the
   * description captures this array.
   */
  private static FieldTransporter[] fields = {
    new name_trans(),
  };

  public TransportableDescription getDescription() {
    return description;
  }

  static {
    description = new TransportableDescription("iit.utils.aiml.template.AIMLSet", "iit.utils.aiml.template.CompositeTemplate", AIMLSet__Transporter.fields, -1746209593, "UNKNOWN", new AIMLSet__Transporter.Factory());
  }

  private static class Factory implements Transportable.Factory {

    public Object create() {
      return new AIMLSet();
    }

  }

  private static class name_trans extends StringTransporter {

    public name_trans() {
      super("name");
    }

    public String getValue(Object o) {
      return ((AIMLSet)o).name;
    }

    public void setValue(Object o, String v) {
      ((AIMLSet)o).name = v;
    }

  }

}
