/*
 * Describes AIMLText to the transport library. Its superclass entry is null because AIMLText
 * implements Template directly instead of extending CompositeTemplate. Its one field, text, is
 * carried as a generic object.
 */
package iit.utils.aiml.template;

import com.bellavia.lit.FieldTransporter;
import com.bellavia.lit.ObjectTransporter;
import com.bellavia.lit.Transportable;
import com.bellavia.lit.TransportableDescription;
import com.bellavia.lit.Transporter;

import iit.utils.aiml.StringList;

public class AIMLText__Transporter extends Transporter {
  static TransportableDescription description;
  private static FieldTransporter[] fields = {
    new text_trans(),
  };

  public TransportableDescription getDescription() {
    return description;
  }

  static {
    description = new TransportableDescription("iit.utils.aiml.template.AIMLText", null, AIMLText__Transporter.fields, 956503076, "UNKNOWN", new AIMLText__Transporter.Factory());
  }

  private static class Factory implements Transportable.Factory {

    public Object create() {
      return new AIMLText();
    }

  }

  private static class text_trans extends ObjectTransporter {

    public text_trans() {
      super("text");
    }

    public Object getValue(Object o) {
      return ((AIMLText)o).text;
    }

    /**
     * The cast requires v to be a StringList. The restored list is stored as given, without the
     * AIMLCategory.lookup step that the one-argument constructor applies.
     */
    public void setValue(Object o, Object v) {
      ((AIMLText)o).text = (StringList)v;
    }

  }

}
