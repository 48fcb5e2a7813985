/*
 * Plays the audio input straight back through the audio output and shows a Swing window with one
 * labelled text field per input knob, so settings can be changed while listening. initialise
 * throws an Error unless the input module is also a ControlPanel. run then copies samples forever
 * in fixed-size chunks.
 */
package iit.core.audio.input;

import iit.interfaces.audio.AudioInput;
import iit.interfaces.audio.AudioOutput;
import iit.interfaces.audio.ControlPanel;
import iit.interfaces.controller.Controller;
import iit.utils.CyclicByteBuffer;
import iit.utils.ModuleBase;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AGCTuning extends ModuleBase {

    class KnobControl extends JPanel implements ActionListener {

	ControlPanel.Knob knob;

	JLabel label;

	JTextField value;

	KnobControl(ControlPanel.Knob k) {
	    knob = k;
	    label = new JLabel(knob.getName());
	    value = new JTextField(knob.getValue());

	    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
	    add(label);
	    add(value);
	    value.addActionListener(this);
	}

	/**
	 * Fires when Enter is pressed in the field; the text goes to the knob unchecked, so the knob's
	 * own parsing decides whether it is accepted.
	 */
	public void actionPerformed(ActionEvent e) {// set the value
	    String s = value.getText();
	    System.err.printf("set %s = %s\n", knob.getName(), s);
	    knob.setValue(s);
	}

    }

    AudioInput.Stream in;

    AudioOutput.Stream out;

    private ControlPanel.Knob[] knobs;

    public AGCTuning(Controller c, Object classRef, String[] prefix) {
	super(c, classRef, prefix);
    }

    public void initialise() {
	super.initialise();
	AudioInput i = findModule(AudioInput.class);
	if (!(i instanceof ControlPanel)) {
	    throw new Error("AudioInput must implement ControlPanel");
	}
	in = i.open();
	AudioOutput o = findModule(AudioOutput.class);
	out = o.open();

	knobs = ((ControlPanel) i).getKnobs();

	JFrame jf = new JFrame("AGC Tuning") {

	    public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		// Keeps the window at least 200 pixels wide and leaves the computed height unchanged.
		return d.width < 200 ? new Dimension(200, d.height) : d;
	    }
	};

	jf.setLayout(new BorderLayout());
	jf.add(new JPanel() {
	    {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		for (int i = 0; i < knobs.length; i++) {
		    add(new KnobControl(knobs[i]));
		}
	    }
	});
	jf.pack();
	jf.show();
    }

    @Override
    public void run() {

	int[] s = new int[getIntAttribute("chunk", 16)];
	// Two bytes per sample, because sampleToBytes writes at every even offset.
	byte[] b = new byte[s.length * 2];
	while (true) {
	    long missed = in.getSamples(s);
	    // A positive result means the stream fell behind and samples were skipped; it is only
	    // logged.
	    if (missed > 0)
		System.err.println("Missed = " + missed);
	    for (int i = 0, j = 0; i < s.length; i++, j += 2) {
		CyclicByteBuffer.sampleToBytes(b, j, s[i]);
	    }
	    out.putSamples(b, 0, b.length);
	}
    }

}
