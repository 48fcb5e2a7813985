/*
 * Named debug logger. It is switched on when the system property named by its label is "true", and
 * it then formats messages with timestamps counted from the first message written. In plain mode
 * text goes to stderr or a file through a PrintWriter. When the Debugger.lit property is true,
 * each message is formatted into a string buffer, stored in a reused DebugMessage and written as
 * an object through an XMLTransporterOut. Messages sent through error() also go out when debugging
 * is off and carry a stack trace.
 */
package iit.utils;

import com.bellavia.lit.LitUtils;
import com.bellavia.lit.Transportable;
import com.bellavia.lit.XMLTransporterOut;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;

/**
 * Typical debug system, querries system properties
 * for <name> to determine if debug level is on or off. And then provides
 * printf method for logging.
 */
public class Debugger {

    /**
     * Boolean.getBoolean is true only when the property equals "true", ignoring case.
     */
    public boolean do_debug = false;
    public boolean to_stderr = false;


    XMLTransporterOut debug_file = null;
    /**
     * One message object is reused for every call; tprintf is synchronized so calls do not
     * interleave on it.
     */
    DebugMessage m = new DebugMessage();

    boolean lit_it = false;
    private static String ERROR="ERROR";

    /**
     * Caches each tag's enable flag so its property is read once; consulted only in lit mode.
     */
    Hashtable<String,Boolean> tags = new Hashtable<String,Boolean>();
    long start_time = -1;


    private Debugger(String nm) {
        do_debug = Boolean.getBoolean(nm);
        label = nm;

        // If the property label.* is unset, every tag is allowed; otherwise its value decides.
        // With -Daudio=true -Daudio.*=false -Daudio.net=true, lit mode writes untagged messages,
        // errors and tag "net" only.
        if (System.getProperty(nm+".*")==null) {
            all_tags = true;
        } else {
            all_tags = Boolean.getBoolean(nm+".*");
        }

    }

    String label;
    boolean all_tags;

    public Debugger(String label, String fn) {
        this(label, fn, false);
    }

    StringWriter sw;
    PrintWriter pw;

    public Debugger(String label, String fn, boolean lit_it) {
        this(label);
        // The Debugger.lit property, not the lit_it argument, chooses the mode.
        this.lit_it = Boolean.getBoolean("Debugger.lit") ;
        try {

            if (this.lit_it) {
                // In lit mode pw writes into sw, so each formatted message can be captured as text
                // for m.text.
                sw = new StringWriter();  // print writer backed by a string buffer
                pw = new PrintWriter(sw);
                if (fn!=null) {
                    debug_file = new XMLTransporterOut(new FileOutputStream(fn));
                } else {
                    debug_file = new XMLTransporterOut(System.err);
                }
            } else {
                if (fn==null) {
                    pw = new PrintWriter(System.err);
                } else {
                    pw = new PrintWriter(fn);
                }
            }
        } catch (Exception e) {
            // When the output cannot be opened, debugging is turned off.
            do_debug = false;
            e.printStackTrace();
        }
    }

    public void printf(String fmt, Object ... os) { if (do_debug) tprintf("", fmt, os); }

    public synchronized void tprintf(String tag, String fmt, Object ... os) {
        // The tag is compared by reference, so messages sent through error() are written even with
        // debugging off, unless the output could not be opened.
        if (do_debug || tag==ERROR && (lit_it ? debug_file!=null : pw!=null)) {

            m.ts = System.currentTimeMillis();
            // The first message written sets start_time, so its ts is 0 and later ones are
            // milliseconds after it.
            if (start_time<0) start_time = m.ts;
            m.ts -= start_time;

            m.which = label ;
            m.tag = tag ;

            if (!lit_it) {
                // Transportable arguments are replaced inside the os array by their string form
                // before formatting.
                for (int i= 0; i<os.length; i++) {
                    if (os[i] instanceof Transportable) {
                        os[i] = LitUtils.toString((Transportable)os[i]);
                    }
                }
                if (tag.length()>0)
                    pw.printf("%s: %d: ", tag, m.ts);
                else
                    pw.printf("%d: ", m.ts);
                pw.printf(fmt, os);
                pw.println("");
                if (tag==ERROR) (new Error("STACKTRACE") ).printStackTrace(pw);
                pw.flush();
            } else {

                // Tag filtering applies only in lit mode; untagged and error messages always pass.
                if (!all_tags && tag!=ERROR && tag.length()>0) {
                    Boolean b = tags.get(tag);
                    if (b==null) {
                        b = new Boolean(Boolean.getBoolean(label+"."+tag));
                        tags.put(tag, b);
                    }
                    if (!b) return;
                }

                for (int i= 0; i<os.length; i++) {
                    if (os[i] instanceof Transportable) {
                        os[i] = LitUtils.toString((Transportable)os[i]);
                    }
                }

                pw.printf(fmt, os);

                m.text = sw.toString() ;

                if (tag==ERROR) (new Error("STACKTRACE") ).printStackTrace(pw);

                pw.flush();

                // Clearing the buffer makes the next message start from empty text.
                StringBuffer b = sw.getBuffer();
                b.delete(0, b.length());
                
                debug_file.writeObject(m);
            }
        }
    }

    public void error(String fmt, Object ... os) {
        tprintf(ERROR,fmt, os);
    }

}
