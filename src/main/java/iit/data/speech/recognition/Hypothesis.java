/*
 * Transportable list of recognised words, with getText joining them into one string.
 */
package iit.data.speech.recognition;

import com.bellavia.lit.Transportable;

import java.util.Vector;

/** One reading of an utterance: its words in order. */
public class Hypothesis implements Transportable
{
    public Vector<ResultWord> words;

    public Vector<ResultWord> getWords() { return words; }

    /** The words separated by single spaces, "" when there are none. */
    public String getText()
    {
        StringBuilder b = new StringBuilder();
        if (words != null)
            for (ResultWord w : words)
            {
                // The space goes in only once text exists, so "turn","left" gives "turn left" and
                // an empty first word leaves no leading space.
                if (b.length() > 0) b.append(' ');
                b.append(w.word);
            }
        return b.toString();
    }

    public String toString() { return "[" + getText() + "]"; }
}
