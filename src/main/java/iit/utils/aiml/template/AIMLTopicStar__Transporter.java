/*
 * Describes AIMLTopicStar to the transport library. It lists one int field, index, moved straight
 * to and from the public field, and a factory building instances that start at index 1 before the
 * stored value is set.
 */
package iit.utils.aiml.template;

import com.bellavia.lit.FieldTransporter;
import com.bellavia.lit.IntTransporter;
import com.bellavia.lit.Transportable;
import com.bellavia.lit.TransportableDescription;
import com.bellavia.lit.Transporter;

public class AIMLTopicStar__Transporter extends Transporter {
  static TransportableDescription description;
  private static FieldTransporter[] fields = {
    new index_trans(),
  };

  public TransportableDescription getDescription() {
    return description;
  }

  static {
    description = new TransportableDescription("iit.utils.aiml.template.AIMLTopicStar", "iit.utils.aiml.template.CompositeTemplate", AIMLTopicStar__Transporter.fields, -1898826601, "UNKNOWN", new AIMLTopicStar__Transporter.Factory());
  }

  private static class Factory implements Transportable.Factory {

    public Object create() {
      return new AIMLTopicStar();
    }

  }

  private static class index_trans extends IntTransporter {

    public index_trans() {
      super("index");
    }

    public int getValue(Object o) {
      return ((AIMLTopicStar)o).index;
    }

    /**
     * Accepts any int, and eval later reads position index - 1, so a stored 1 reads the first
     * capture.
     */
    public void setValue(Object o, int v) {
      ((AIMLTopicStar)o).index = v;
    }

  }

}
