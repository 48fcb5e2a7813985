/**
 *
 * This is automatically generated code.
 * DO NOT EDIT!!
 */
package iit.data.speech.recognition;

import com.bellavia.lit.*;
import java.util.*;

public class Hypothesis__Transporter extends Transporter {
	private static class words_trans extends ObjectCollectionTransporter {
	   public words_trans() { super("words"); }
	   public Collection getValue(Object p) {
	       return ((iit.data.speech.recognition.Hypothesis)p).words;
	   }
	   public Collection newCollection(Object p) {
	       ((iit.data.speech.recognition.Hypothesis)p).words = new java.util.Vector<iit.data.speech.recognition.ResultWord>();
	       return ((iit.data.speech.recognition.Hypothesis)p).words;
	   }

	}

    static private FieldTransporter[] fields = {
                      new words_trans(),
    };

    private static class Factory implements Transportable.Factory {
         public Object create()
             { return new iit.data.speech.recognition.Hypothesis(); }
    }

    static TransportableDescription description =
                             new TransportableDescription(
                                    "iit.data.speech.recognition.Hypothesis",
				      null,
                                     fields,
                                     0x1c788c03,
                                     "UNKNOWN",
                                     new Factory());
    public TransportableDescription getDescription() {return description; }
}

