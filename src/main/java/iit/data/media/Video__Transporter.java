/**
 *
 * This is automatically generated code.
 * DO NOT EDIT!!
 */
package iit.data.media;

import com.bellavia.lit.*;
import java.util.*;

public class Video__Transporter extends Transporter {
	private static class filename_trans extends StringTransporter {
	   public filename_trans() { super("filename"); }
	   public String getValue(Object p) {
	       return ((iit.data.media.Video)p).filename;
	   }
	   public void setValue(Object p, String v) {
	       ((iit.data.media.Video)p).filename = v;
	   }

	}

    static private FieldTransporter[] fields = {
                      new filename_trans(),
    };

    private static class Factory implements Transportable.Factory {
         public Object create()
             { return new iit.data.media.Video(); }
    }

    static TransportableDescription description =
                             new TransportableDescription(
                                    "iit.data.media.Video",
				      null,
                                     fields,
                                     0xf69d6553,
                                     "UNKNOWN",
                                     new Factory());
    public TransportableDescription getDescription() {return description; }
}

