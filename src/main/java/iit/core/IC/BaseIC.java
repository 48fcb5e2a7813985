package iit.core.IC;

import iit.data.IC.Speech;
import iit.data.debug.BaseControl;
import iit.data.debug.NumberControl;
import iit.data.speech.recognition.Grammar;
import iit.data.speech.recognition.Hypothesis;
import iit.data.speech.recognition.RecognitionState;
import iit.data.speech.recognition.ResultWord;
import iit.data.speech.synthesis.Manuscript;
import iit.debug.module.DebugModule;
import iit.interfaces.IC.ChatBot;
import iit.interfaces.IC.InteractionController;
import iit.interfaces.IC.SnoopFilter;
import iit.interfaces.controller.Controller;
import iit.interfaces.speech.recognition.Recognition;
import iit.interfaces.speech.synthesis.Synthesis;
import iit.utils.Attributes;
import iit.utils.ModuleBase;
import iit.utils.Randomized;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

public class BaseIC extends ModuleBase implements InteractionController, Recognition.Client, Synthesis.Client {
	private Synthesis tts;
	private Recognition asr;
	private ChatBot chatbot;

	// controls volume when not trying to do ASR (set from debug)
	private double normalVolume = 1.0;
	// controls volume when trying to do ASR (set from debug)
	private double noiseVolume = 0.5;
	// whether outputting "filler text" instead of say() output
	private Iterator<Manuscript> filler_voice = null;

	// SNOOPING code
	// Non-null when actively snooping.
	private SnoopFilter snooping;
	private Vector<InteractionController.Monitor> monitors;
	// Are we recording noise?
	private boolean noise = false;
	private int count;

	// Send the controls
	private void setupDebug() {
		new NumberControl("Normal volume ", "The volume set when not trying to perform ASR", 0.0, 100.0, normalVolume) {
			@Override
			public void update(BaseControl control) {
				NumberControl number = (NumberControl)control;
				// The 0–100 slider is stored as a fraction; for example, 50 becomes 0.5.
				normalVolume = number.value / 100.0;
				setVolume();
			}
		}.send();
		new NumberControl("Volume during ASR ", "The volume set when trying to perform ASR", 0.0, 100.0, noiseVolume) {
			@Override
			public void update(BaseControl control) {
				NumberControl number = (NumberControl)control;
				noiseVolume = number.value / 100.0;
				setVolume();
			}
		}.send();
	}

	public BaseIC(Controller controller, Object parent, String[] args) {
		super(controller, parent, args);

		Attributes.addDescription("IC.normalVolume", "The default output volume when NOT processing speech");
		Attributes.addDescription("IC.asrVolume", "The output volume when processing speech");

		// Attributes are read once at construction. Without them, the defaults 1.0 and 0.5 apply.
		normalVolume = getDoubleAttribute("IC.normalVolume", normalVolume);
		noiseVolume = getDoubleAttribute("IC.asrVolume", noiseVolume);
	}
	
	public static final String AUTOTAG = "BaseIC";
	@Override
	public void register() {
		controller.getNameServer().register(SERVICE, this);
	}

	@Override
	public void initialise() {
		controller.getNameServer();
		asr = findModule(Recognition.class);
		tts = findModule(Synthesis.class);
		chatbot = findModule(ChatBot.class, false);

		asr.addClient(this);
		tts.registerClient(this);

		setupDebug();
	}
	
	@Override
	public void run() {
		setVolume(false);
		// Initial greeting has highest priority
		Attributes.addDescription("IC.greet", "The text to say when system starts");
		String greeting = getStringAttribute("IC.greet", null);
		// With no greeting configured, or a blank one, start-up continues at once. Otherwise it
		// continues from finishedOutput when the greeting ends.
		if (greeting == null) {
			greetingFinished();
			return;
		}

		greeting = greeting.toLowerCase().trim();
		if (greeting.length() > 0) {
			Manuscript manuscript = new Manuscript(greeting);
			manuscript.tag = INITIAL_GREETING_TAG;
			announce(manuscript);
		} else {
			greetingFinished();
		}
	}

	private void greetingFinished() {
		/// Simulate input text once the system has started up.
		Attributes.addDescription("IC.start", "The text to simulate as input on system start");
		String start = getStringAttribute("IC.start", null);
		if (start != null) {
			start = start.toLowerCase().trim();
			if (start.length() > 0) {
				Speech speech = new Speech();
				// The start text is dispatched as a fake recognition before continuous ASR begins.
				speech.result = RecognitionState.fakeRecognitionState(start);
				dispatch(speech);
			}
		}

		if (asr.isContinuous()) {
			asr.startRecognition(0);
		}
	}

	@Override
	public void setSnooping(SnoopFilter snoopFilter) {
		// Snooping is only supported in continuous mode. Otherwise the call changes nothing,
		// including clearing an existing filter.
		if (!asr.isContinuous()) {
			return;
		}
		this.snooping = snoopFilter;
		if (snoopFilter != null) {
			// This stops the current recognition at time 0 and puts the session into the "first
			// ASR result" state that snoop() relies on.
			snoop_end = 0;
			// start snooping by interrupting an existing ASR
			asr.stopRecognition(snoop_end);
		} else {
			// stop snooping
			snoop_end = -1;
		}
		
	}

	void setVolume() {
		tts.setVolume(noise ? noiseVolume: normalVolume);
	}

	void setVolume(boolean enabled) {
		noise = enabled;
		setVolume();
	}

	@Override
	public void noiseStarted(long time) {
		DebugModule.debug("Noise Started at %d\n", time);

		// While snooping, output volume is not lowered for noise.
		if (snooping == null)
			setVolume(true);
	}

	@Override
	public void noiseStopped(long time) {
		DebugModule.debug("Noise Stopped at %d\n", time);
		// Volume is always restored, whatever the snooping state.
		setVolume(false);
	}

	/// Speech is starting (usually preceded by noise)
	/// The Snooping system checks to see whether this is something to record.
	/// If snooping is (now) enabled, recording begins.
	@Override
	public void speechStarted(long time_started) {
		DebugModule.debug("Speech Started at %d\n", time_started);

		tts.setIdle(false);

		Speech speech = new Speech();
		speech.start = time_started;
		snippets.addLast(speech);

		if (snooping != null) {
			DebugModule.debug("Snooping %s\n", snooping.toString());
			// Already recording, no need to modify timings
		} else {
			if (snoop_end == -1) {
				// A far-future end time means "no limit". Recognition is restarted from the start
				// of this speech so the whole utterance is captured again.
				snoop_end = 1L<<62;
				asr.stopRecognition(snoop_end);
				asr.startRecognition(time_started);
			}

			// A running filler takes the place of the client's output, so the client is paused
			// only when no filler is active.
			if (filler_voice == null && currentClient != null) {
				currentClient.pauseSaying();
			}

			/// Any time speech is heard, stop current output.
			stopTalking();
		}
	}

	// This is the end time of SNOOPING session.
	// A special -1 value disables snooping.
	// 0 is a magic value to indicate "first ASR result".
	private long snoop_end = 1L<<62;

	// time of end of speech with time of utterance of sentence to look for.
	private void snoop(long endspeech) {
		// Any excited client forces the recording to continue, whatever the filter says.
		if (excited.size() > 0 || snooping.shouldRecognize(snippets)) {
			// A snoop_end of 0 means no result has arrived yet since snooping began. Recognition
			// is restarted from the oldest queued snippet.
			if (snoop_end == 0) {
				// Start with ASR
				Speech speech = snippets.peek();
				if (speech != null) {
					asr.stopRecognition(endspeech);
					asr.startRecognition(speech.start);
				}
			} else if (endspeech > snoop_end) {
				snoop_end = endspeech;
				asr.stopRecognition(endspeech);
			}
		}
	}

	@Override
	public void speechStopped(long snippet_end) {
		DebugModule.debug("Speech Stopped at %d\n", snippet_end);

		if (snippets.size() > 0) {
			Speech snippet = snippets.getLast();
			snippet.end = snippet_end;
			if (snooping != null) {
				snoop(snippet_end);
			} else {
				// A filler starts when speech ends, so there is output while recognition is
				// pending.
				if (filler_voice == null) {
					setFillerVoice();
				}
			}
			sayMore();
		} else {
			// The missing snippet is reported but not thrown, so the callback returns normally.
			new Error("No speech???").printStackTrace();
		}
	}
	
	@Override
	public void recognitionStarted(long time) {
		DebugModule.debug("Recognition Started at %d\n", time);
		// Throw away speech we have heard but are no longer interested in.
		while (snippets.size() > 0 && !(snippets.peek().endsAfter(time))) {
			snippets.poll();
		}
	}

	@Override
	public void recognitionStopped(long time) {
		DebugModule.debug("Recognition Stopped at %d\n", time);
	}
	
	@Override
	public void update(long time, RecognitionState state, boolean result) {
		DebugModule.debug("Recognition %d update at %d\n", state.type, time);
		// Updates with any other type are only logged.
		if (state.type == 1) {
			Speech speech;
            // todo how can this not be an error????
			if (snippets.size() == 0) {
				speech = new Speech();
				speech.start = time;
			} else {
				speech = snippets.poll();
				// Any further snippets that endsAfter(time) rejects are discarded too, so the
				// queue lines up with the next utterance.
				while (snippets.size() > 0 && !(snippets.peek().endsAfter(time))) {
					snippets.poll();
				}
			}
			speech.ended = time;
			speech.result = state;

			// check for client
			ClientHandle previousClient = currentClient;
			// Clearing the filler before dispatch lets sayMore fall through to the client that
			// handles the input.
			filler_voice = null;

			dispatch(speech);

			if (result) {
				// A new filler is fetched only when focus moved, and it comes from the newly
				// focused client.
				if (snooping == null && currentClient != previousClient) {
					setFillerVoice();
				}
			} else {
				tts.setIdle(true);
				// Other's will now want to make noise once their filler is empty
				if (currentClient != null && snooping == null) {
					currentClient.resumeSaying();
				}
				
				sayMore();
			}
		}
	}

	/** dispatch a pretend input
	 * Simulates the events of heard and recognised speech for the given text.
	 */
	@Override
	public void pretendInput(String text) {
		long time = System.currentTimeMillis();
		noiseStarted(time);
		speechStarted(time);

		recognitionStarted(time);

		// The stop events are one millisecond after the start, so the simulated snippet has a
		// non-zero span.
		time++;
		speechStopped(time);
		noiseStopped(time);
		recognitionStopped(time);

		// Passing false takes the path that resumes the current client and asks for more output.
		update(time, RecognitionState.fakeRecognitionState(text), false);
	}

	// From the current client request something to say while waiting for input.
	private void setFillerVoice() {
		if (currentClient != null) {
			filler_voice = currentClient.getFillerVoice();
		}
		// Fall back to the default filler voice
		if (filler_voice == null) {
			// The default filler is used when there is no client or the client supplies none.
			filler_voice = new FillerVoice();
		}
	}

	/**
	 * Stop previous output and reset audio
	 * Called when speech is heard so that queued output doesn't carry on.
	 */
	protected void stopTalking() {
		DebugModule.debug("Reset synthesis filler_voice: %b\n", filler_voice != null);
		// This abandons last_said so it doesn't cause "empty" signal to client
		last_said = null;

		// Mappings are cleared, so callbacks for the abandoned speech reach no client.
		manuscripts.clear();
		
		tts.resetSynthesis();
	}

	
	@Override
	public void error(int code, String message) {
		System.err.println("BaseIC: error:" + code + "," + message);
	}

	
	// Manuscript stuff for trying to figure out who is responsible for which speech.
	// (Any clients waiting on output.)
	private IdentityHashMap<Manuscript, ClientHandle> manuscripts = new IdentityHashMap<Manuscript,ClientHandle>();

	// Remove a manuscript from the manuscript queue.
	public void remove(Manuscript manuscript) {
		manuscripts.remove(manuscript);
		tts.removeSpeech(manuscript);
		// Clearing last_said keeps sayMore from waiting on output that will never finish.
		if (manuscript == last_said) {
			last_said = null;
		}
	}


	private ClientHandle clientForManuscript(Manuscript manuscript) {
		ClientHandle handle = manuscripts.get(manuscript);
		// Manuscripts whose client has since been removed lose their mapping. Unmapped manuscripts
		// also yield null.
		if (!clients.contains(handle)) {
			manuscripts.remove(manuscript);
			handle = null;
		}
		return handle;
	}

	
	/**
	 * Handle notification from the synthesis module started rendering audio
	 * (where supported).
	 * @param tag Tag associated with the Manuscript.
	 * @param manuscript Manuscript where the callback originated.
	 */
	@Override
	public void startedRendering(String tag, Manuscript manuscript) {
		DebugModule.debug("startedRendering %s\n", manuscript);
		
		ClientHandle handle = clientForManuscript(manuscript);
		if (handle != null) {
			// Tags that say() filled in as AUTOTAG are passed on as null, so clients only see tags
			// they set themselves.
			handle.startedRendering(tag != AUTOTAG ? tag : null, manuscript);
		}
	}

	/**
	 * Handle notification from the synthesis module completely rendered audio
	 * (where supported).
	 * @param tag Tag associated with the Manuscript.
	 * @param manuscript Manuscript where the callback originated.
	 */
	@Override
	public void finishedRendering(String tag, Manuscript manuscript) {
		DebugModule.debug("finishedRendering %s %b\n", manuscript, last_said != null);


		ClientHandle handle = clientForManuscript(manuscript);
		if (handle != null) {
			handle.finishedRendering(tag != AUTOTAG ? tag : null, manuscript);
		}

		// Output only moves on once no speech is pending, no filler is running, and the last
		// queued manuscript has rendered.
		if (snippets.size() == 0 && filler_voice == null && manuscript == last_said) {
			last_said = null;
			sayMore();
		}
	}

	/**
	 * Handle notification from the synthesis module output started producing 
	 * audio.
	 * @param tag Tag associated with the Manuscript.
	 * @param manuscript Manuscript where the callback originated.
	 */
	@Override
	public void startedOutput(String tag, Manuscript manuscript) {
		DebugModule.debug("startedOutput %s\n", manuscript);
		
		ClientHandle handle = clientForManuscript(manuscript);
		if (handle != null) {
			handle.startedOutput(tag != AUTOTAG ? tag : null, manuscript);
		}
	}

	/**
	 * Handle notification from the synthesis module output finished producing
	 * audio.  Finishes the initial greeting, or moves on to the next output.
	 * @param tag Tag associated with the Manuscript.
	 * @param manuscript Manuscript where the callback originated.
	 */
	@Override
	public void finishedOutput(String tag, Manuscript manuscript) {
		DebugModule.debug("finishedOutput %s\n", manuscript);

		// The greeting is not tracked per client. Its end triggers the start-up input and
		// continuous recognition instead.
		if (INITIAL_GREETING_TAG.equals(tag)) {
			greetingFinished();
			return;
		}

		ClientHandle handle = clientForManuscript(manuscript);
		if (handle != null) {
			handle.finishedOutput(tag != AUTOTAG ? tag : null, manuscript);
			manuscripts.remove(manuscript);
		}

		// Without a filler, only the end of last_said advances output. With a filler, every
		// finished output pulls the next filler item.
		if (filler_voice == null) {
			if (manuscript == last_said) {
				// nothing more to say - find out if anyone has anything else
				last_said = null;
				sayMore();
			}
		} else {
			last_said = null;
			sayMore();
		}
	}

	// Announments are greetings, time checks, etc that are not prompted by user actions.
	LinkedList<Manuscript> announced = new LinkedList<Manuscript>();
	@Override
	public void announce(Manuscript m) {
		synchronized(announced) {
			announced.addLast(m);
		}
		sayMore();
	}
	
	private Manuscript last_said = null;

	/** Pass something to the synthesis module to say.
	 * Manuscripts without a tag are tagged with AUTOTAG.
	 */
	public void say(Manuscript m) {
		// A null manuscript still clears last_said, which lets the next sayMore continue.
		last_said = m;
		if (m != null) {
			DebugModule.debug("%s\n", m.toString());
			// The caller's manuscript is changed in place, so later callbacks carry AUTOTAG.
			if (m.tag == null || m.tag.length() == 0) {
				m.tag = AUTOTAG;
			}
			
			tts.addSpeech(m);
		} else {
			DebugModule.debug("null\n");
		}
	}

	void say(ClientHandle client, Manuscript m) {
		if (client != null) {
			manuscripts.put(m, client);
		}
		say(m);
	}

	public void say(String phrase) {
		say(new Manuscript(phrase));
	}

	HashSet<ClientHandle> clients = new HashSet<ClientHandle>();
	// This is for coordinating the claiming of "bonus points" for being excited
	// in order to ensure that there is a single recipient.
	HashSet<ClientHandle> excited = new HashSet<ClientHandle>();
	// Change this so we have a single focused / selected client.
	// This client has "first choice" for being offered recognition.
	private ClientHandle currentClient = null;

 	@Override
	public synchronized InteractionController.Handle register(InteractionController.Client client) {
		// Each call creates a new handle, so registering the same client twice gives two entries.
		ClientHandle handle = new ClientHandle(this, client);
 		clients.add(handle);

 		return handle;
	}

	void remove(ClientHandle handle) {
		clients.remove(handle);
	}

	/**
	 * Claims "bonus points" when ranking recognition
	 * @param handle
	 */
	public void addExcited(ClientHandle handle) {
		synchronized(excited) {
 			excited.add(handle);
 		}
	}

	public void removeExcited(ClientHandle handle) {
		synchronized(excited) {
 			excited.remove(handle);
 		}
	}

	private LinkedList<Speech> snippets = new LinkedList<Speech>();
	void sayMore() {
		DebugModule.debug("last_said:%b filler_voice:%b client:%b announced: %d snippets: %d\n", last_said != null, filler_voice != null, currentClient != null, announced.size(), snippets.size());

		// check whether there are any announcements to make
		synchronized(announced) {
			// Announcements come first and ignore last_said. Filler and client output wait until
			// the previous manuscript has finished.
			if (announced.size() > 0) {
				say(announced.poll());
				return;
			}
		}
		// Should not pick current until anything from current has been said
		if (last_said == null) {
			if (filler_voice != null) {
                if(filler_voice.hasNext()) { //todo set filler voice to null when it's done??
                    Manuscript next = filler_voice.next();
                    say(next);
                }
            } else if (currentClient != null) {
				currentClient.sayMore();
			}
		}
	}

	private void switchFocus(ClientHandle client) {
		DebugModule.debug("SWITCH FROM %s to %s\n",
				currentClient == null ? "null": currentClient.getName(),
				client == null ? "null": client.getName());
		
		if (currentClient == client) {
			return;
		}

		if (currentClient != null) {
			DebugModule.debug("TAKING FOCUS FROM %s\n", currentClient.getName());
			currentClient.lostFocus();
			// currentClient is cleared before setSnooping(null), so no call made during the switch
			// goes to the outgoing client.
			currentClient = null;
			// Should always stop snooping if losing TRUE focus.
			setSnooping(null);
		}
		currentClient = client;

		if (currentClient != null) {
			DebugModule.debug("Giving focus to %s\n", currentClient.getName());
			currentClient.givenFocus();
		}
		
		// The active grammars depend on which client has focus
		reloadGrammars();
	}

	// Called from a client to release focus.
	void releaseFocus(ClientHandle handle) {
		if (currentClient == handle) {
			switchFocus(null);
		}
	}

	// Prepare grammars for recognition
	// For each client
	// For each grammar
	//   For each keyword
	void reloadGrammars() {
		// The map is rebuilt from scratch, so keywords from the previous focus holder do not
		// linger.
		keywords = new Hashtable<String, HashSet<ClientHandle>>();
		
		// These are the exclusive grammars - only active while it's this client's focus
		if (currentClient != null) {
			loadGrammar(currentClient, false);
		}

		// These are the omnipresent grammars of the user is currently running a (different) client which they can interrupt
		for (ClientHandle client : clients) {
			// This includes the current client, which therefore has both its focus and its
			// omnipresent keywords active.
			loadGrammar(client, true);
		}
	}
	// client: the client to add
	// wildgrammar: whether to load the client's omnipresent grammars rather than its focus grammars
	private void loadGrammar(ClientHandle client, boolean wildgrammar) {
		for (Grammar grammar : client.getGrammars(wildgrammar)) {
			addAGrammar(grammar, client);
		}
	}
	
	private void addAGrammar(Grammar g, ClientHandle client) {
		if (g.keywords == null) {
			return;
		}
		// A "*" keyword makes the client match every result, so its other keywords are not added.
		if (g.keywords.contains("*")) {
			addKeywordLink("*", client);
		} else {
			for (String keyword: (Vector<String>) g.keywords) {
				addKeywordLink(keyword.toLowerCase(), client);
			}
		}
	}
	
	// List of clients that should be checked for who can accommodate a dit of input.
	private Vector<ClientHandle> collateClients() {
		// Excited clients first, then the current client, then the rest
		synchronized(excited) {
			// The list is a copy made under the lock, so dispatch can iterate it without holding
			// excited.
			Vector<ClientHandle> ordered = new Vector<ClientHandle>(excited);
			if (currentClient != null && !excited.contains(currentClient)) {
				ordered.add(currentClient);
			}
			
			// Clients remain in an arbitrary order (at least for now)
			for (ClientHandle client : clients) {
				if (client != currentClient && !excited.contains(client)) {
					ordered.add(client);
				}
			}
			return ordered;
		}
	}
	
	// Distribute a dit to the appropriate handler
	private void dispatch(Speech speech) {
		DebugModule.debug("dispatch: %s\n", speech);
		ClientHandle best_client = currentClient;
		// This is the size of the priority group at the front of collateClients(). The current
		// client adds one only when it is not already counted among the excited.
		int count = excited.size() + (excited.contains(currentClient) ? 0 : 1);
		int factor = 10;

        int best = 0;
        Iterator<ClientHandle> iterator = collateClients().iterator();
        while (iterator.hasNext()) {
            ClientHandle client = iterator.next();
            // Scores are weighted by 10 for the first count clients (the excited ones, then the
            // current one) and by 8 after that. For example, an excited client returning 70 scores
            // 700, and a later client needs a raw 88 (704) to beat it.
            int score = client.recognized(speech.result) * factor;
            // On a tie the earlier client keeps the lead
            if (score > best) {
                best = score;
                best_client = client;
            }
            // The early stop is only checked once the priority clients have all been scored, so
            // one of them can still win after a high score from another priority client.
            if (--count <= 0) {
                //past the excited and current clients, only a very high score stops the search early
                if (best >= 800) {
                    break;
                }
                //the remaining clients score less
                factor = 8;
            }
        }

		// best_client defaults to the current client, so best must be above zero as well.
		// Otherwise a client that scored nothing would be handed the input.
		if (best_client == null || best <= 0) {
			// Nothing understood it.
			DebugModule.debug("NO HANDLER: %s\n", speech.toString());
			// The current client gets the first chance to deal with unrecognised input. The
			// generic reply is announced only if it declines or there is no current client.
			if (currentClient == null || !currentClient.handleUnhandled(speech.result)) {
				// This is the "pardon?" output as soon as main IC recognizes that it doesn't know anyone that knows what you're on about.
				String target = speech.result.bestResult();
				String reply;
				if (chatbot != null)
					reply = chatbot.chat(target);
				else
					reply = String.format("What's that? %s ?", target);
				if (reply.trim().length() == 0) {
					// Now we have nothing to say.
					reply = replace_empty.get();
				}

				announce(new Manuscript(reply));
			}
		} else {
			// The recognizing client gets a chance to grab the focus before anyone else
			DebugModule.debug("SELECTED HANDLER: %s\n", best_client.getName());

			if (best_client != currentClient) {
				// The winner is paused before switchFocus runs, so givenFocus and handleInput
				// reach it before it resumes output.
				best_client.pauseSaying();
				switchFocus(best_client);
			}
			best_client.handleInput(speech.result);
		}
	}
	
	// Unpack the recognition result
	HashSet<ClientHandle> findRelevantClients(RecognitionState result) {
		HashSet<ClientHandle> relevant = new HashSet<ClientHandle>();

		// Clients with wildcard grammars are always relevant
		HashSet<ClientHandle> starters = keywords.get("*");
		System.err.println("Clients interested in '*':" + starters);
		if (starters != null) {
			relevant.addAll(starters);
		}
		
		for (Hypothesis h : result.getResults()) {
			Vector<ResultWord> words = h.getWords();
			if (words == null) continue;
			for (ResultWord r : words) {
				HashSet<ClientHandle> interested = keywords.get(r.word);
				System.err.println("Clients interested in '" + r.word + "':" + interested);
				if (interested != null) {
					relevant.addAll(interested);
				}
			}
		}
		
		return relevant;
	}

	private static final String INITIAL_GREETING_TAG = "initial greeting";
	private boolean stopping = false;
	private Randomized<String> replace_empty = new Randomized<String>(new String[] { 
		"Geez, isn't that cute!",
	    "This is exciting!",
		"When all else fails: ask Mummy.",
		"It's all squishy",
		"No need to worry; be happy.",
		"So so and so so.",
		"You did eat your veggies, didn't you?",
		"I hear it well, as well as can be.",
		"whopsie, I think mine is bigger.",
		", it ends well as means well.",
		", silly me, I'm still just a toy.",
		", did I burp? try again.",
		"That went in, and out, without trace" });
	
	// Map (lower-cased) keywords to clients.
	private Hashtable<String, HashSet<ClientHandle>> keywords = new Hashtable<String, HashSet<ClientHandle>>();

	private void addKeywordLink(String word, ClientHandle client) {
		HashSet<ClientHandle> referees = keywords.get(word);
		if (referees == null) {
			referees = new HashSet<ClientHandle>();
			keywords.put(word, referees);
		}
		referees.add(client);
	}

	@Override
	public void addMonitor(InteractionController.Monitor m) {
		if (monitors == null) {
			monitors = new Vector<InteractionController.Monitor>();
		}
		monitors.add(m);
	}

	@Override
	public void removeMonitor(InteractionController.Monitor m) {
		if (monitors != null) {
			monitors.remove(m);
		}
	}
}
