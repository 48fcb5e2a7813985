/*
 * Raises the input squelch while audio output is playing and lowers it once output has been quiet.
 * As a loopback on the output, write records when the queued audio will finish playing, plus a
 * hold time. run wakes every sleep milliseconds and sets the input's squelch knob to the high or
 * low value, depending on whether that time has passed. Its control panel lists its own four
 * settings followed by the AGC module's knobs.
 */
package iit.core.audio.input;

import iit.interfaces.audio.AudioInput;
import iit.interfaces.audio.AudioOutput;
import iit.interfaces.audio.ControlPanel;
import iit.interfaces.audio.RawFormat;
import iit.interfaces.controller.Controller;
import iit.utils.ModuleBase;

public class AutoSquelch extends ModuleBase implements AudioOutput.Loopback, ControlPanel {

    public static ControlPanel self;// FIXME: Make this instance-based

    private Knob squelch;

    private Knob target;

    private int sleep;

    private String high_squelch;

    private String low_squelch;

    private int hold;

    /**
     * Time in milliseconds until which output counts as audible; it only ever moves forward.
     */
    private long noise = 0;

    public AutoSquelch(Controller c, Object classRef, String[] prefix) {
	super(c, classRef, prefix);
	self = this;
    }

    public void initialise() {
	AudioInput i = findModule(AudioInput.class);
	if (i instanceof ControlPanel) {
	    for (Knob k : ((ControlPanel) i).getKnobs()) {
		if ("squelch".equals(k.getName()))
		    squelch = k;
		else if ("target".equals(k.getName()))
		    target = k;
	    }
	}
	AudioOutput o = findModule(AudioOutput.class);
	o.addLoopback(this);
	sleep = getIntAttribute("sleep", 1000);
	hold = getIntAttribute("hold", 1000);
	high_squelch = getStringAttribute("high", "2000");
	low_squelch = getStringAttribute("low", "500");
    }

    public void run() {
	while (true) {
	    long now = System.currentTimeMillis();
	    if (now > noise) {
		squelch.setValue(low_squelch);
	    } else {
		squelch.setValue(high_squelch);
	    }
	    try {
		Thread.sleep(sleep);
	    } catch (InterruptedException e) {
	    }
	}

    }

    @Override
    public void write(byte[] buffer, int offset, int length, AudioOutput.Stream s) {
	long now = System.currentTimeMillis();
	/*
	 * information about output 's' comes from 's' - length will be the future
	 * buffer length: pending bytes + send bytes
	 */
	RawFormat f = s.getFormat();
	// Pending and new bytes are converted to playing time. For example, 3200 bytes at sample size
	// 16, one channel and 16000 Hz give 8 * 3200 / 16 = 1600 samples, and 1600 * 1000 / 16000 =
	// 100 ms.
	int delay_ms = (int) ((int) (8L * (s.queuedSamples() + length)) / (f
			.getSampleSize() * f.getChannels())
			* 1000 / f.getSampleRate());

	long end = now + delay_ms + hold;
	if (end > noise)
	    noise = end;
    }

    @Override
    public Knob[] getKnobs() {

	// A new array is built on each call, and the AGC knobs come from the static instance, so an
	// AGCAudioInputModule must already have been constructed.
	Knob[] agc = AGCAudioInputModule.self.getKnobs();

	Knob[] af = new Knob[] {
	    new Knob() {
		public String getName() {
		    return "sleep";
		}

		public String getValue() {
		    return String.format("%d", sleep);
		}

		public void setValue(String s) {
		    sleep = Integer.parseInt(s);
		}
	    },
	    new Knob() {
		public String getName() {
		    return "hold";
		}

		public String getValue() {
		    return String.format("%d", hold);
		}

		public void setValue(String s) {
		    hold = Integer.parseInt(s);
		}
	    },
	    new Knob() {
		public String getName() {
		    return "high";
		}

		public String getValue() {
		    return high_squelch;
		}

		public void setValue(String s) {
		    high_squelch = s;
		}
	    },
	    new Knob() {
		public String getName() {
		    return "low";
		}

		public String getValue() {
		    return low_squelch;
		}

		public void setValue(String s) {
		    low_squelch = s;
		}
	    }, };
	Knob[] t = new Knob[af.length + agc.length];
	System.arraycopy(af, 0, t, 0, af.length);
	System.arraycopy(agc, 0, t, af.length, agc.length);
	return t;
    }

    @Override
    public Dial[] getDials() {
	return new Dial[] {};
    }

}
