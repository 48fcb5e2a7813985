/*
 * Describes AIMLSinglePredicateCondition to the transport library. Unlike the template
 * transporters beside it, its description names AIMLCondition as the superclass, matching the
 * class's extends clause. It lists the one string field, name, and a factory that builds empty
 * instances for that field to be restored into.
 */
package iit.utils.aiml.template;

import com.bellavia.lit.FieldTransporter;
import com.bellavia.lit.StringTransporter;
import com.bellavia.lit.Transportable;
import com.bellavia.lit.TransportableDescription;
import com.bellavia.lit.Transporter;

public class AIMLSinglePredicateCondition__Transporter extends Transporter {
  static TransportableDescription description;
  private static FieldTransporter[] fields = {
    new name_trans(),
  };

  public TransportableDescription getDescription() {
    return description;
  }

  static {
    description = new TransportableDescription("iit.utils.aiml.template.AIMLSinglePredicateCondition", "iit.utils.aiml.template.AIMLCondition", AIMLSinglePredicateCondition__Transporter.fields, 1872000039, "UNKNOWN", new AIMLSinglePredicateCondition__Transporter.Factory());
  }

  private static class Factory implements Transportable.Factory {

    public Object create() {
      return new AIMLSinglePredicateCondition();
    }

  }

  private static class name_trans extends StringTransporter {

    public name_trans() {
      super("name");
    }

    public String getValue(Object o) {
      return ((AIMLSinglePredicateCondition)o).name;
    }

    /**
     * The cast assumes o is an AIMLSinglePredicateCondition, and any other object raises
     * ClassCastException.
     */
    public void setValue(Object o, String v) {
      ((AIMLSinglePredicateCondition)o).name = v;
    }

  }

}
