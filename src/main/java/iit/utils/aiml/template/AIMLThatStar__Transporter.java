/*
 * Describes AIMLThatStar to the transport library. It lists one int field, index, copied to and
 * from the public field, and a factory whose instances start with index 1 from the no-argument
 * constructor.
 */
package iit.utils.aiml.template;

import com.bellavia.lit.FieldTransporter;
import com.bellavia.lit.IntTransporter;
import com.bellavia.lit.Transportable;
import com.bellavia.lit.TransportableDescription;
import com.bellavia.lit.Transporter;

public class AIMLThatStar__Transporter extends Transporter {
  static TransportableDescription description;
  /**
   * Must be initialized before the static block, which reads it, because Java runs static
   * initializers in source order.
   */
  private static FieldTransporter[] fields = {
    new index_trans(),
  };

  public TransportableDescription getDescription() {
    return description;
  }

  static {
    description = new TransportableDescription("iit.utils.aiml.template.AIMLThatStar", "iit.utils.aiml.template.CompositeTemplate", AIMLThatStar__Transporter.fields, -915851515, "UNKNOWN", new AIMLThatStar__Transporter.Factory());
  }

  private static class Factory implements Transportable.Factory {

    public Object create() {
      return new AIMLThatStar();
    }

  }

  private static class index_trans extends IntTransporter {

    public index_trans() {
      super("index");
    }

    public int getValue(Object o) {
      return ((AIMLThatStar)o).index;
    }

    public void setValue(Object o, int v) {
      ((AIMLThatStar)o).index = v;
    }

  }

}
