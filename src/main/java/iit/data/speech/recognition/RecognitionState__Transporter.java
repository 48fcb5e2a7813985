package iit.data.speech.recognition;

import com.bellavia.lit.IntTransporter;
import com.bellavia.lit.ObjectCollectionTransporter;
import com.bellavia.lit.FieldTransporter;
import com.bellavia.lit.Transportable;
import com.bellavia.lit.TransportableDescription;
import com.bellavia.lit.Transporter;

import java.util.Collection;
import java.util.Vector;

/**
 * Field list for RecognitionState.
 */
public class RecognitionState__Transporter extends Transporter
{
    private static class type_trans extends IntTransporter
    {
        public type_trans() { super("type"); }
        public int getValue(Object tob) { return ((RecognitionState) tob).type; }
        public void setValue(Object tob, int o) { ((RecognitionState) tob).type = o; }
    }

    private static class results_trans extends ObjectCollectionTransporter
    {
        public results_trans() { super("results"); }
        public Collection getValue(Object tob) { return ((RecognitionState) tob).results; }
        public Collection newCollection(Object tob)
         { ((RecognitionState) tob).results = new Vector<Hypothesis>();
           return ((RecognitionState) tob).results; }
    }

    private static FieldTransporter[] fields =
    {
        new type_trans(),
        new results_trans()
    };

    private static class Factory implements Transportable.Factory
    {
        public Object create() { return new RecognitionState(); }
    }

    static TransportableDescription description = new TransportableDescription(
            "iit.data.speech.recognition.RecognitionState",
            null,
            fields,
            -2099039998,
            "UNKNOWN",
            new Factory()
    );

    public TransportableDescription getDescription() { return description; }
}
