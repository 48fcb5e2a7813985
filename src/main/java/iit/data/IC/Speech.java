package iit.data.IC;

import com.bellavia.lit.Transportable;

import iit.data.speech.recognition.RecognitionState;

public class Speech implements Transportable
{
    public RecognitionState result;         // the result of a recognition
    public long start;
    public long end;
    public long ended;

    // an end of 0 means the speech has not ended yet
    public boolean endsAfter(long frame)
    {
        return end == 0 || end > frame;
    }

    public int getLength()
    {
        // While end is 0 (not ended) this gives -start. The cast to int truncates differences
        // beyond the int range.
        return (int) (end - start);
    }
    public String toString()
    {
        // result must not be null here, or a NullPointerException is thrown.
        return "{Speech: " + start + ":" + end + "++" + ended + "} " + result.bestResult();
    }
}
