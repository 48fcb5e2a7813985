/**
 *
 * This is automatically generated code.
 * DO NOT EDIT!!
 */
package iit.data.speech.recognition;

import com.bellavia.lit.*;
import java.util.*;

public class RecognitionState__Transporter extends Transporter {
	private static class type_trans extends IntTransporter {
	   public type_trans() { super("type"); }
	   public int getValue(Object p) {
	       return ((iit.data.speech.recognition.RecognitionState)p).type;
	   }
	   public void setValue(Object p, int v) {
	       ((iit.data.speech.recognition.RecognitionState)p).type = v;
	   }

	}

	private static class results_trans extends ObjectCollectionTransporter {
	   public results_trans() { super("results"); }
	   public Collection getValue(Object p) {
	       return ((iit.data.speech.recognition.RecognitionState)p).results;
	   }
	   public Collection newCollection(Object p) {
	       ((iit.data.speech.recognition.RecognitionState)p).results = new java.util.Vector<iit.data.speech.recognition.Hypothesis>();
	       return ((iit.data.speech.recognition.RecognitionState)p).results;
	   }

	}

    static private FieldTransporter[] fields = {
                      new type_trans(),
                      new results_trans(),
    };

    private static class Factory implements Transportable.Factory {
         public Object create()
             { return new iit.data.speech.recognition.RecognitionState(); }
    }

    static TransportableDescription description =
                             new TransportableDescription(
                                    "iit.data.speech.recognition.RecognitionState",
				      null,
                                     fields,
                                     0x82e33102,
                                     "UNKNOWN",
                                     new Factory());
    public TransportableDescription getDescription() {return description; }
}

