/*
 * Describes Data to the transport layer: five getter/setter classes, one per public field of Data,
 * a factory for blank Data objects, and a static TransportableDescription built from them and
 * returned by getDescription. Int fields go through IntTransporter, name through
 * StringTransporter, and the two reference fields through ObjectTransporter.
 */
package com.bellavia.lit.test;

import com.bellavia.lit.FieldTransporter;
import com.bellavia.lit.IntTransporter;
import com.bellavia.lit.ObjectTransporter;
import com.bellavia.lit.StringTransporter;
import com.bellavia.lit.TransportableDescription;
import com.bellavia.lit.Transporter;

public class Data__Transporter extends Transporter {

    private static class n_trans extends IntTransporter {
        public n_trans() { super("n"); }

        public int getValue(Object o) {
            return ((Data)o).n;
        }

        public void  setValue(Object o, int v) {
            ((Data)o).n = v;
        }
    }

    private static class to_trans extends IntTransporter {
        public to_trans() { super("to"); }

        public int getValue(Object o) {
            return ((Data)o).to;
        }

        public void  setValue(Object o, int v) {
            ((Data)o).to = v;
        }
    }

    private static class other_trans extends ObjectTransporter {
        public other_trans() { super("other"); }

        public Object  getValue(Object o) {
            return ((Data)o).other;
        }

        /**
         * A value that is not a CachedReference fails here with ClassCastException.
         */
        public void  setValue(Object o, Object v) {
            ((Data)o).other = (com.bellavia.lit.CachedReference) v;
        }
    }

    private static class name_trans extends StringTransporter {
        public name_trans() { super("name"); }

        public String getValue(Object o) {
            return ((Data)o).name;
        }

        public void  setValue(Object o, String v) {
            ((Data)o).name = v;
        }
    }

    private static class next_trans extends ObjectTransporter {
        public next_trans() { super("next"); }

        public Object  getValue(Object o) {
            return ((Data)o).next;
        }

        /**
         * Casting to Data keeps next typed; a decoded value of another class throws
         * ClassCastException.
         */
        public void  setValue(Object o, Object v) {
            ((Data)o).next = (com.bellavia.lit.test.Data) v;
        }
    }

    private static class Factory implements com.bellavia.lit.Transportable.Factory {
        public Object create() {
            // Returns a Data with n and to at 0 and the reference fields null.
            return new Data();
        }
    }

    /**
     * The description is built from this array, so it must be declared above description for
     * static initialization in textual order to pass it non-null.
     */
    private static FieldTransporter[] fields = {
        new n_trans(),
        new to_trans(),
        new other_trans(),
        new name_trans(),
        new next_trans()
    };

    public TransportableDescription getDescription() {
        return description;
    }

    static TransportableDescription description = new TransportableDescription("com.bellavia.lit.test.Data", 
null, fields,-993766924,"UNKNOWN", new Factory());

}
