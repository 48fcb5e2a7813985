/*
 * Turns recognized speech into dialog steps using two DialogInterpreters: the entry one while the
 * client lacks focus and the focus one once it has it. recognized() parses the input and stores
 * the best match, and handleInput() then acts on that stored match. It speaks, swaps the active
 * focus states and grammar, and runs the action. An optional DialogHandler array indexed by
 * current_state takes over action, filler and unhandled-input handling. The client observes both
 * interpreters and pushes their new grammars to the IC.
 */
package iit.core.IC;

import iit.core.dialog.DialogInterpreter;
import iit.data.IC.DialogResult;
import iit.data.IC.Match;
import iit.data.speech.recognition.Grammar;
import iit.data.speech.recognition.RecognitionState;
import iit.data.speech.synthesis.Manuscript;
import iit.debug.module.DebugModule;
import iit.interfaces.IC.DialogHandler;
import iit.interfaces.controller.Controller;

import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

public class DialogClient extends BaseICClient implements Observer {

	
	private DialogResult dialog_result;
	
	/**
	 * Index into dialog_states; -1 means no state has been entered yet.
	 */
	private int current_state = -1;
	private DialogHandler [] dialog_states = null;
	private DialogInterpreter entry = null, focus = null;
	boolean has_focus = false;
	
	
	public DialogClient(
			Controller controller,
			Object parent,
			String [] args) {
		super(controller,parent,args);
	
		entry = new DialogInterpreter("Entry Grammar");
		entry.initialise(controller,getStringAttribute("entry_dialog",null));
		entry.addObserver(this);

		focus = new DialogInterpreter("Focus Grammar");
		focus.initialise(controller,getStringAttribute("focus_dialog",null));
		focus.addObserver(this);
	}
	
	public void setDialogHandlers(DialogHandler [] states)
	{
		if (dialog_states != null) DebugModule.debug("Replacing dialog states");
		dialog_states = states;
		// The new handlers start with no current state until setCurrentState() or start() picks
		// one.
		current_state = -1;
	}
	
	public void setCurrentState(int i)
	{
		DebugModule.debug("set state from %d to %d\n",current_state,i);
		if (i != current_state)
		{
			int last_state = current_state;
			current_state = i;
			// The handler receives the previous index, which is -1 on the first entry.
			dialog_states[current_state].enterState(last_state);
		}
	}
	
	public int getCurrentState()
	{
		return current_state;
	}
	
	public DialogInterpreter getEntry() { return entry; }
	public DialogInterpreter getFocus() { return focus; }
	
	public Grammar getEntryGrammar()
	{
		return entry.getGrammar();
	}
	
	public Grammar getFocusGrammar()
	{
		return focus.getGrammar();
	}
	
	@Override
	public void update(Observable o, Object arg) {
		// Each interpreter change re-adds its grammar, with the entry grammar flagged as the entry
		// set.
		if (o == entry) getIC().addGrammar(getEntryGrammar(),true);
		if (o == focus) getIC().addGrammar(getFocusGrammar(),false);
	}
	
	@Override
	public void lostFocus() {
		has_focus = false;
	}

	@Override
	public void givenFocus() {
		has_focus = true;
		if (dialog_states != null)
		{
			// Waits in 200 ms steps until a state is chosen, for example by start() calling
			// setCurrentState(0). The state then re-enters itself, with its own index passed as
			// the previous one.
			while (current_state < 0) 
			{
				try { Thread.sleep(200); }
				catch(InterruptedException e) {};
			}
			dialog_states[current_state].enterState(current_state);
		}
	}

	@Override
	public int recognized(RecognitionState state) {
		dialog_result = parse(state);
		// rate the recognition
		int confidence;
		if (dialog_result != null) 
		{
			DebugModule.debug("[%s] input recognized as %s with confidence %f\n",getName(),dialog_result.theMatch.result,dialog_result.confidence);
			// The fractional part is cut off, so a confidence of 87.9 becomes 87.
			confidence = (int)dialog_result.confidence;
		}
		else
		{
			DebugModule.debug("[%s] input not recognized\n",getName());
			// -1 marks no match from the interpreter in use.
			confidence = -1;
		}
		return confidence;
	}
	
	
	private DialogResult parse(RecognitionState state) {
		return has_focus ? focus.bestMatch(state) : entry.bestMatch(state);
	}

	public DialogResult getDialogResult()
	{
		return dialog_result;
	}
	
	@Override
	public void handleInput(RecognitionState state) {
		// Acts only on a match stored by a preceding recognized() call.
		if (dialog_result == null)
		{
			DebugModule.debug("[%s] called without a dialog match??\n",getName());
			return;
		}

		Match m = dialog_result.theMatch;
		DebugModule.debug("[%s] result %s with confidence %f\n",getName(),m.result,dialog_result.confidence);
		// dialog --- speech, grammar changes and actions
		// say, white board output

		if (m.sayManuscript != null) say((Manuscript) m.sayManuscript);
		else if (m.say != null) say(m.say);

		// nowApplicable replaces the active focus states entirely, and the IC's focus grammars are
		// cleared and set to the rebuilt grammar.
		if (m.nowApplicable != null)
		{
			// change the dialog states
			focus.clearActive();
			for (String state_name : m.nowApplicable) focus.addActive(state_name);
			getIC().clearGrammar(false);
			getIC().addGrammar(getFocusGrammar(),false);
		}

		// execute the action
		if (m.result != null && m.result.length() > 0) 
		{
			// With handlers set, the current state runs the action and execute() is bypassed.
			if (dialog_states != null)
			{
				dialog_states[current_state].execute(state);
			}
			else execute(m.result,dialog_result,state);
		}
		else handled(dialog_result,state);

		// Clearing the match stops a second handleInput() from repeating the same action.
		dialog_result = null;
	}
	
	/**
	 * Here it only logs the action.
	 */
	public void execute(String action,DialogResult best_match,RecognitionState rs)
	{
		DebugModule.debug("[%s] EXECUTE %s for %s\n",getName(),action,rs);
	}
	
	public void handled(DialogResult best_match,RecognitionState rs)
	{
		DebugModule.debug("[%s] HANDLED: %s\n",getName(),rs); 
	}
	
	@Override
	public void start() {
		// State 0 is entered before the base start runs.
		if (dialog_states != null) setCurrentState(0);
		super.start();
	}

	@Override
	public Iterator<Manuscript> getFillerVoice() {
		// With handlers present, filler speech and unhandled input go to the current state;
		// otherwise the base behaviour applies.
		return dialog_states != null ? dialog_states[current_state].getFillerVoice() : super.getFillerVoice();
	}

	@Override
	public boolean handleUnhandled(RecognitionState state) {
		return dialog_states != null ? dialog_states[current_state].handleUnhandled(state) : super.handleUnhandled(state);
	}



}
