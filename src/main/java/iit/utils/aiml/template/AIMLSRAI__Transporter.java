/*
 * Describes AIMLSRAI to the transport library with an empty field list, since the class declares
 * no fields of its own, and a factory that creates instances through the no-argument constructor.
 */
package iit.utils.aiml.template;

import com.bellavia.lit.FieldTransporter;
import com.bellavia.lit.Transportable;
import com.bellavia.lit.TransportableDescription;
import com.bellavia.lit.Transporter;

public class AIMLSRAI__Transporter extends Transporter {
  static TransportableDescription description;
  /**
   * Must stay declared above the static block, which reads it.
   */
  private static FieldTransporter[] fields = {
  };

  public TransportableDescription getDescription() {
    return description;
  }

  static {
    description = new TransportableDescription("iit.utils.aiml.template.AIMLSRAI", "iit.utils.aiml.template.CompositeTemplate", AIMLSRAI__Transporter.fields, -1095833134, "UNKNOWN", new AIMLSRAI__Transporter.Factory());
  }

  private static class Factory implements Transportable.Factory {

    public Object create() {
      return new AIMLSRAI();
    }

  }

}
