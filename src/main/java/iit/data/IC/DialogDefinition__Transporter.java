/*
 * Describes DialogDefinition to the com.bellavia.lit transport framework. Each nested accessor
 * reads or writes one public field directly on the object passed in as Object. The accessors are
 * gathered in fields, and a factory supplies empty instances; a static TransportableDescription
 * ties these together, and getDescription returns it. syn_map has no accessor, so a transported
 * copy rebuilds it from synonyms on first use.
 */
package iit.data.IC;

import com.bellavia.lit.BooleanTransporter;
import com.bellavia.lit.FieldTransporter;
import com.bellavia.lit.LongTransporter;
import com.bellavia.lit.ObjectCollectionTransporter;
import com.bellavia.lit.StringCollectionTransporter;
import com.bellavia.lit.StringTransporter;
import com.bellavia.lit.Transportable;
import com.bellavia.lit.TransportableDescription;
import com.bellavia.lit.Transporter;

import java.util.Collection;
import java.util.Vector;

public class DialogDefinition__Transporter extends Transporter
{
    private static class label_trans extends StringTransporter
    {
        public label_trans() { super("label"); }
        /**
         * Each accessor casts its argument, so passing any other type throws ClassCastException.
         */
        public String getValue(Object tob) { return ((DialogDefinition) tob).label; }
        public void setValue(Object tob, String o) { ((DialogDefinition) tob).label = o; }
    }

    private static class active_trans extends BooleanTransporter
    {
        public active_trans() { super("active"); }
        public boolean getValue(Object tob) { return ((DialogDefinition) tob).active; }
        public void setValue(Object tob, boolean o) { ((DialogDefinition) tob).active = o; }
    }

    private static class deactivateAt_trans extends LongTransporter
    {
        public deactivateAt_trans() { super("deactivateAt"); }
        public long getValue(Object tob) { return ((DialogDefinition) tob).deactivateAt; }
        public void setValue(Object tob, long o) { ((DialogDefinition) tob).deactivateAt = o; }
    }

    private static class synonyms_trans extends StringCollectionTransporter
    {
        public synonyms_trans() { super("synonyms"); }
        public Collection getValue(Object tob) { return ((DialogDefinition) tob).synonyms; }
        /**
         * Replaces the synonyms Vector with a fresh empty one and returns that same object, so
         * anything added to the returned collection lands on the dialog.
         */
        public Collection newCollection(Object tob) 
         { ((DialogDefinition) tob).synonyms = new Vector<String>();
           return ((DialogDefinition) tob).synonyms; }
    }

    private static class matches_trans extends ObjectCollectionTransporter
    {
        public matches_trans() { super("matches"); }
        public Collection getValue(Object tob) { return ((DialogDefinition) tob).matches; }
        public Collection newCollection(Object tob)
         { ((DialogDefinition) tob).matches = new Vector<Match>();
           return ((DialogDefinition) tob).matches; }
    }

    private static FieldTransporter[] fields =
    {
        new label_trans(),
        new active_trans(),
        new deactivateAt_trans(),
        new synonyms_trans(),
        new matches_trans()
    };

    private static class Factory implements Transportable.Factory
    {
        /**
         * New instances start with active false, deactivateAt -1, and empty synonyms and matches.
         */
        public Object create() { return new DialogDefinition(); }
    }

    /**
     * The first argument is DialogDefinition's fully qualified name, and the field array is the
     * one built above.
     */
    static TransportableDescription description = new TransportableDescription(
            "iit.data.IC.DialogDefinition",
            null,
            fields,
            -1882198378,
            "UNKNOWN",
            new Factory()
    );

    public TransportableDescription getDescription() { return description; }
}
