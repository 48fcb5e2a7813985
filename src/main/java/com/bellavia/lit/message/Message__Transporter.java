/*
 * Describes Message to the transport layer: one getter/setter class per public field (command,
 * session, data), a factory for blank Message objects, and a single static
 * TransportableDescription that bundles them and is what getDescription returns.
 */
package com.bellavia.lit.message;

import com.bellavia.lit.FieldTransporter;
import com.bellavia.lit.ObjectTransporter;
import com.bellavia.lit.StringTransporter;
import com.bellavia.lit.TransportableDescription;
import com.bellavia.lit.Transporter;

public class Message__Transporter extends Transporter {

    private static class session_trans extends StringTransporter {
        public session_trans() { super("session"); }

        public String getValue(Object o) {
            return ((Message)o).session;
        }

        public void  setValue(Object o, String v) {
            ((Message)o).session = v;
        }
    }

    private static class command_trans extends StringTransporter {
        public command_trans() { super("command"); }

        public String getValue(Object o) {
            return ((Message)o).command;
        }

        public void  setValue(Object o, String v) {
            ((Message)o).command = v;
        }
    }

    private static class data_trans extends ObjectTransporter {
        public data_trans() { super("data"); }

        public Object  getValue(Object o) {
            return ((Message)o).data;
        }

        /**
         * The cast means any decoded value that is not a Transportable fails here with
         * ClassCastException.
         */
        public void  setValue(Object o, Object v) {
            ((Message)o).data = (com.bellavia.lit.Transportable) v;
        }
    }

    private static class Factory implements com.bellavia.lit.Transportable.Factory {
        public Object create() {
            // Yields a Message with command, session and data all null.
            return new Message();
        }
    }

    /**
     * This array must stay declared above description, because static initializers run in textual
     * order and description would otherwise receive null.
     */
    private static FieldTransporter[] fields = {
        new command_trans(),
        new session_trans(),
        new data_trans()
    };

    public TransportableDescription getDescription() {
        return description;
    }

    static TransportableDescription description = new TransportableDescription("com.bellavia.lit.message.Message", 
null, fields,119293222,"UNKNOWN", new Factory());

}
