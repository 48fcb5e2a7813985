/*
 * Describes AIMLReplace to the transport library. The static description names the class and its
 * CompositeTemplate superclass, lists the one string field, key, and carries a factory that builds
 * blank instances for key to be filled in afterwards.
 */
package iit.utils.aiml.template;

import com.bellavia.lit.FieldTransporter;
import com.bellavia.lit.StringTransporter;
import com.bellavia.lit.Transportable;
import com.bellavia.lit.TransportableDescription;
import com.bellavia.lit.Transporter;

public class AIMLReplace__Transporter extends Transporter {
  static TransportableDescription description;
  /**
   * Declared above the static block so the array is already built when the description captures
   * it, because static initializers run in textual order.
   */
  private static FieldTransporter[] fields = {
    new key_trans(),
  };

  public TransportableDescription getDescription() {
    return description;
  }

  static {
    description = new TransportableDescription("iit.utils.aiml.template.AIMLReplace", "iit.utils.aiml.template.CompositeTemplate", AIMLReplace__Transporter.fields, 977882221, "UNKNOWN", new AIMLReplace__Transporter.Factory());
  }

  private static class Factory implements Transportable.Factory {

    public Object create() {
      return new AIMLReplace();
    }

  }

  private static class key_trans extends StringTransporter {

    public key_trans() {
      super("key");
    }

    public String getValue(Object o) {
      return ((AIMLReplace)o).key;
    }

    public void setValue(Object o, String v) {
      ((AIMLReplace)o).key = v;
    }

  }

}
