/*
 * Describes Speech to the com.bellavia.lit transport framework. It has accessors for start, end,
 * ended and the recognition result, each casting the passed Object to Speech. A factory and the
 * static TransportableDescription returned by getDescription complete it.
 */
package iit.data.IC;

import com.bellavia.lit.FieldTransporter;
import com.bellavia.lit.LongTransporter;
import com.bellavia.lit.ObjectTransporter;
import com.bellavia.lit.Transportable;
import com.bellavia.lit.TransportableDescription;
import com.bellavia.lit.Transporter;

import iit.data.speech.recognition.RecognitionState;

public class Speech__Transporter extends Transporter
{
    private static class start_trans extends LongTransporter
    {
        public start_trans() { super("start"); }
        public long getValue(Object tob) { return ((Speech) tob).start; }
        public void setValue(Object tob, long o) { ((Speech) tob).start = o; }
    }

    private static class end_trans extends LongTransporter
    {
        public end_trans() { super("end"); }
        public long getValue(Object tob) { return ((Speech) tob).end; }
        /**
         * Speech.endsAfter reads an end of 0 as speech still running, so a transported value of 0
         * keeps that meaning.
         */
        public void setValue(Object tob, long o) { ((Speech) tob).end = o; }
    }

    private static class ended_trans extends LongTransporter
    {
        public ended_trans() { super("ended"); }
        public long getValue(Object tob) { return ((Speech) tob).ended; }
        public void setValue(Object tob, long o) { ((Speech) tob).ended = o; }
    }

    private static class result_trans extends ObjectTransporter
    {
        public result_trans() { super("result"); }
        public Object getValue(Object tob) { return ((Speech) tob).result; }
        /**
         * The result must be a RecognitionState; Speech.toString needs it non-null, since it calls
         * bestResult on it.
         */
        public void setValue(Object tob, Object o) { ((Speech) tob).result = (RecognitionState) o; }
    }

    private static FieldTransporter[] fields =
    {
        new start_trans(),
        new end_trans(),
        new ended_trans(),
        new result_trans()
    };

    private static class Factory implements Transportable.Factory
    {
        /**
         * New instances have all three times at 0, so endsAfter is true for every frame until end
         * is set.
         */
        public Object create() { return new Speech(); }
    }

    static TransportableDescription description = new TransportableDescription(
            "iit.data.IC.Speech",
            null,
            fields,
            -1819896921,
            "UNKNOWN",
            new Factory()
    );

    public TransportableDescription getDescription() { return description; }
}
