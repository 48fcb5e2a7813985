/*
 * Holds a dialog's label, activation state, synonym lists and match patterns, and scores speech
 * hypotheses against them. Synonyms are parsed lazily into syn_map on first use, and edits to
 * synonyms after that are not seen until initialize runs again. isMatch(Hypothesis) passes that
 * map to each Match and keeps the best matching confidence.
 */
package iit.data.IC;

import com.bellavia.lit.Transportable;

import iit.data.speech.recognition.Hypothesis;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

public class DialogDefinition implements Transportable
{
    public        String           label;
    public        boolean          active        = false;
    public        long             deactivateAt  = -1;
    public        Vector<String>   synonyms      = new Vector<String>();
    public        Vector<Match>    matches       = new Vector<Match>();

    /**
     * Maps each alternate word to its canonical word; it stays null until initialize builds it.
     */
    private       Hashtable<String, String> syn_map = null;

    /**
     *  Collects into <i>keyWords</i> all (String) words referenced by the current Dialog.<br>
     *  Uses both SYNONYMS and MATCHES.<br>
     */
    public void getKeyWords(HashSet<String> keyWords)
    {
        if (syn_map == null) initialize();
        for (String key : syn_map.keySet()) keyWords.add(key);
        if (matches != null) for (Match match : matches) match.getKeyWords(keyWords);
    }

    public Hashtable<String, String> getSynonyms()
    {
        if (syn_map == null) initialize();
        return syn_map;
    }

    public boolean isMatch(String hypothesis, String result)
    {
        if      (hypothesis == result) return true;
        else if (hypothesis == null || result == null) return false;
        else if (hypothesis.equalsIgnoreCase(result)) return true;
        if (syn_map == null) initialize();
        // The lookup is case-sensitive on the hypothesis; only the final comparison with result
        // ignores case.
        String canonical = syn_map.get(hypothesis);
        return canonical != null && canonical.equalsIgnoreCase(result);
    }

    public void initialize()
    {
        syn_map = new Hashtable<String, String>();
        if (synonyms == null) return;
        for(String syn : synonyms)
        {
            // Entries are colon-separated with the canonical word first, so "yes:yeah:yep" maps
            // yeah and yep to yes.
            String[] words = syn.split(":");
            for(int i=1; i<words.length; i++) syn_map.put(words[i], words[0]);
        }
    }

    // hypothesis is not null
    public int isMatch(Hypothesis hypothesis)
    {
        int        confidence = -1;
        // A Match is tested only when its confidence beats the best so far; matching confidences
        // of 5 then 8 give 8, and -1 means none matched.
        for(Match m : matches)
            confidence = m.confidence > confidence && m.matches(hypothesis, getSynonyms()) ?
                    m.confidence : confidence;
        return confidence;
    }

    public int isMatch(DialogResult result)
    {
        // Null inputs give -1, the same as no match.
        if (result == null) return -1;
        if (result.hypothesis == null) return -1;
        return isMatch(result.hypothesis);
    }

}
