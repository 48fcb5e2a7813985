/*
 * Describes Match to the com.bellavia.lit transport framework, with one accessor per public field,
 * a factory, and a static TransportableDescription returned by getDescription. Only pattern is
 * carried, not the private parsed word list recog. A transported Match therefore splits its
 * pattern into words and stars again on first use by matches or getKeyWords. The STAR constant is
 * not transported.
 */
package iit.data.IC;

import com.bellavia.lit.FieldTransporter;
import com.bellavia.lit.IntTransporter;
import com.bellavia.lit.ObjectTransporter;
import com.bellavia.lit.StringCollectionTransporter;
import com.bellavia.lit.StringTransporter;
import com.bellavia.lit.Transportable;
import com.bellavia.lit.TransportableDescription;
import com.bellavia.lit.Transporter;

import java.util.Collection;
import java.util.Vector;

public class Match__Transporter extends Transporter
{
    private static class pattern_trans extends StringTransporter
    {
        public pattern_trans() { super("pattern"); }
        public String getValue(Object tob) { return ((Match) tob).pattern; }
        public void setValue(Object tob, String o) { ((Match) tob).pattern = o; }
    }

    private static class result_trans extends StringTransporter
    {
        public result_trans() { super("result"); }
        public String getValue(Object tob) { return ((Match) tob).result; }
        public void setValue(Object tob, String o) { ((Match) tob).result = o; }
    }

    private static class say_trans extends StringTransporter
    {
        public say_trans() { super("say"); }
        public String getValue(Object tob) { return ((Match) tob).say; }
        public void setValue(Object tob, String o) { ((Match) tob).say = o; }
    }

    private static class sayManuscript_trans extends ObjectTransporter
    {
        public sayManuscript_trans() { super("sayManuscript"); }
        public Object getValue(Object tob) { return ((Match) tob).sayManuscript; }
        /**
         * sayManuscript accepts any Transportable, and a non-Transportable value throws
         * ClassCastException.
         */
        public void setValue(Object tob, Object o) { ((Match) tob).sayManuscript = (Transportable) o; }
    }

    private static class nowApplicable_trans extends StringCollectionTransporter
    {
        public nowApplicable_trans() { super("nowApplicable"); }
        public Collection getValue(Object tob) { return ((Match) tob).nowApplicable; }
        /**
         * Replaces nowApplicable with a fresh empty Vector and returns that same object, so added
         * values land on the Match; before that the field may be null, which toString allows for.
         */
        public Collection newCollection(Object tob) 
         { ((Match) tob).nowApplicable = new Vector<String>();
           return ((Match) tob).nowApplicable; }
    }

    private static class confidence_trans extends IntTransporter
    {
        public confidence_trans() { super("confidence"); }
        public int getValue(Object tob) { return ((Match) tob).confidence; }
        /**
         * confidence is an int here, while DialogResult carries a double.
         */
        public void setValue(Object tob, int o) { ((Match) tob).confidence = o; }
    }

    /**
     * Covers all six public fields, with confidence last rather than in its place in Match.
     */
    private static FieldTransporter[] fields =
    {
        new pattern_trans(),
        new result_trans(),
        new say_trans(),
        new sayManuscript_trans(),
        new nowApplicable_trans(),
        new confidence_trans()
    };

    private static class Factory implements Transportable.Factory
    {
        /**
         * New instances have a null pattern and a confidence of 0; pattern must be set before
         * matches or getKeyWords, whose parsing splits it.
         */
        public Object create() { return new Match(); }
    }

    static TransportableDescription description = new TransportableDescription(
            "iit.data.IC.Match",
            null,
            fields,
            -1535719493,
            "UNKNOWN",
            new Factory()
    );

    public TransportableDescription getDescription() { return description; }
}
