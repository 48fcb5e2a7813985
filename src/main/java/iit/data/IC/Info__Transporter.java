/*
 * Describes Info to the com.bellavia.lit transport framework. Each public field has one accessor
 * that casts the passed Object to Info, and the accessors are collected in fields alongside a
 * factory for empty instances. All of this is wrapped in the static TransportableDescription that
 * getDescription returns.
 */
package iit.data.IC;

import com.bellavia.lit.FieldTransporter;
import com.bellavia.lit.ObjectTransporter;
import com.bellavia.lit.StringTransporter;
import com.bellavia.lit.Transportable;
import com.bellavia.lit.TransportableDescription;
import com.bellavia.lit.Transporter;

import iit.data.speech.synthesis.Manuscript;

public class Info__Transporter extends Transporter
{
    private static class title_trans extends StringTransporter
    {
        public title_trans() { super("title"); }
        public String getValue(Object tob) { return ((Info) tob).title; }
        public void setValue(Object tob, String o) { ((Info) tob).title = o; }
    }

    private static class description_trans extends ObjectTransporter
    {
        public description_trans() { super("description"); }
        public Object getValue(Object tob) { return ((Info) tob).description; }
        /**
         * The description is carried as a Manuscript object, and any other type throws
         * ClassCastException.
         */
        public void setValue(Object tob, Object o) { ((Info) tob).description = (Manuscript) o; }
    }

    private static class filename_trans extends StringTransporter
    {
        public filename_trans() { super("filename"); }
        public String getValue(Object tob) { return ((Info) tob).filename; }
        public void setValue(Object tob, String o) { ((Info) tob).filename = o; }
    }

    private static class definition_trans extends ObjectTransporter
    {
        public definition_trans() { super("definition"); }
        public Object getValue(Object tob) { return ((Info) tob).definition; }
        /**
         * Sets the nested DialogDefinition as one object; its syn_map is rebuilt lazily from
         * synonyms.
         */
        public void setValue(Object tob, Object o) { ((Info) tob).definition = (DialogDefinition) o; }
    }

    /**
     * Covers all four public fields of Info.
     */
    private static FieldTransporter[] fields =
    {
        new title_trans(),
        new description_trans(),
        new filename_trans(),
        new definition_trans()
    };

    private static class Factory implements Transportable.Factory
    {
        /**
         * New instances have every field null.
         */
        public Object create() { return new Info(); }
    }

    /**
     * Pairs Info's fully qualified name with the fields and factory above.
     */
    static TransportableDescription description = new TransportableDescription(
            "iit.data.IC.Info",
            null,
            fields,
            206486583,
            "UNKNOWN",
            new Factory()
    );

    public TransportableDescription getDescription() { return description; }
}
