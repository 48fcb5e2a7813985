/*
 * Describes AIMLTemplate to the transport library with no fields of its own and CompositeTemplate
 * as superclass, plus a factory that returns a new instance through the no-argument constructor.
 */
package iit.utils.aiml.template;

import com.bellavia.lit.FieldTransporter;
import com.bellavia.lit.Transportable;
import com.bellavia.lit.TransportableDescription;
import com.bellavia.lit.Transporter;

public class AIMLTemplate__Transporter extends Transporter {
  static TransportableDescription description;
  /**
   * Declared above the static block so it is initialized before the description takes it.
   */
  private static FieldTransporter[] fields = {
  };

  public TransportableDescription getDescription() {
    return description;
  }

  static {
    description = new TransportableDescription("iit.utils.aiml.template.AIMLTemplate", "iit.utils.aiml.template.CompositeTemplate", AIMLTemplate__Transporter.fields, 956737061, "UNKNOWN", new AIMLTemplate__Transporter.Factory());
  }

  private static class Factory implements Transportable.Factory {

    public Object create() {
      return new AIMLTemplate();
    }

  }

}
