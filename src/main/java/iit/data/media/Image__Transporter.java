/**
 *
 * This is automatically generated code.
 * DO NOT EDIT!!
 */
package iit.data.media;

import com.bellavia.lit.*;
import java.util.*;

public class Image__Transporter extends Transporter {
	private static class filename_trans extends StringTransporter {
	   public filename_trans() { super("filename"); }
	   public String getValue(Object p) {
	       return ((iit.data.media.Image)p).filename;
	   }
	   public void setValue(Object p, String v) {
	       ((iit.data.media.Image)p).filename = v;
	   }

	}

	private static class duration_trans extends IntTransporter {
	   public duration_trans() { super("duration"); }
	   public int getValue(Object p) {
	       return ((iit.data.media.Image)p).duration;
	   }
	   public void setValue(Object p, int v) {
	       ((iit.data.media.Image)p).duration = v;
	   }

	}

    static private FieldTransporter[] fields = {
                      new filename_trans(),
                      new duration_trans(),
    };

    private static class Factory implements Transportable.Factory {
         public Object create()
             { return new iit.data.media.Image(); }
    }

    static TransportableDescription description =
                             new TransportableDescription(
                                    "iit.data.media.Image",
				      null,
                                     fields,
                                     0x7f2ddfb6,
                                     "UNKNOWN",
                                     new Factory());
    public TransportableDescription getDescription() {return description; }
}

