/*
 * Declares the calls a dialog handler answers: executing a recognition state, handling an
 * unhandled one, entering a state by its int id, and supplying filler manuscripts.
 */
package iit.interfaces.IC;

import iit.data.speech.recognition.RecognitionState;
import iit.data.speech.synthesis.Manuscript;

import java.util.Iterator;

public interface DialogHandler {



	public abstract void execute(RecognitionState state);

	/** @see InteractionController.Client#handleUnhandled(RecognitionState) */
	public abstract boolean handleUnhandled(RecognitionState state);

	public abstract void enterState(int stateId);

	public abstract Iterator<Manuscript> getFillerVoice();
}
