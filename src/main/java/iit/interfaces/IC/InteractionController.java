package iit.interfaces.IC;

import iit.data.speech.recognition.Grammar;
import iit.data.speech.recognition.RecognitionState;
import iit.data.speech.synthesis.Manuscript;
import iit.interfaces.speech.synthesis.Synthesis;

import java.util.Iterator;
import java.util.List;

/*
 * Things which support communicating Speech to the IC.
 */
public interface InteractionController
{
	/**
	 * Name-service key. It uses the fully qualified interface name, like the other SERVICE keys
	 * here.
	 */
	public static final String SERVICE = InteractionController.class.getName();

	public abstract void addMonitor(Monitor monitor);

	public abstract void announce(Manuscript manuscript);

	public abstract void pretendInput(String inputPretence);

	/**
	 * Returns the Handle through which this Client queues speech and grammars. Handle.unregister
	 * reverses the registration.
	 */
	public abstract Handle register(Client client);

	public abstract void removeMonitor(Monitor monitor);

	/**
	 * The filter's shouldRecognize receives the pending speeches and decides whether they should
	 * be recognized.
	 */
	public abstract void setSnooping(SnoopFilter snoopingFilter);

	/**
	 * Declares no methods, so it only marks the objects passed to addMonitor and removeMonitor.
	 */
	public interface Monitor
	{
	}

	/** What a IC.Client can do. */
	public interface Handle
	{
		/**
		 * Activates the given Grammar. When all pending speeches have been
		 * output, the Grammar method toRecognizerSyntax is called, to get the
		 * current grammar, and then activate it in the speech recognizer.
		 * 
		 * @param grammar
		 *            The grammar object
		 * @param exclusive
		 *            true, to remove all other grammars, false to add to other
		 *            grammars present
		 */
		public abstract void addGrammar(Grammar grammar, boolean exclusive);

		/**
		 * A less common variant of say, useful when repeating an item. The item
		 * is NOT remove from its current location in the queue.
		 */
		public abstract void announce(Manuscript manuscript);

		/**
		 * Omits the Grammar from currently matched Speech.
		 */
		public void clearGrammar();

		/**
		 * In some cases it is required to ignore the speech grammar, for
		 * example when the application does not require user hints.
		 * 
		 * @param includeDuringSpeaking
		 *            include Speech produced during speaking (during 'speaking'
		 *            the Speech is matched to the Grammar too!?)
		 */
		public abstract void clearGrammar(boolean includeDuringSpeaking);

		/** Ask for the currently announced speeches. */
		public abstract List<Manuscript> getPending();

		/**
		 * The client looses the focus, even if it has a pending requirement.
		 * Useful when the client is finished.
		 */
		public abstract void releaseFocus();

		/**
		 * Drops a single Manuscript from this client's pending speeches. removeAllManuscripts
		 * drops every one.
		 */
		public abstract void remove(Manuscript manuscript);

		/*
		 * Can be called only when given/regained focus. Removes all speeches
		 * for the IC, regardless whether they are spoken or not.
		 */
		public abstract void removeAllManuscripts();

		/** Remove Grammar from matched Speech. */
		public abstract void removeGrammar(Grammar grammar, boolean includeDuringSpeaking);

		/**
		 * Queues speech for communicating through SpeechSynthesis. The speech
		 * is added to the pending speeches of the client. Synchronous method.
		 */
		public abstract void say(Manuscript manuscript);

		/**
		 * Text form of say(Manuscript), for callers that hold no Manuscript.
		 */
		public abstract void say(String text);


		/** Set the excited flag for the handle */
		public abstract void setExcited(boolean excited);

		/** Remove the IC from the pool. */
		public abstract void unregister();
	}

	/** How IC notifies the IC client. */
	public interface Client extends Synthesis.Client
	{
		/** Can return null when no fillers are available */
		public Iterator<Manuscript> getFillerVoice();

		/** This IC's name. */
		public abstract String getName();

		/** The IC gained the focus. */
		public abstract void givenFocus();

		/**
		 * Notifies that a complete Speech has been recognized by the client,
		 * and IC has given focus to this client.
		 */
		public abstract void handleInput(RecognitionState state);

		/**
		 * DialogHandler.handleUnhandled shares this signature and refers here for its meaning.
		 */
		public abstract boolean handleUnhandled(RecognitionState state);

		/**
		 * The IC lost the focus to another IC. If a speech is matched, a Void
		 * speech must be passed.
		 */
		public abstract void lostFocus();

		/** The current IC is paused */
		public abstract void pause();

		/** Is a key work indicative of this IC? */
		public abstract int recognized(RecognitionState state);

		/** un-paused */
		public abstract void resume();

		/** Been given focus, and all speeches from this IC have been voiced. */
		public abstract void saidAll();

		/**
		 * The IC context is paused even though there are currently no speeches
		 * in the queue. It attempts to make speeches, and calls this method
		 * when done. If no speeches are produces, returns silently. This allows
		 * higher level ICs to be placed 'on hold' while lower ICs produce
		 * speech to be voiced.
		 */
		public abstract void sayMore();
	}

	

}
