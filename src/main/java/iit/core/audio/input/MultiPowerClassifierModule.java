/*
 * Feeds audio blocks, received as an input analyzer, into a MultiPower classifier, the native one
 * when native code is loaded. The classifier's speech and noise start and end callbacks reach
 * registered clients on a separate dispatcher thread. Callbacks queue PendingEvent records under
 * this object's monitor; run takes the whole queue at once and notifies clients outside the lock,
 * then recycles the records into a free list. The classifier is built and the analyzer registered
 * inside run, so start must follow initialise, which finds the audio input.
 */
package iit.core.audio.input;

import iit.core.audio.input.filter.MultiPower;
import iit.core.audio.input.filter.MultiPowerInterface;
import iit.core.audio.input.filter.NativeMultiPower;
import iit.interfaces.audio.AudioClassifier;
import iit.interfaces.audio.AudioInput;
import iit.interfaces.controller.Controller;
import iit.utils.ModuleBase;
import iit.utils.NativeUtils;

import java.util.Properties;
import java.util.Vector;

public class MultiPowerClassifierModule extends ModuleBase implements AudioClassifier, AudioClassifier.Client, AudioInput.InputAnalyzer
{
    /**
     * Checked only before a whole batch is added, so the free list can exceed it: with 9 free and
     * a batch of 5 it holds 14.
     */
    static final int MAX_FREE = 10;

    private Thread dispatcher;
    private AudioInput inModule;

    MultiPowerInterface multipower;

    private long count = 0;

    /**
     * A FIFO guarded by this object's monitor; head is null when nothing is pending.
     */
    PendingEvent head = null;
    PendingEvent tail = null;
    PendingEvent freed = null;
    int n_free = 0;

    Vector<AudioClassifier.Client> clients = new Vector<AudioClassifier.Client>();
    /**
     * received feeds the classifier only while clients exist, and resets it once after the last
     * client leaves.
     */
    boolean has_clients = false;
    boolean had_clients = false;

    static class PendingEvent {
	public static final int SPEECH_START = 1;
	public static final int SPEECH_END   = 2;
	public static final int NOISE_START  = 3;
	public static final int NOISE_END    = 4;
	public int what;
	public long when;
	public PendingEvent next;

	@Override
	public String toString()
	{
	    String rc;
	    switch(what) {
	    case SPEECH_START: rc = "SPEECH_START:"+when; break;
	    case SPEECH_END: rc = "SPEECH_END:"+when; break;
	    case NOISE_START: rc = "NOISE_START:"+when; break;
	    case NOISE_END: rc = "NOISE_END:"+when; break;
	    default: rc = "UNKNOWN:"+when;
	    }
	    return rc;
	}
    }

    public MultiPowerClassifierModule(Controller c, Object s, String[] t)
    {
	super(c,s,t);
    }

    public void register()
    {
        controller.getNameServer().register(SERVICE,this);
    }

    public void remove()
    {
        controller.getNameServer().remove(SERVICE,this);
    }

    public void initialise()
    {
	inModule = findModule(AudioInput.class);
    }

    public void start()
    {
	dispatcher = new Thread(this,"MultiPower Dispatcher");
	dispatcher.start();
    }

    synchronized void add(int w, long when)
    {
	PendingEvent e;
	// Reuses a recycled record when one exists, otherwise allocates a new one.
	if (freed != null) {
	    e = freed;
	    freed = freed.next;
	    --n_free;
	}
	else {
	    e = new PendingEvent();
	}
	e.what = w;
	e.when = when;
	e.next = null;

	if (head == null) {
	    head = tail = e;
	}
	else {
	    tail.next = e;
	    tail = e;
	}
	// Wakes the dispatcher waiting in run.
	notifyAll();
    }

    public void startSpeech(long time)
    {
	add(PendingEvent.SPEECH_START,time);
    }

    public void endSpeech(long time)
    {
	add(PendingEvent.SPEECH_END,time);
    }

    public void startNoise(long time)
    {
	add(PendingEvent.NOISE_START,time);
    }

    public void endNoise(long time)
    {
	add(PendingEvent.NOISE_END,time);
    }

    public void run()
    {
	// The module's MultiPower.* args are read ahead of the system properties.
	Properties props = new Properties();
	// The module's attributes are the classifier's configuration.
	props.putAll(attributes);
	if (NativeUtils.loaded()) {
	    multipower = new NativeMultiPower(props);
	}
	else {
	    multipower = new MultiPower(props);
	}

	multipower.setClient(this);
	// Registered only after multipower is set, so received never finds it null.
	inModule.addInputAnalyzer(this);

	while (true) {
	    PendingEvent start, end;

	    synchronized(this) {
		while (head == null) {
		    try {
			wait();
		    }
		    catch (InterruptedException e) { }
		}
		// Detaches the whole list; events added during dispatch form a new list for the next
		// round.
		start = head;
		end = tail;
		head = null;
		tail = null;
	    }

	    int n = 0;
	    for (PendingEvent p = start; p != null; p = p.next, ++n) {
		// A copy, since a client may remove itself while it is told.
		for (Client client:new Vector<Client>(clients)) {
		    try {
			switch (p.what) {
			case PendingEvent.SPEECH_START:
			    client.startSpeech(p.when);
			    break;
			case PendingEvent.SPEECH_END:
			    client.endSpeech(p.when);
			    break;
			case PendingEvent.NOISE_START:
			    client.startNoise(p.when);
			    break;
			case PendingEvent.NOISE_END:
			    client.endNoise(p.when);
			    break;
			}
		    }
		    catch (Throwable t) {
			// A failing client is logged and does not stop delivery to the others.
			System.err.printf("MultiPower dispatch of %s to %s failed\n",p,client);
			t.printStackTrace();
		    }
		}
	    }

	    // recycle the dispatched events
	    synchronized(this) {
		if (n_free < MAX_FREE) {
		    n_free += n;
		    // Splices the dispatched batch onto the front of the free list.
		    end.next = freed;
		    freed = start;
		}
	    }
	}
    }

    public void addClient(Client c)
    {
	synchronized(clients) {
	    clients.addElement(c);
	    has_clients = clients.size() > 0;
	}
    }

    public void removeClient(Client c)
    {
	synchronized (clients) {
	    clients.remove(c);
	    has_clients = clients.size() > 0;
	}
    }

    public void received(int[] data, int length, long time)
    {
	if (has_clients) {
	    multipower.addBuffer(time,data,length);
	    had_clients = true;
	}
	else if (had_clients) {
	    multipower.reset();
	    had_clients = false;
	}
    }
}
