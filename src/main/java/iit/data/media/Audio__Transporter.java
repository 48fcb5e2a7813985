/**
 *
 * This is automatically generated code.
 * DO NOT EDIT!!
 */
package iit.data.media;

import com.bellavia.lit.*;
import java.util.*;

public class Audio__Transporter extends Transporter {
	private static class filename_trans extends StringTransporter {
	   public filename_trans() { super("filename"); }
	   public String getValue(Object p) {
	       return ((iit.data.media.Audio)p).filename;
	   }
	   public void setValue(Object p, String v) {
	       ((iit.data.media.Audio)p).filename = v;
	   }

	}

	private static class volume_trans extends FloatTransporter {
	   public volume_trans() { super("volume"); }
	   public float getValue(Object p) {
	       return ((iit.data.media.Audio)p).volume;
	   }
	   public void setValue(Object p, float v) {
	       ((iit.data.media.Audio)p).volume = v;
	   }

	}

    static private FieldTransporter[] fields = {
                      new filename_trans(),
                      new volume_trans(),
    };

    private static class Factory implements Transportable.Factory {
         public Object create()
             { return new iit.data.media.Audio(); }
    }

    static TransportableDescription description =
                             new TransportableDescription(
                                    "iit.data.media.Audio",
				      null,
                                     fields,
                                     0xcaf5f624,
                                     "UNKNOWN",
                                     new Factory());
    public TransportableDescription getDescription() {return description; }
}

