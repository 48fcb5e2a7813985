package iit.data.speech.recognition;

import com.bellavia.lit.StringTransporter;
import com.bellavia.lit.FieldTransporter;
import com.bellavia.lit.Transportable;
import com.bellavia.lit.TransportableDescription;
import com.bellavia.lit.Transporter;

/**
 * Field list for ResultWord.
 */
public class ResultWord__Transporter extends Transporter
{
    private static class word_trans extends StringTransporter
    {
        public word_trans() { super("word"); }
        public String getValue(Object tob) { return ((ResultWord) tob).word; }
        public void setValue(Object tob, String o) { ((ResultWord) tob).word = o; }
    }

    private static FieldTransporter[] fields =
    {
        new word_trans()
    };

    private static class Factory implements Transportable.Factory
    {
        public Object create() { return new ResultWord(); }
    }

    static TransportableDescription description = new TransportableDescription(
            "iit.data.speech.recognition.ResultWord",
            null,
            fields,
            -544465649,
            "UNKNOWN",
            new Factory()
    );

    public TransportableDescription getDescription() { return description; }
}
