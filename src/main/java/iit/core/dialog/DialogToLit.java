/*
 * Converts a line-based dialog text file into the XML object stream that DialogInterpreter loads.
 * Blank lines and lines starting with # are skipped. Each NAME= line writes out the previous
 * definition and starts a new one, and the ACTIVE=, SYN= and PATTERN= lines that follow fill it
 * in. The last definition is written once input ends.
 */
package iit.core.dialog;

import com.bellavia.lit.XMLTransporterOut;

import iit.data.IC.DialogDefinition;
import iit.data.IC.Match;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.Vector;

public class DialogToLit
{
    public static void main(String[] args)
        throws Exception
    {
        if(args.length != 2)
        {
            System.err.println("Usage: DialogToLit <InFile> <OutFile>");
            System.exit(1);
        }

        BufferedReader in = new BufferedReader(new FileReader(args[0]));
        BufferedOutputStream outs = new BufferedOutputStream(new FileOutputStream(args[1]));
        XMLTransporterOut out = new XMLTransporterOut(outs);
        String read;
        DialogDefinition current = null;

        while((read = in.readLine()) != null)
        {
            read = read.trim();

            // Lines are trimmed first, so indented comments are skipped too.
            if(read.length() == 0 || read.startsWith("#"))
                continue;

            if(read.startsWith("NAME="))
            {
                // A definition is written only when the next NAME= line arrives or when input
                // ends.
                if(current != null)
                {
                    out.writeObject(current);
                }

                current = new DialogDefinition();
                current.label = read.substring("NAME=".length());
            }
            else if(current == null)
            {
                // Lines before the first NAME= are reported and ignored.
                System.err.println("First entry must be a NAME=. Not " + read);
                continue;
            }
            else if(read.startsWith("ACTIVE="))
            {
                // Any value other than "true", in any case, sets the flag to false.
                current.active = read.substring("ACTIVE=".length()).equalsIgnoreCase("true");
            }
            else if(read.startsWith("SYN="))
            {
                if(current.synonyms == null)
                    current.synonyms = new Vector<String>();
                current.synonyms.addElement(read.substring("SYN=".length()));
            }
            else if(read.startsWith("PATTERN="))
            {
                // The format is pattern:confidence[:result[:say[:applicable...]]]. For example,
                // "hello there:80:greet::menu,help" gives pattern "hello there", confidence 80,
                // result "greet", say null and one nowApplicable entry, "menu,help".
                String patternList = read.substring("PATTERN=".length());
                String[] parts = patternList.split(":");
                Match match = new Match();
                match.pattern = parts[0];
                // A missing or non-numeric confidence throws, which ends the whole conversion.
                match.confidence = Integer.parseInt(parts[1]);
                if(parts.length > 2)
                {
                    match.result = parts[2];
                    // Empty fields are stored as null.
                    if(match.result == null || match.result.length() == 0)
                        match.result = null;
                }
                if(parts.length > 3)
                {
                    match.say = parts[3];
                    if(match.say == null || match.say.length() == 0)
                        match.say = null;
                }
                if(parts.length > 3)
                {
                    match.say = parts[3];
                    if(match.say == null || match.say.length() == 0)
                        match.say = null;
                }
                if(parts.length > 4)
                {
                    match.nowApplicable = new Vector<String>();
                    // Every field from the fifth onward becomes a nowApplicable entry.
                    for(int i = 4; i < parts.length; i++)
                    {
                        match.nowApplicable.addElement(parts[i]);
                    }
                }

                if(current.matches == null)
                    current.matches = new Vector<Match>();
                current.matches.addElement(match);
            }
            else
            {
                // Unknown keys are reported and skipped.
                System.err.println("UNEXPECTED: " + read);
                continue;
            }
        }

        if(current != null)
            out.writeObject(current);

        out.close();
    }
}
