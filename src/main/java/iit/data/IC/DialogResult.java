/*
 * Records the dialog, hypothesis and chosen Match of a match, with a confidence of -1 until it is
 * set.
 */
package iit.data.IC;

import com.bellavia.lit.Transportable;

import iit.data.speech.recognition.Hypothesis;

public class DialogResult implements Transportable
{
    public DialogDefinition dialog;
    public Hypothesis       hypothesis;
    public Match            theMatch;
    public double           confidence = -1;

    public String getInput()
    {
        // Returns an empty string, never null, when there is no hypothesis.
        if (hypothesis == null) return "";
        return hypothesis.getText();
    }

    public String toString() { return "" + theMatch; }
}
