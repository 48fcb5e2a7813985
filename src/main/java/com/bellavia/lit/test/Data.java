/*
 * Test record with two ints, a name, a cached reference and a Data link; toString shows only n.
 */
package com.bellavia.lit.test;

import com.bellavia.lit.CachedReference;
import com.bellavia.lit.Transportable;

public class Data implements Transportable {

    public int n;

    public int to;

    public CachedReference other;

    public String name;

    public Data next;

    public String toString() {
        return "D:" + n;
    }
}
