/**
 *
 * This is automatically generated code.
 * DO NOT EDIT!!
 */
package iit.data.speech.recognition;

import com.bellavia.lit.*;
import java.util.*;

public class Grammar__Transporter extends Transporter {
	private static class keywords_trans extends ObjectCollectionTransporter {
	   public keywords_trans() { super("keywords"); }
	   public Collection getValue(Object p) {
	       return ((iit.data.speech.recognition.Grammar)p).keywords;
	   }
	   public Collection newCollection(Object p) {
	       ((iit.data.speech.recognition.Grammar)p).keywords = new java.util.Vector();
	       return ((iit.data.speech.recognition.Grammar)p).keywords;
	   }

	}

    static private FieldTransporter[] fields = {
                      new keywords_trans(),
    };

    private static class Factory implements Transportable.Factory {
         public Object create()
             { return new iit.data.speech.recognition.Grammar(); }
    }

    static TransportableDescription description =
                             new TransportableDescription(
                                    "iit.data.speech.recognition.Grammar",
				      null,
                                     fields,
                                     0xf26c461b,
                                     "UNKNOWN",
                                     new Factory());
    public TransportableDescription getDescription() {return description; }
}

