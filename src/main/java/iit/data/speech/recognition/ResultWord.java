/*
 * Transportable single recognised word; toString gives the word itself.
 */
package iit.data.speech.recognition;

import com.bellavia.lit.Transportable;

/** One recognised word. */
public class ResultWord implements Transportable
{
    public String word;

    public String toString() { return word; }
}
