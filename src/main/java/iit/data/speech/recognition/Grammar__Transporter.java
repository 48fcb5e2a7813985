package iit.data.speech.recognition;

import com.bellavia.lit.ObjectCollectionTransporter;
import com.bellavia.lit.FieldTransporter;
import com.bellavia.lit.Transportable;
import com.bellavia.lit.TransportableDescription;
import com.bellavia.lit.Transporter;

import java.util.Collection;
import java.util.Vector;

/**
 * Field list for Grammar.
 */
public class Grammar__Transporter extends Transporter
{
    private static class keywords_trans extends ObjectCollectionTransporter
    {
        public keywords_trans() { super("keywords"); }
        public Collection getValue(Object tob) { return ((Grammar) tob).keywords; }
        public Collection newCollection(Object tob)
         { ((Grammar) tob).keywords = new Vector();
           return ((Grammar) tob).keywords; }
    }

    private static FieldTransporter[] fields =
    {
        new keywords_trans()
    };

    private static class Factory implements Transportable.Factory
    {
        public Object create() { return new Grammar(); }
    }

    static TransportableDescription description = new TransportableDescription(
            "iit.data.speech.recognition.Grammar",
            null,
            fields,
            -227785189,
            "UNKNOWN",
            new Factory()
    );

    public TransportableDescription getDescription() { return description; }
}
