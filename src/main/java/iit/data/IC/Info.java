/*
 * Bundles a title, a spoken description, a filename and a dialog definition; main builds one from
 * the command line and prints it as XML.
 */
package iit.data.IC;

import com.bellavia.lit.Transportable;
import com.bellavia.lit.XMLTransporterOut;

import iit.data.speech.synthesis.Manuscript;

public class Info implements Transportable
{
    public String           title;
    public Manuscript       description;
    public String           filename;
    public DialogDefinition definition;

    public static void main(String args[]) throws Exception
    {
        // args[0] must name Info or a subclass with a public no-argument constructor, or else
        // creation or the cast fails.
        Info info = (Info) Class.forName(args[0]).newInstance();
        info.title = args[1];
        info.filename = args[2];
        info.description = new Manuscript(args[3]);
        info.definition = new DialogDefinition();
        DialogDefinition d = info.definition;
        // InfoDB keys the entries by this label.
        d.label = info.title;
        d.matches.add(new Match());
        XMLTransporterOut xmlo = new XMLTransporterOut(System.out);
        xmlo.writeObject(info);
    }
}
