/*
 * Transportable recognition result: a type and its hypotheses, with helpers to read the best text
 * and to build a one-hypothesis final result from plain text.
 */
package iit.data.speech.recognition;

import com.bellavia.lit.Transportable;

import java.util.Vector;

/** The state of a recognition: its type and the hypotheses, best first. */
public class RecognitionState implements Transportable
{
    /** 1 for a final result. */
    public int type;
    public Vector<Hypothesis> results;

    public Vector<Hypothesis> getResults()
    {
        // Created on first use so callers may add to it directly; bestResult and toString never
        // create it, and toString prints null instead.
        if (results == null) results = new Vector<Hypothesis>();
        return results;
    }

    /** The text of the best hypothesis, "" when there is none. */
    public String bestResult()
    {
        if (results == null || results.isEmpty()) return "";
        return results.get(0).getText();
    }

    /** A final result of one hypothesis: the text's words split on white space. */
    public static RecognitionState fakeRecognitionState(String text)
    {
        Hypothesis h = new Hypothesis();
        h.words = new Vector<ResultWord>();
        // Example: "  hi   there " gives hi and there; empty text splits into one empty string,
        // which the length check skips, leaving a hypothesis with no words.
        for (String s : text.trim().split("\\s+"))
        {
            if (s.length() == 0) continue;
            ResultWord w = new ResultWord();
            w.word = s;
            h.words.add(w);
        }
        RecognitionState rs = new RecognitionState();
        rs.type = 1;
        rs.getResults().add(h);
        return rs;
    }

    public String toString() { return "{" + type + ": " + results + "}"; }
}
