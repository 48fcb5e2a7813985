/*
 * Keeps one client's speech queue and grammars, and relays calls between the client and a BaseIC
 * controller. say() adds to the pending queue and prompts the controller. The controller's later
 * sayMore() moves one manuscript from pending to delivered and hands it back through
 * controller.say(). finishedOutput() drops delivered entries up to the finished one and reports
 * saidAll() once nothing is left. Any grammar change through the flagged methods makes the
 * controller reload grammars, and each callback into the client catches and prints any Throwable
 * so the controller keeps running.
 */
package iit.core.IC;

import iit.data.speech.recognition.Grammar;
import iit.data.speech.recognition.RecognitionState;
import iit.data.speech.synthesis.Manuscript;
import iit.debug.module.DebugModule;
import iit.interfaces.IC.InteractionController;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class ClientHandle implements InteractionController.Handle {

	/**
	 * Manuscripts queued by say() but not yet passed to the controller; guarded by synchronizing
	 * on the list itself.
	 */
	private LinkedList<Manuscript> pending  = new LinkedList<Manuscript>();
	/**
	 * Manuscripts handed to the controller and not yet finished, in hand-off order; where both
	 * locks are held, this one is taken first.
	 */
	private LinkedList<Manuscript> delivered = new LinkedList<Manuscript>();
	private Vector<Grammar> entryGrammars = new Vector<Grammar>();
	private Vector<Grammar> focusGrammars = new Vector<Grammar>();
	private boolean paused = false;
	private InteractionController.Client client;
	private BaseIC controller; 

	public ClientHandle(BaseIC controller,InteractionController.Client client) {
		this.client = client;
		this.controller = controller;
	}

	public String toString()
	{
		return  "ClientHandle: " + client.getName();
	}

	public void unregister() {
		controller.remove(this);
	}

	public void addGrammar(Grammar g,boolean isEntry) {
		if (isEntry)
			entryGrammars.add(g);
		else focusGrammars.add(g);

		// The controller rebuilds its grammars after each change; clearGrammar() with no argument
		// skips this step.
		controller.reloadGrammars();

	}

	public void removeGrammar(Grammar g,boolean isEntry) {
		if (isEntry)
			entryGrammars.remove(g);
		else focusGrammars.remove(g);

		controller.reloadGrammars();
	}

	public void clearGrammar(boolean isEntry){
		if (isEntry)
			entryGrammars.removeAllElements();
		else focusGrammars.removeAllElements();

		controller.reloadGrammars();
	}

	public void setExcited(boolean active)
	{
		if (active)
			controller.addExcited(this);
		else controller.removeExcited(this);
	}

	/**
	 * Empties both grammar sets without asking the controller to reload grammars.
	 */
	public void clearGrammar() {
		entryGrammars.removeAllElements();
		focusGrammars.removeAllElements();
	}

	public Collection<Grammar> getGrammars(boolean isEntryGrammar)
	{
		// Returns the stored vector itself, not a snapshot.
		return isEntryGrammar ? entryGrammars : focusGrammars ;
	}

	/**
	 * Queues the manuscript to be said.
	 */
	public void say(Manuscript m) {
		synchronized (pending) {
			pending.add(m);
		}
		// The controller decides when to call back sayMore(), which moves this manuscript on.
		controller.sayMore();
	}

	public void say(String text) {
		say(new Manuscript(text));
	}

	public void announce(Manuscript m)
	{
		controller.announce(m);
	}
	
	public void pretendInput(String utterance)
	{
		controller.pretendInput(utterance);
	}
	
	/**
	 * Remove an utterance so that is not said even
	 * if it is already queued up. 
	 * If it was already passed on to the Communication Controller,
	 * the controller will be asked to terminate the utterance.
	 */
	public void remove(Manuscript m)
	{
		// A manuscript still pending was never sent, so dropping it is enough; otherwise the
		// controller must stop it.
		boolean found = false;
		synchronized (pending) {
			found = pending.remove(m);
		}
		if (!found)
		{
			controller.remove(m);
			synchronized (delivered) {
				delivered.remove(m);
			}
		}
	}

	public List<Manuscript> getPending()
	{
		// Delivered items come first, then pending ones, giving the order in which they are or
		// will be spoken.
		LinkedList<Manuscript> lst = new LinkedList<Manuscript>();
		synchronized (delivered) {
			synchronized (pending) {
				for (Manuscript m : delivered)
					lst.addLast(m);
				for (Manuscript m : pending)
					lst.addLast(m);
			}
		}
		return lst;
	}
	/**
	 * Terminate all speechIO output that was triggered by calling say and announce.
	 */
	public void removeAllManuscripts() {
		LinkedList<Manuscript> ms = new LinkedList<Manuscript>();
		synchronized (delivered) {
			synchronized (pending) {
				while (delivered.size() > 0)
					ms.addLast(delivered.poll());
				pending.clear();
			}
		}
		// Controller removal runs after both locks are released.
		for (Manuscript m : ms)
			controller.remove(m);
	}
	
	/**
	 * Pauses all calls to say, moves the delivered output back to the
	 * pending queue and asks the client to pause.
	 * 
	 * Calling resumeSaying() will resume all remaining speech calls.
	 */
	public void pauseSaying()
	{
		DebugModule.debug("pauseSaying %s (%b)\n",getName(),paused);
		if (!paused)
		{
			paused = true;
			// Delivered items are reversed into ms and then pushed back with addFirst, which
			// restores their order ahead of the pending items. For example, delivered [a,b] and
			// pending [c] give ms [b,a] and then pending [a,b,c].
			LinkedList<Manuscript> ms = new LinkedList<Manuscript>();
			synchronized (delivered) {
				while (delivered.size() > 0)
					ms.addFirst(delivered.poll());
			}
			for (Manuscript m : ms) controller.remove(m);
			synchronized (pending) {
				for (Manuscript m : ms)
					pending.addFirst(m);
			}
			try { client.pause(); }
			catch(Throwable e) { e.printStackTrace(); }

		}
	}

	/**
	 * Removes a pause set during pauseSaying()---passing
	 * the request on to the client.
	 */
	public void resumeSaying()
	{
		DebugModule.debug("resumeSaying %s (%b)\n",getName(),paused);
		if (paused)
		{
			paused = false;
			try { client.resume(); }
			catch(Throwable e) { e.printStackTrace(); }
		}
	}

	public void releaseFocus()
	{
		controller.releaseFocus(this);
	}

	void startedOutput(String tag,Manuscript m)
	{
		DebugModule.debug("startedOutput %s %s\n",getName(),m);
		// Client callbacks fire only when a tag is given.
		if (tag != null)
			try {
				client.startedOutput(tag,m);
			} catch (Throwable e) { e.printStackTrace(); }
	}

	void finishedOutput(String tag,Manuscript m)
	{
		DebugModule.debug("finishedOutput %s %s\n",getName(),m);
		// Delivered entries ahead of m are taken as skipped and removed from the controller. For
		// example, delivered [a,b,c] with m = b removes a, drops b and leaves [c]. If m is null or
		// absent, delivered is emptied.
		LinkedList<Manuscript> remove = new LinkedList<Manuscript>();
		synchronized (delivered) {
			Manuscript d = delivered.poll();
			while(d != null && d != m)
			{
				remove.add(d);
				d = delivered.poll();
			}
		}
		for (Manuscript x : remove)
			controller.remove(x);

		if (m != null && tag != null)
			try {
				client.finishedOutput(tag,m);
			} catch (Throwable e) { e.printStackTrace(); }

		// saidAll() fires whenever delivered is empty after this call.
		if (delivered.size() == 0) 
			saidAll();
	}

	void startedRendering(String tag,Manuscript m)
	{
		DebugModule.debug("startedRendering %s %s\n",getName(),m);
		if (tag != null)
			try {
				client.startedRendering(tag,m);
			} catch (Throwable e) { e.printStackTrace(); }
	}

	void finishedRendering(String tag,Manuscript m)
	{
		DebugModule.debug("finishedRendering %s %s\n",getName(),m);
		if (tag != null)
			try {
				client.finishedRendering(tag,m);
			} catch (Throwable e) { e.printStackTrace(); }

	}

	/**
	 * Player has greenlighted this client to go ahead and attempt to output
	 * some more content.
	 */
	void sayMore()
	{
		DebugModule.debug("sayMore (%b) %s\n",paused,getName());
		// While paused nothing is handed on; the manuscripts wait in pending until a resume and
		// the next sayMore().
		if (!paused)
		{
			Manuscript m;
			synchronized (pending) {
				m = pending.poll();
			}
			// With no queued output, the client itself is asked for more.
			if (m == null)
			{
				try {
					client.sayMore();
				} catch (Throwable e) { e.printStackTrace(); }
			}
			else
			{
				synchronized (delivered) {
					delivered.addLast(m);
				}
				controller.say(this,m);
			}
		}
	}

	void saidAll()
	{
		DebugModule.debug("saidAll %s\n",getName());
		client.saidAll();
	}

	public String getName()
	{
		return client.getName();
	}

	void lostFocus()
	{
		try
		{
			client.lostFocus();
		}
		catch(Throwable e)
		{ e.printStackTrace(); }
		// Stops all of this client's queued and delivered output after the client is told.
		removeAllManuscripts();
	}

	void givenFocus()
	{
		// Clears the pause flag without calling client.resume().
		paused = false;
		try
		{
			client.givenFocus();
		}
		catch(Throwable e)
		{ e.printStackTrace(); }
	}


	int recognized(RecognitionState state) 
	{
		// The result is clamped to 0–100, so 150 becomes 100 and -1 becomes 0; a client that
		// throws counts as 0.
		int confidence = 0;
		try
		{
			confidence = client.recognized(state);
			if (confidence < 0)
				confidence = 0;
			else if (confidence > 100)
				confidence = 100;
		} catch(Throwable e)
		{
			e.printStackTrace();
		}
		return confidence;
	}

	void handleInput(RecognitionState state)
	{
		try { client.handleInput(state); }
		catch (Throwable e)
		{ e.printStackTrace(); }
	}


	Iterator<Manuscript> getFillerVoice()
	{
		return client.getFillerVoice();
	}

	boolean handleUnhandled(RecognitionState state)

	{
		return client.handleUnhandled(state);
	}


}
