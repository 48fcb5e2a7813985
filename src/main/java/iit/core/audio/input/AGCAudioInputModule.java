/*
 * Applies automatic gain control and a squelch to each input sample before it reaches the shared
 * channel. Each sample updates a windowed power estimate. At or above squelch, samples are scaled
 * toward the target level. After that, quiet samples still pass for a fading period that ends with
 * one MARK value. Once the fade has run out, quiet samples wait in a circular replay buffer and
 * are released when power next reaches squelch.
 */
package iit.core.audio.input;

import iit.core.audio.input.filter.PowerBuffer;
import iit.interfaces.audio.ControlPanel;
import iit.interfaces.controller.Controller;

public class AGCAudioInputModule extends AudioInputModule implements ControlPanel {

    /**
     * Set by the constructor to the latest instance; AutoSquelch reads it to borrow these knobs.
     */
    public static ControlPanel self;//FIXME: Make this instance-based

    private PowerBuffer in;

    private int squelch;

    private int max_gain;

    private int target;

    private int decline;

    private int[] replay;

    private int replay_put = 0;

    private int replay_get = 0;

    private int fade = 0;

    public AGCAudioInputModule(Controller c, Object classRef, String[] prefix) {
	super(c, classRef, prefix);
	self = this;
    }

    private Knob[] knobs;

    private Dial[] dials;

    public static int MARK = 0x10000;

    /**
     * Built on the first call and cached, so every caller shares the same Knob objects; each
     * setter parses with Integer.parseInt, which throws NumberFormatException on non-numeric text.
     */
    public Knob[] getKnobs() {
	if (knobs == null) {
	    knobs = new Knob[] {
		new Knob() {
		    public String getName() {
			return "window";
		    }

		    public String getValue() {
			return String.format("%d", in.getSize());
		    }

		    // A new PowerBuffer replaces the old one, so earlier power history is not carried
		    // over.
		    public void setValue(String s) {
			in = new PowerBuffer(Integer.parseInt(s));
		    }
		},
		new Knob() {
		    public String getName() {
			return "target";
		    }

		    public String getValue() {
			return String.format("%d", target);
		    }

		    public void setValue(String s) {
			target = Integer.parseInt(s);
		    }
		},
		new Knob() {
		    public String getName() {
			return "max gain";
		    }

		    public String getValue() {
			return String.format("%d", max_gain);
		    }

		    public void setValue(String s) {
			max_gain = Integer.parseInt(s);
		    }
		},
		new Knob() {
		    public String getName() {
			return "squelch";
		    }

		    public String getValue() {
			return String.format("%d", squelch);
		    }

		    public void setValue(String s) {
			squelch = Integer.parseInt(s);
		    }
		},
		new Knob() {
		    public String getName() {
			return "decline";
		    }

		    public String getValue() {
			return String.format("%d", decline);
		    }

		    public void setValue(String s) {
			decline = Integer.parseInt(s);
		    }
		},
		new Knob() {
		    public String getName() {
			return "replay";
		    }

		    public String getValue() {
			return String.format("%d", replay.length);

		    }

		    public void setValue(String s) {
			replay = new int[Integer.parseInt(s)];
			// old positions may lie outside the new buffer
			replay_put = 0;
			replay_get = 0;
		    }
		} };
	}
	return knobs;
    }

    public Dial[] getDials() {
	if (dials == null) {
	    dials = new Dial[] { new Dial() {
		public String getName() {
		    return "fade";
		}

		public String getValue() {
		    return String.format("%d", fade);
		}
	    } };
	}
	return dials;
    }

    public void initialise() {
	super.initialise();
	System.err.println("Initialising AGCAudioInputModule");

	int window = getIntAttribute("agc.window", 8000);
	in = new PowerBuffer(window);
	squelch = getIntAttribute("agc.squelch", 0);
	target = getIntAttribute("agc.target", 1000);
	max_gain = getIntAttribute("agc.max_gain", 20);
	decline = getIntAttribute("agc.decline", 16000);

	replay = new int[getIntAttribute("agc.replay", 8000)];

    }

    private void deliver(int v, double p) {
	// Example: target 1000 and p 101 give a gain of about 9.9, so a v of 50 becomes 495; a p of 10
	// would give 100, capped at max_gain 20.
	double gain = target / p;
	if (gain > max_gain)
	    gain = max_gain;
	channel.put((int) (gain * v));
    }

    protected void putChannel(int v) {
	in.putGet(v);
	int p1 = (int)in.getPower()+1;//add one to avoid dividing by zero
	// Every loud sample resets fade to decline, so quiet samples keep flowing for decline samples
	// after the last loud one.
	if (p1 >= squelch) {
	    /*
	     * The power is above the threshold so deliver immediately
	     */
	    /*
	     * First get anything in the delay buffer
	     */
	    if (replay_put != replay_get) {
		// Example with length 3 after three quiet samples: put has wrapped to 0 and get is 1, so
		// indexes 1 and 2 are sent, which are the two newest samples.
		if (replay_put > replay_get) {
		    for (int i = replay_get; i < replay_put; i++) {
			deliver(replay[i], p1);
		    }
		} else {
		    for (int i = replay_get; i < replay.length; i++) {
			deliver(replay[i], p1);
		    }
		    for (int i = 0; i < replay_put; i++) {
			deliver(replay[i], p1);
		    }
		}
		replay_get = 0;
		replay_put = 0;
	    }
	    fade = decline;
	    deliver(v, p1);
	} else {
	    /*
	     * The power is below the threshold so delay delivery and fade
	     * instead
	     */
	    if (fade > 0) {
		// Decrementing first means the sample that brings fade to zero is replaced by MARK rather
		// than delivered.
		fade--;
		if (fade == 0) {
		    System.err.println("MARK");
		    channel.put(MARK);
		} else
		    deliver(v, p1);
	    } else {
		/*
		 * Zero fade means keep the input in the replay buffer until we
		 * go above the threshold
		 */
		if (replay.length > 0) {
		    replay[replay_put++] = v;
		    if (replay_put >= replay.length) {
			replay_put = 0;
		    }
		    // When a write catches up with get, the oldest sample is dropped by advancing get, so
		    // at most length minus one of the newest samples are kept.
		    if (replay_put == replay_get) {
			replay_get++;
			if (replay_get >= replay.length) {
			    replay_get = 0;
			}
		    }
		}
	    }
	}
    }

}
