/*
 * Table of Info entries keyed by definition label. Entries are loaded from the .xml files in a
 * directory's info subfolder, and their definitions are mirrored into the interpreter returned by
 * the dialog client's getFocus. getMatches scores every entry against a dialog result and keeps
 * all entries tied at the top score. The add, rm, activate and deactivate methods act on whatever
 * getFocus returns at the time of the call.
 */
package iit.core.dialog;

import com.bellavia.lit.XMLTransporterIn;

import iit.core.IC.DialogClient;
import iit.data.IC.DialogResult;
import iit.data.IC.Info;
import iit.data.IC.Match;
import iit.interfaces.controller.SystemServices;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.util.Hashtable;
import java.util.Vector;

public class InfoDB
    extends Hashtable<String, Info>
{
    private DialogClient dialog_client;

    public InfoDB(DialogClient dialog_client)
    {
        this.dialog_client = dialog_client;
    }

    public Vector<Info> getMatches(DialogResult input) 
    {
        Vector<Info> ret = new Vector<Info>(); 
        System.err.printf("InfoDB matching %s\n", input.getInput());

        // Starting at 0 means entries scoring 0 are kept only while nothing scores higher, and
        // negative scores are never kept. For example, scores 0, 5, 5, 3 in iteration order return
        // the two entries that scored 5.
        int best = 0;
        for(Info info : values())
        {
            int confidence = info.definition.isMatch(input);
            System.err.printf("InfoDB match %d for %s\n", confidence, info.title);
            if(confidence > best)
            {
                ret.clear();
                best = confidence;
            }

            if(confidence == best)
                ret.add(info);
        }

        return ret;
    }

    public void load(String dirName)
    {
        // Only names ending in ".xml" inside dirName/info are taken.
        File[] files = SystemServices.getServices().listFiles(dirName + "/info", new FileFilter()
        {
            public boolean accept(File file)
            {
                return file.getName().endsWith(".xml");
            }
        });

        // A null listing skips both loading and addDefinitions.
        if(files == null)
            System.err.println("** no info files **");
        else
        {
            for(File f: files)
            {
                System.err.println("INFO FILE " + f.getPath());
                Info info;
                try 
                { 
                    BufferedInputStream in = 
                        new BufferedInputStream(SystemServices.getServices().openIn(f.getPath()));
                    XMLTransporterIn pileOfLit = new XMLTransporterIn(in);
                    // A file may hold several Info objects, and any other object type makes the
                    // cast throw, ending that file. put runs once per Match, so an Info whose
                    // definition has no matches is not stored, and a repeated label replaces the
                    // earlier entry.
                    while((info = (Info)pileOfLit.readObject()) != null)
                    {
                        for(Match match : info.definition.matches)
                        {
                            put(info.definition.label, info);
                        }
                    }
                    in.close();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            // Definitions are pushed to the interpreter only after every file has been read.
            addDefinitions();
        }
    }

    public void addDefinitions()
    {
        for(Info info : values())
            dialog_client.getFocus().addDefinition(info.definition);
    }

    public void rmDefinitions()
    {
        for(Info info : values())
            dialog_client.getFocus().rmDefinition(info.definition);
    }

    public void activate()
    {
        for(Info info : values())
            dialog_client.getFocus().addActive(info.definition);
    }

    public void deactivate()
    {
        for(Info info : values())
            dialog_client.getFocus().rmActive(info.definition);
    }
}
