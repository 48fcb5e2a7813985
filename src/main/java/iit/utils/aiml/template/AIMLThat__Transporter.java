/*
 * Describes AIMLThat to the transport library with two int fields, past and sentence, each read
 * and written directly on the public field. Its factory creates instances whose constructor sets
 * both fields to 1.
 */
package iit.utils.aiml.template;

import com.bellavia.lit.FieldTransporter;
import com.bellavia.lit.IntTransporter;
import com.bellavia.lit.Transportable;
import com.bellavia.lit.TransportableDescription;
import com.bellavia.lit.Transporter;

public class AIMLThat__Transporter extends Transporter {
  static TransportableDescription description;
  /**
   * The array fixes the field order as past, then sentence, whatever order the nested transporter
   * classes are declared in.
   */
  private static FieldTransporter[] fields = {
    new past_trans(),
    new sentence_trans(),
  };

  public TransportableDescription getDescription() {
    return description;
  }

  static {
    description = new TransportableDescription("iit.utils.aiml.template.AIMLThat", "iit.utils.aiml.template.CompositeTemplate", AIMLThat__Transporter.fields, 170598181, "UNKNOWN", new AIMLThat__Transporter.Factory());
  }

  private static class Factory implements Transportable.Factory {

    public Object create() {
      return new AIMLThat();
    }

  }

  private static class sentence_trans extends IntTransporter {

    public sentence_trans() {
      super("sentence");
    }

    public int getValue(Object o) {
      return ((AIMLThat)o).sentence;
    }

    /**
     * Stores sentence as counted from 1, and AIMLThat.eval subtracts 1 when it reads it.
     */
    public void setValue(Object o, int v) {
      ((AIMLThat)o).sentence = v;
    }

  }

  private static class past_trans extends IntTransporter {

    public past_trans() {
      super("past");
    }

    public int getValue(Object o) {
      return ((AIMLThat)o).past;
    }

    public void setValue(Object o, int v) {
      ((AIMLThat)o).past = v;
    }

  }

}
