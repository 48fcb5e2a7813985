package iit.interfaces.speech.synthesis;

import iit.data.speech.synthesis.Manuscript;

/** The markup a renderer puts around the text it is given: start, then the fragments and
 * their text, then end. It may be called from another thread than the renderer's own.
 */
public interface TextMarkup {


    void start(StringBuffer output);
    /**
     * Each startFragment needs a matching endFragment, since Renderer.render requires matched
     * manuscript tags.
     */
    void startFragment(StringBuffer output, Manuscript manuscript);
    void addText(StringBuffer output, String text);
    void endFragment(StringBuffer output, Manuscript manuscript);
    void end(StringBuffer output);
    
}
