/*
 * One debug message: text, time offset, source label and tag.
 */
package iit.utils;

import com.bellavia.lit.Transportable;

public class DebugMessage implements Transportable {
    public String text;
    public long ts;
    public String which;
    public String tag = "";
}
