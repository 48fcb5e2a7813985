package iit.data.IC;

import com.bellavia.lit.Transportable;

import iit.data.speech.recognition.Hypothesis;
import iit.data.speech.recognition.ResultWord;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class Match implements Transportable
{
    /**
     * Word list built from pattern on first use. A later change to pattern is not seen, and the
     * list is never transported.
     */
    private       Vector<String>   recog              = null;
    public        String           pattern;            /* input pattern matched */
    public        int              confidence;         /* to choose best match */
    public        String           result;             /* what to execute if success */
    public        String           say;                /* what to say if success */
    public        Transportable    sayManuscript;
    public        Vector<String>   nowApplicable;
    private final String           STAR="*";
    
    // add each static word of the pattern into keyWords
    // dynamic words are identified using * in the match pattern eg 
    // what is the * of a pushup
    // a pattern consisting of a single * adds the star itself

    public void getKeyWords(HashSet<String> keyWords)
    {
        if (recog == null) init();

        int nstars = 0;
        int nwords = 0;
        
        for(String word : recog)
        	
        if (!STAR.equals(word))
        	{
        	nwords++;
        	keyWords.add(word);
        	
        	}
        else
        	nstars++;
        
        if (nwords == 0 && nstars == 1)
        	
        	keyWords.add(STAR);
    }
    
    // Returns the canonical form if there is one, otherwise word
    private String canonical(String word, Hashtable<String, String> synonyms)
    {
        // The lookup is case-sensitive. A word with no synonym entry stands for itself.
        String canon = synonyms.get(word);
        return (canon == null) ? word : canon;
    }

    public boolean matches(Hypothesis in, Hashtable<String, String> synonyms)
    {
        if (recog == null) init();
        // An empty or all-punctuation pattern never matches anything.
        if (recog.size() == 0) return false;
        boolean lastIsStar = false;
        Iterator<ResultWord> inwords = in.getWords().iterator();
        for(String pattword : recog)
        {
            if ("*".equals(pattword))
            {
                lastIsStar = true;
                continue;
            }

            // More pattern words than input words fails the match.
            if (!inwords.hasNext()) return false;

            // "what is the * of a pushup" against "what is the count of a pushup": the star lets
            // "count" be skipped until "of" is found.
            String inword = canonical(inwords.next().word, synonyms);
            // After a star, input words are skipped up to the first equal word, without
            // backtracking. So "* a b" fails on "a a b". Without a star the very next word must be
            // equal.
            while(!pattword.equalsIgnoreCase(inword))
                if (inwords.hasNext() && lastIsStar) inword = canonical(inwords.next().word, synonyms);
                else return false;
            lastIsStar = false;  /*a star followed by a match returns to initial state*/
        }
        // Leftover input words are accepted only when the pattern ends with a star.
        if (!lastIsStar && inwords.hasNext()) return false;
        return true;
    }
    
    private void init()
    {
        recog = new Vector<String>();
        // split drops trailing empty pieces, so a final star is restored below. "* a" gives * a,
        // and "a ** b" gives a * * b. A null pattern throws NullPointerException.
        String[] pieces = pattern.split("[*]");
        for(int i=0; i<pieces.length; i++)
        {
            if (i>0) recog.add("*");
            // Splitting on non-word characters drops punctuation. "what's up" becomes what, s, up.
            String[] words = pieces[i].trim().split("\\W");
            for(String word : words)
            {
                word = word.trim();
                if (word.length() > 0) recog.add(word);
            }
        }
        if (pattern.trim().endsWith("*")) recog.add("*");
    }

    public String toString()
    {
        // Colon-separated fields. Each nowApplicable entry is followed by a comma.
        String ans = "MATCH:" + pattern + ":" + confidence + ":" + (result==null ? "" : result) + ":" + (say==null ? "" : say) + ":";
        if (nowApplicable != null) for(String s : nowApplicable) ans += s + ",";
        return ans;
    }
}
