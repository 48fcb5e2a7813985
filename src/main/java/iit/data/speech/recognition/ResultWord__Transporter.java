/**
 *
 * This is automatically generated code.
 * DO NOT EDIT!!
 */
package iit.data.speech.recognition;

import com.bellavia.lit.*;
import java.util.*;

public class ResultWord__Transporter extends Transporter {
	private static class word_trans extends StringTransporter {
	   public word_trans() { super("word"); }
	   public String getValue(Object p) {
	       return ((iit.data.speech.recognition.ResultWord)p).word;
	   }
	   public void setValue(Object p, String v) {
	       ((iit.data.speech.recognition.ResultWord)p).word = v;
	   }

	}

    static private FieldTransporter[] fields = {
                      new word_trans(),
    };

    private static class Factory implements Transportable.Factory {
         public Object create()
             { return new iit.data.speech.recognition.ResultWord(); }
    }

    static TransportableDescription description =
                             new TransportableDescription(
                                    "iit.data.speech.recognition.ResultWord",
				      null,
                                     fields,
                                     0xdf8c1d0f,
                                     "UNKNOWN",
                                     new Factory());
    public TransportableDescription getDescription() {return description; }
}

