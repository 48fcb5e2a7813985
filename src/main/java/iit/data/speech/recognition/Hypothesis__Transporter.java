package iit.data.speech.recognition;

import com.bellavia.lit.ObjectCollectionTransporter;
import com.bellavia.lit.FieldTransporter;
import com.bellavia.lit.Transportable;
import com.bellavia.lit.TransportableDescription;
import com.bellavia.lit.Transporter;

import java.util.Collection;
import java.util.Vector;

/**
 * Field list for Hypothesis.
 */
public class Hypothesis__Transporter extends Transporter
{
    private static class words_trans extends ObjectCollectionTransporter
    {
        public words_trans() { super("words"); }
        public Collection getValue(Object tob) { return ((Hypothesis) tob).words; }
        public Collection newCollection(Object tob)
         { ((Hypothesis) tob).words = new Vector<ResultWord>();
           return ((Hypothesis) tob).words; }
    }

    private static FieldTransporter[] fields =
    {
        new words_trans()
    };

    private static class Factory implements Transportable.Factory
    {
        public Object create() { return new Hypothesis(); }
    }

    static TransportableDescription description = new TransportableDescription(
            "iit.data.speech.recognition.Hypothesis",
            null,
            fields,
            477662211,
            "UNKNOWN",
            new Factory()
    );

    public TransportableDescription getDescription() { return description; }
}
