package iit.core.IC;

import iit.data.speech.recognition.Grammar;
import iit.data.speech.recognition.RecognitionState;
import iit.data.speech.synthesis.Manuscript;
import iit.interfaces.IC.ChatBot;
import iit.interfaces.IC.InteractionController;
import iit.interfaces.controller.Controller;
import iit.utils.ModuleBase;

import java.util.Collection;
import java.util.Iterator;

public class BaseICClient extends ModuleBase implements InteractionController.Client 
{
	private InteractionController.Handle ic_handle;
    private ChatBot chatbot;
	/**
	 * Fillers are read when a filler voice is created, so replacing the array affects later
	 * sessions only.
	 */
	public String[] fillers = new String[] {"okay."};
	public InteractionController.Handle getIC() { return ic_handle; }
	
	public BaseICClient(Controller controller, Object parent, String[] args) {
		super(controller, parent, args);
	}
	
	@Override
	public void initialise() {
		// Both grammar getters are called here, so a subclass missing either one fails during
		// initialise.
		InteractionController ic = findModule(InteractionController.class);
		ic_handle = ic.register(this);
		// The entry grammar is registered as omnipresent, so it matches whichever client has
		// focus. The focus grammar is active only while this client holds focus.
		ic_handle.addGrammar(getEntryGrammar(), true);
		ic_handle.addGrammar(getFocusGrammar(), false);
        chatbot = findModule(ChatBot.class, false);
	}
	
	// Convenience methods: conversions and proxies
    public void say(String phrase) {
	    say(new Manuscript(phrase));
    }
    public void say(Manuscript m) {
	    getIC().say(m);
	}
    public void say(Collection<Manuscript> manuscripts) {
	    // Manuscripts are queued in the collection's iteration order.
	    for (Manuscript manuscript : manuscripts) {
		    getIC().say(manuscript);
	    }
    }
	public void removeAllManuscripts() {
		getIC().removeAllManuscripts();
	}

	// Recognition is distributed to a client by means of a recognition function
	//  a. Returns ranking of likelihood the utterance was intended for this module
	//  b. May ask for a pause to examine the output
	//  c. May ask for more information using a synthesized prompt

	// Clients should define a grammar for embedding into the application
	//  a. Grammars should define keywords

	// Multiple actions may be launched from a single continuous utterance

	private void mustOverride(String method_name) {
		// This throws, so the return statements after the calls are never reached. Subclasses must
		// override every method that calls it.
		throw new Error(getClass().getName() + " Must override " + method_name);
	}

	// Called when the client will no longer get the output of say() because it MUST respond to something else. (THIS IS NOT A LOOP)
	@Override
	public void lostFocus() {
		mustOverride("lostFocus()");
	}

	// Called when the client gains focus
	@Override
	public void givenFocus() {
		mustOverride("givenFocus()");
	}

	//given a piece of recognition, how does the client like it?
	@Override
	public int recognized(RecognitionState state) {
		mustOverride("recognized()");
		return 0;
	}

	//handle a piece of input
	@Override
	public void handleInput(RecognitionState state) {
		mustOverride("handleInput()");
	}

	@Override
	public Iterator<Manuscript> getFillerVoice() {
		return defaultFillerVoice();
	}

	// Create a new iterator over "fillers" that should buy time while waiting for the user to say/ do something useful
	public Iterator<Manuscript> defaultFillerVoice() {
		// Each call returns a new iterator, so every filler session starts at the first entry of
		// fillers.
		return new FillerVoice(fillers);
	}
	// By default, give output to tell the user what has been misheard.
	@Override
	public boolean handleUnhandled(RecognitionState state) {
		return defaultHandleUnhandled(state);
	}

	public boolean defaultHandleUnhandled(RecognitionState state) {
		String reply;
		if (chatbot != null)
			reply = chatbot.chat(state.bestResult());
		else
			reply = String.format("I heard %s. please say again?", state.bestResult());

		getIC().announce(new Manuscript(reply));
		// Returning true tells the controller the input was dealt with, so it gives no reply of
		// its own.
		return true;
	}

	public String getChat(String phrase) {
		// This is null when no chatbot module was found.
		return (chatbot == null) ? null : chatbot.chat(phrase);
	}
	
	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}
	
	@Override
	public void sayMore() {
	}

	@Override
	public void saidAll() {
	}

	@Override
	public void startedRendering(String tag, Manuscript manuscript) {
	}

	@Override
	public void finishedRendering(String tag, Manuscript manuscript) {
	}

	@Override
	public void startedOutput(String tag, Manuscript manuscript) {
	}

	@Override
	public void finishedOutput(String tag, Manuscript manuscript) {
	}

	@Override
	public String getName() {
		return getClass().getName();
	}

	public Grammar getEntryGrammar() {
		mustOverride("getEntryGrammar()");
		return null;
	}

	public Grammar getFocusGrammar() {
		mustOverride("getFocusGrammar()");
		return null;
	}
}
