/*
 * Lets the serialization library read and write DebugMessage objects. One field transporter per
 * field reads or sets that field by casting the object to DebugMessage. A factory supplies empty
 * DebugMessage instances to fill in. These are bundled into one static description under the class
 * name, and getDescription returns it.
 */
package iit.utils;

import com.bellavia.lit.FieldTransporter;
import com.bellavia.lit.LongTransporter;
import com.bellavia.lit.StringTransporter;
import com.bellavia.lit.Transportable;
import com.bellavia.lit.TransportableDescription;
import com.bellavia.lit.Transporter;

public class DebugMessage__Transporter extends Transporter {
    /**
     * Lists the transporters for which, tag, ts and text in that order; each handles the field
     * named in its constructor.
     */
    private static FieldTransporter[] fields = {
            new which_trans(), new tag_trans(), new ts_trans(), new text_trans()
    };

    /**
     * Creates a blank DebugMessage that the field transporters then populate.
     */
    private static class Factory implements Transportable.Factory {
        public Object create() {
            return new DebugMessage();
        }
    }

    /**
     * Registers the class name, the field list and the factory; the numeric and string arguments
     * are passed through as they stand.
     */
    static TransportableDescription description = new TransportableDescription("iit.utils.DebugMessage",
            null, fields,
            -1171399591, "UNKNOWN",
            new Factory());

    public TransportableDescription getDescription() {
        return description;
    }


    private static class which_trans extends StringTransporter {

        public which_trans() {
            super("which");
        }

        public String getValue(Object transportable) {
            return ((DebugMessage)transportable).which;
        }

        public void setValue(Object transportable, String value) {
            ((DebugMessage)transportable).which = value;
        }
    }

    private static class tag_trans extends StringTransporter {

        public tag_trans() {
            super("tag");
        }

        public String getValue(Object transportable) {
            return ((DebugMessage)transportable).tag;
        }

        public void setValue(Object transportable, String value) {
            ((DebugMessage)transportable).tag = value;
        }
    }

    /**
     * ts is carried as a long; the other three fields are strings.
     */
    private static class ts_trans extends LongTransporter {

        public ts_trans() {
            super("ts");
        }

        public long getValue(Object transportable) {
            return ((DebugMessage)transportable).ts;
        }

        public void setValue(Object transportable, long value) {
            ((DebugMessage)transportable).ts = value;
        }
    }

    private static class text_trans extends StringTransporter {

        public text_trans() {
            super("text");
        }

        public String getValue(Object transportable) {
            return ((DebugMessage)transportable).text;
        }

        public void setValue(Object transportable, String value) {
            ((DebugMessage)transportable).text = value;
        }
    }
}
