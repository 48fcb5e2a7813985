/*
 * Describes AIMLThink to the transport library with an empty field list and CompositeTemplate as
 * superclass, plus a factory that creates an instance through the no-argument constructor.
 */
package iit.utils.aiml.template;

import com.bellavia.lit.FieldTransporter;
import com.bellavia.lit.Transportable;
import com.bellavia.lit.TransportableDescription;
import com.bellavia.lit.Transporter;

public class AIMLThink__Transporter extends Transporter {
  static TransportableDescription description;
  /**
   * Declared before the static block so the description receives the already built, empty array.
   */
  private static FieldTransporter[] fields = {
  };

  public TransportableDescription getDescription() {
    return description;
  }

  static {
    description = new TransportableDescription("iit.utils.aiml.template.AIMLThink", "iit.utils.aiml.template.CompositeTemplate", AIMLThink__Transporter.fields, 390529831, "UNKNOWN", new AIMLThink__Transporter.Factory());
  }

  private static class Factory implements Transportable.Factory {

    public Object create() {
      return new AIMLThink();
    }

  }

}
