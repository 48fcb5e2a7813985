/*
 * Describes AIMLSR to the transport library, naming AIMLSR and CompositeTemplate, listing one int
 * field, index, and supplying a factory. A created instance starts at index 1 from its constructor
 * until setValue overwrites it.
 */
package iit.utils.aiml.template;

import com.bellavia.lit.FieldTransporter;
import com.bellavia.lit.IntTransporter;
import com.bellavia.lit.Transportable;
import com.bellavia.lit.TransportableDescription;
import com.bellavia.lit.Transporter;

public class AIMLSR__Transporter extends Transporter {
  static TransportableDescription description;
  private static FieldTransporter[] fields = {
    new index_trans(),
  };

  public TransportableDescription getDescription() {
    return description;
  }

  static {
    description = new TransportableDescription("iit.utils.aiml.template.AIMLSR", "iit.utils.aiml.template.CompositeTemplate", AIMLSR__Transporter.fields, 1668023531, "UNKNOWN", new AIMLSR__Transporter.Factory());
  }

  private static class Factory implements Transportable.Factory {

    public Object create() {
      return new AIMLSR();
    }

  }

  private static class index_trans extends IntTransporter {

    public index_trans() {
      super("index");
    }

    public int getValue(Object o) {
      return ((AIMLSR)o).index;
    }

    /**
     * Stores any int without a range check, so a value below 1 gives a negative position when eval
     * subtracts 1.
     */
    public void setValue(Object o, int v) {
      ((AIMLSR)o).index = v;
    }

  }

}
