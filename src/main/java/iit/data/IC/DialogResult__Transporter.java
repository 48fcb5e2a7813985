/*
 * Describes DialogResult to the com.bellavia.lit transport framework. Four accessors read and
 * write its public fields by casting the passed Object, and a factory creates empty instances. The
 * static TransportableDescription built from both is what getDescription returns. Object-valued
 * fields are cast back to DialogResult's field types on set.
 */
package iit.data.IC;

import com.bellavia.lit.DoubleTransporter;
import com.bellavia.lit.FieldTransporter;
import com.bellavia.lit.ObjectTransporter;
import com.bellavia.lit.Transportable;
import com.bellavia.lit.TransportableDescription;
import com.bellavia.lit.Transporter;

import iit.data.speech.recognition.Hypothesis;

public class DialogResult__Transporter extends Transporter
{
    private static class confidence_trans extends DoubleTransporter
    {
        public confidence_trans() { super("confidence"); }
        public double getValue(Object tob) { return ((DialogResult) tob).confidence; }
        public void setValue(Object tob, double o) { ((DialogResult) tob).confidence = o; }
    }

    private static class hypothesis_trans extends ObjectTransporter
    {
        public hypothesis_trans() { super("hypothesis"); }
        public Object getValue(Object tob) { return ((DialogResult) tob).hypothesis; }
        /**
         * A value of any other type throws ClassCastException here, while null passes the cast.
         */
        public void setValue(Object tob, Object o) { ((DialogResult) tob).hypothesis = (Hypothesis) o; }
    }

    private static class dialog_trans extends ObjectTransporter
    {
        public dialog_trans() { super("dialog"); }
        public Object getValue(Object tob) { return ((DialogResult) tob).dialog; }
        public void setValue(Object tob, Object o) { ((DialogResult) tob).dialog = (DialogDefinition) o; }
    }

    private static class theMatch_trans extends ObjectTransporter
    {
        public theMatch_trans() { super("theMatch"); }
        public Object getValue(Object tob) { return ((DialogResult) tob).theMatch; }
        public void setValue(Object tob, Object o) { ((DialogResult) tob).theMatch = (Match) o; }
    }

    /**
     * Covers every public field of DialogResult: confidence, hypothesis, dialog and theMatch.
     */
    private static FieldTransporter[] fields =
    {
        new confidence_trans(),
        new hypothesis_trans(),
        new dialog_trans(),
        new theMatch_trans()
    };

    private static class Factory implements Transportable.Factory
    {
        /**
         * New instances have null references and a confidence of -1.
         */
        public Object create() { return new DialogResult(); }
    }

    /**
     * Pairs DialogResult's fully qualified name with the fields and factory above.
     */
    static TransportableDescription description = new TransportableDescription(
            "iit.data.IC.DialogResult",
            null,
            fields,
            501485143,
            "UNKNOWN",
            new Factory()
    );

    public TransportableDescription getDescription() { return description; }
}
