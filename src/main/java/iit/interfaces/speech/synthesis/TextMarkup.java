package iit.interfaces.speech.synthesis;

import iit.data.speech.synthesis.Manuscript;

/** Basics components on what a renderer must do.
 * Called from a different thread in a text stream; synchronisation needs to anticipate this.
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
