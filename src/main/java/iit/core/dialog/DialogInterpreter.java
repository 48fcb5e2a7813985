/*
 * Keeps dialog definitions keyed by label, plus a subset marked active, and scores recognition
 * hypotheses against the Match entries of the active ones. Definitions come from XML object
 * streams. Every change to either set goes through update, which drops the cached grammar and
 * notifies Observers. Matching walks hypotheses, then active definitions, then their matches, and
 * keeps the single highest-confidence hit in one shared DialogResult. Definitions activated with a
 * deadline are removed once a match attempt finds the deadline has passed.
 */
package iit.core.dialog;

import com.bellavia.lit.LitUtils;
import com.bellavia.lit.TransporterIn;
import com.bellavia.lit.XMLTransporterIn;

import iit.core.controller.JavaSystemServices;
import iit.data.IC.DialogDefinition;
import iit.data.IC.DialogResult;
import iit.data.IC.Match;
import iit.data.speech.recognition.Grammar;
import iit.data.speech.recognition.Hypothesis;
import iit.data.speech.recognition.RecognitionState;
import iit.data.speech.recognition.ResultWord;
import iit.debug.module.DebugModule;
import iit.interfaces.controller.Controller;
import iit.interfaces.controller.SystemServices;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Set;
import java.util.Vector;

public class DialogInterpreter
    extends Observable
{
    /**
     * Keyed by label; adding a definition with an existing label replaces the old one.
     */
    protected Hashtable<String, DialogDefinition> definitions = new Hashtable<String, DialogDefinition>();
    /**
     * addActive keeps this list free of duplicates, compared by equals.
     */
    protected Vector<DialogDefinition> activeDefinitions = new Vector<DialogDefinition>();
    /**
     * Built lazily by getGrammar and cleared by update on every change.
     */
    private Grammar grammar = null;
    private String name;

    public DialogInterpreter(String name)
    {
        this.name = name;
    }

    public String dump()
    {
        StringBuilder sb = new StringBuilder(name);

        sb.append(": ");

        for(DialogDefinition dd: definitions.values())
            sb.append(LitUtils.toString(dd));

        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Definitions
    //

    public DialogDefinition addDefinition(DialogDefinition definition)
    {
        // Returns the definition previously stored under this label, or null.
        DialogDefinition ret = definitions.get(definition.label);
        definitions.put(definition.label, definition);
        update(null);
        return ret;
    }

    public Set<String> getAvailable()
    {
        // Returns the table's live key view, not a copy.
        return definitions.keySet();
    }

    public DialogDefinition rmDefinition(DialogDefinition definition)
    {
        return rmDefinition(definition.label);
    }

    public DialogDefinition rmDefinition(String label)
    {
        DialogDefinition ret = definitions.get(label);
        definitions.remove(label);
        update(null);
        return ret;
    }

    public void allActive()
    {
        // The list is rebuilt from scratch so nothing appears twice; the order follows Hashtable
        // iteration.
        activeDefinitions.clear();

        for(DialogDefinition dd: definitions.values())
            activeDefinitions.addElement(dd);

        update(null);
    }

    public void clearActive()
    {
        activeDefinitions.clear();
        update(null);
    }

    public void addActive(String label)
    {
        // -1 means no expiry, because matches only expires entries whose deactivateAt is above 0.
        addActive(label, -1);
    }

    public void addActive(String label, long when)
    {
        // An unknown label gives null, which the next overload ignores.
        addActive(definitions.get(label), when);
    }

    public void addActive(DialogDefinition dialogDefinition)
    {
        addActive(dialogDefinition, -1);
    }

    public void addActive(DialogDefinition dialogDefinition, long when)
    {
        if(dialogDefinition != null)
        {
            // The deadline is compared with System.currentTimeMillis, so when is an absolute epoch
            // time in milliseconds. Re-adding a definition that is already active only resets its
            // deadline and still fires update.
            dialogDefinition.deactivateAt = when;
            if(!activeDefinitions.contains(dialogDefinition))
            {
                activeDefinitions.addElement(dialogDefinition);
            }
            update(null);
        }
    }

    public void addActive(Collection<DialogDefinition> lst)
    {
        for(DialogDefinition dd: lst)
        {
            addActive(dd, -1);
        }
    }

    public void rmActive(String label)
    {
        rmActive(definitions.get(label));
    }

    public void rmActive(DialogDefinition dialogDefinition)
    {
        if(dialogDefinition != null)
        {
            activeDefinitions.remove(dialogDefinition);
            update(null);
        }
    }

    public void rmActive(Collection<DialogDefinition> lst)
    {
        for(DialogDefinition dd: lst)
            rmActive(dd);
    }

    /**
     * expr is a comma-separated list of names, each opened through SystemServices and loaded in
     * turn. For example, "a.xml,b.xml" loads two files.
     */
    public void initialise(Controller controller, String expr)
    {
        DebugModule.debug("app.root = %s\n", System.getProperty("app.root"), expr);
        DebugModule.debug("%s = %s\n", name, expr);
        if(expr != null)
        {
            String[] fileNames = expr.split(",");

            // split drops trailing empty strings, so only an expr made entirely of commas yields
            // an empty array; the whole expr is then tried as a single name.
            if(fileNames == null || fileNames.length == 0)
            {
                fileNames = new String[] { expr };
                fileNames[0] = expr;
            }

            for(String s: fileNames)
            {
                InputStream in  = SystemServices.getServices().openIn(s);
                loadDefinitions(in);
                try
                {
                    // Close errors are swallowed, including the NullPointerException from a null
                    // stream.
                    in.close();
                } catch(Exception e){}
            }

            DebugModule.debug("%s\n", dump());
        }
    }

    public void loadDefinitions(String name)
    {
        InputStream in = null;
        try
        {
            in = SystemServices.getServices().openIn(name);
            loadDefinitions(in);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        if(in != null)
        {
            try
            {
                in.close();
            } catch(Exception e){}
        }
    }

    public void loadDefinitions(InputStream in)
    {
        try
        {
            TransporterIn litin = new XMLTransporterIn(in);
            DialogDefinition d;
            Object x;

            // Objects are read until readObject returns null; anything that is not a
            // DialogDefinition is logged and skipped.
            while((x = litin.readObject()) != null)
            {
                if(x instanceof DialogDefinition)
                {
                    d = (DialogDefinition)x;
                    DebugModule.debug("LOADED DEFINITION:\n" + LitUtils.toString(d));
                }
                else
                {
                    DebugModule.debug("DialogInterpreter" +
                        ".loadDefinition expected " +
                        " a DialogDefinition got a " +  x.getClass().getName());
                    continue;
                }

                // Definitions with a null or empty label are dropped. Definitions flagged active
                // are activated with no deadline as they load.
                if(d.label != null && d.label.length() > 0)
                {
                    addDefinition(d);
                    if(d.active)
                        addActive(d);
                }
                else
                {
                    DebugModule.debug("DialogInterpreter" +
                                    ".loadDefinition invalid label " + d.label);
                }
            }
        }
        catch(Throwable x)
        {
            // Any failure stops reading this stream but keeps the definitions already added from
            // it.
            x.printStackTrace();
        }
    }

    public Grammar getGrammar()
    {
        Grammar ret;
        if(grammar != null)
            ret = grammar;
        else
        {
            grammar = new Grammar();
            grammar.keywords = getKeyWords();
            ret = grammar;
        }

        return ret;
    }

    public Vector<String> getKeyWords()
    {
        HashSet<String> accum = new HashSet<String>();
        // Keywords come only from active definitions. The set removes duplicates, so the resulting
        // order is unspecified.
        for(DialogDefinition dd: activeDefinitions)
            dd.getKeyWords(accum);

        Vector<String> ret = new Vector<String>();
        ret.addAll(accum);

        return ret;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Match
    //

    public DialogResult bestMatch(RecognitionState recognitionState)
    {
        DialogResult ret = new DialogResult();
        // Starting at -1 lets a Match with confidence 0 win the first comparison, but a result is
        // returned only if its confidence is above 0.
        ret.confidence = -1;

        // Every hypothesis shares one DialogResult, so the best hit across all of them wins. Ties
        // keep the earlier hit because the test is strictly greater.
        for(Hypothesis hypoth: recognitionState.getResults())
        {
            matches(hypoth, ret);
        }

        return ret.confidence > 0 ? ret : null;
    }

    public DialogResult matches(Hypothesis hypoth, DialogResult best)
    {
        // iterate over a copy, rmActive modifies activeDefinitions
        for(DialogDefinition dd: new Vector<DialogDefinition>(activeDefinitions))
        {
            // An entry past its deadline is reset to -1 and removed before it is matched, and the
            // removal fires update. For example, a deadline of now+5000 keeps a definition
            // matchable for five seconds.
            if(dd.deactivateAt > 0 && dd.deactivateAt < System.currentTimeMillis())
            {
                dd.deactivateAt = -1;
                rmActive(dd);
                continue;
            }

            matches(hypoth, dd, best);
        }

        return best.confidence > 0 ? best : null;
    }

    public DialogResult matches(Hypothesis hypoth, DialogDefinition dd, DialogResult best)
    {
        for(Match m: dd.matches)
        {
            // Confidence is compared first, so patterns that could not beat the current best skip
            // the more costly match test.
            if(m.confidence > best.confidence && m.matches(hypoth, dd.getSynonyms()))
            {
                best.confidence = m.confidence;
                best.hypothesis = hypoth;
                best.dialog = dd;
                best.theMatch = m;
            }
        }

        // best is updated in place; the return value is only a convenience.
        return best.confidence > 0 ? best : null;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Observable notification
    //
    void update(Object param)
    {
        // The grammar is cleared before observers are notified, so observers that call getGrammar
        // see the new keywords.
        grammar = null;
        setChanged();
        notifyObservers(param);
    }

    /**
     * Interactive test: loads one file, activates every definition, then matches each typed line
     * split on whitespace.
     */
    public static void main(String[] args) throws Exception
    {
        if(args.length != 1)
        {
            System.err.println("Usage DialogInterpreter < file>");
            System.exit(1);
        }

        SystemServices.setServices(new JavaSystemServices());
        DialogInterpreter dialogInterpreter = new DialogInterpreter("test");
        dialogInterpreter.loadDefinitions(args[0]);
        for(String s: dialogInterpreter.getAvailable())
            dialogInterpreter.addActive(s);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String read;

        System.err.print("Enter pattern to match: ");
        while((read = in.readLine()) != null)
        {
            read = read.trim();
            System.err.println("Read: " + read);

            String[] words = read.split("\\s+");

            if(words.length == 0)
                continue;

            Hypothesis hypoth = new Hypothesis();
            hypoth.words = new Vector<ResultWord>();

            for(String s: words)
            {
                ResultWord rw = new ResultWord();
                rw.word = s;
                hypoth.words.addElement(rw);
            }

            System.err.println("Testing:" + hypoth);
            DialogResult best = new DialogResult();
            // Calls matches directly, so only this one hypothesis is scored; null means nothing
            // scored above 0.
            best = dialogInterpreter.matches(hypoth, best);

            if(best != null)
                System.err.println("MATCHED:" + best);
            else
                System.err.println("FAILED");

            System.err.print("Enter pattern to match: ");
        }
        System.exit(0);
    }
}
