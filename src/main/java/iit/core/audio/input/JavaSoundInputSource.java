/*
 * Captures microphone audio through Java Sound as 16 kHz, 16-bit, mono, signed, little-endian
 * samples. initialise stores the attributes and enables the source, which opens a capture line on
 * the mixer chosen by inputSelect and wraps that line in a stream. read takes data from that
 * stream only while the source is enabled, and disabling closes the stream. soundSystemReview
 * prints every mixer with its lines, formats and controls; it runs from main, or before the line
 * is opened when the iit.audio.review system property is true.
 */
package iit.core.audio.input;

import iit.interfaces.audio.AudioInputSource;
import iit.utils.Attributes;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

public class JavaSoundInputSource implements AudioInputSource {

	private static int						SAMPLE_RATE=16000;
	/**
	 * At 16000 samples per second and 2 bytes per sample, this format yields 32000 bytes per
	 * second.
	 */
	private static AudioFormat				AUDIO_FORMAT=new AudioFormat(
	        SAMPLE_RATE,16,1,true,false);

	private 		Attributes				attributes;
	private 		AudioInputStream		input=null;
	private 		boolean					enabled=false;
	/**
	 * Held so that close can shut the capture line directly.
	 */
	TargetDataLine							line=null;

	public JavaSoundInputSource() {
	}
	
	public void initialise(Attributes attributes) {
		this.attributes=attributes;
		// The attributes must be stored first, because opening the line reads the mixer attribute
		// through inputSelect.
		enable(true);
	}

	// returns the previous state when it changes, otherwise the requested one
	public boolean enable(boolean on) {
		if (on==enabled) {
			return on;
		}
		// The flag changes before the line is opened; if no line can be had, an Error is thrown
		// instead of a return value.
		enabled=on;
		if (enabled) {
			try {
				input=microphone();
			} catch (LineUnavailableException e) {
				e.printStackTrace();
				throw new Error("** AudioInputModule failed to initialise **");
			}
		} else {
			try {
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return !enabled;
	}

	/**
	 * Output lines are opened briefly to list their formats and controls, and each is closed
	 * afterwards; a line that cannot be obtained is reported and skipped.
	 */
	private static void soundSystemReview() {
        Mixer.Info[] mixerInfo=AudioSystem.getMixerInfo();
        System.err.println("AUDIO SYSTEM");
        for (int i=0;i<mixerInfo.length;i++) {
			Mixer mixer=AudioSystem.getMixer(mixerInfo[i]);
			System.err.println("MIXER: "+mixerInfo[i].getName()+": "+mixerInfo[i].getDescription());
			System.err.println("  ->"+mixerInfo[i].getClass().getName());
			Control[] controls=mixer.getControls();
			for (int j=0;j<controls.length;j++) {
				System.err.println("  control: "+controls[j]);
			}
			System.err.println("  Input lines");
			Line.Info[] lines=mixer.getTargetLineInfo();
			for (int j=0;j<lines.length;j++) {
				System.err.println("    Input line ("+mixer.getMaxLines(lines[j])+"):"+lines[j]);
				if (lines[j] instanceof javax.sound.sampled.DataLine.Info) {
					System.err.println("    Data Input line");
					javax.sound.sampled.DataLine.Info info=(javax.sound.sampled.DataLine.Info) lines[j];
					AudioFormat formats[]=info.getFormats();

					for (int k=0;k<formats.length;k++) {
						System.err.println("      "+formats[k]);
					}
				}
				try {
					Line line=mixer.getLine(lines[j]);
					controls=line.getControls();
					for (int k=0;k<controls.length;k++) {
						System.err.println("     line control: "+controls[k]);
					}
				} catch (LineUnavailableException e) {
					System.err.println("line not available");
				}
			}
			System.err.println("  Output lines");
			lines=mixer.getSourceLineInfo();
			for (int j=0;j<lines.length;j++) {
				System.err.println("    Output line ("+mixer.getMaxLines(lines[j])+"):"+lines[j]);
				if (lines[j] instanceof javax.sound.sampled.DataLine.Info) {
					System.err.println("    Data Output line");
				} else {
					System.err.println("    Output line: "+lines[j]);
				}
				try {
					Line line=mixer.getLine(lines[j]);
					Line.Info info=line.getLineInfo();
					if (info instanceof javax.sound.sampled.DataLine.Info) {
						AudioFormat formats[]=((DataLine.Info) info).getFormats();
						for (int k=0;k<formats.length;k++) {
							System.err.println("      "+formats[k]);
						}
					}
					if (line instanceof SourceDataLine) {
						SourceDataLine sdl=(SourceDataLine) line;
						System.err.println("    IS  SourceDataLine:"+sdl.getFormat());
					} else {
						System.err.println("    NOT SourceDataLine:");
					}
					controls=line.getControls();
					for (int k=0;k<controls.length;k++) {
						System.err.println("    line control: "+controls[k]);
					}
					line.close();
				} catch (LineUnavailableException e) {
					System.err.println("line not available");
				}
			}
        }
        System.err.println("END AUDIO SYSTEM");
	}

	/**
	 * Only mixers with at least one capture line are considered. A mixer whose name equals the
	 * mixer attribute is selected; if several match, the last one wins. When the attribute is
	 * absent, no name matches, so the first capture mixer found is used.
	 */
	private Mixer.Info inputSelect() {

        String mixer_name=(String)attributes.get("mixer");
        Mixer.Info selected=null, first=null;
        Mixer.Info mixerInfo[]=AudioSystem.getMixerInfo();
        for (int i=0;i<mixerInfo.length;i++) {
			Mixer mixer=AudioSystem.getMixer(mixerInfo[i]);
			Line.Info lineInfo[]=mixer.getTargetLineInfo();
			if (lineInfo.length==0) continue;
			if (first==null) first=mixerInfo[i];
			System.err.println("Available mixer "+mixerInfo[i].getName());
			for (int j=0;j<lineInfo.length;j++) {
				System.err.println("    line: "+lineInfo[j]);
			}
			if (mixerInfo[i].getName().equals(mixer_name)) {
				selected=mixerInfo[i];
			}
		}
        if (selected==null) {
        	System.err.println("** unavailable mixer "+mixer_name);
        	// The fallback is the first mixer with input lines; with no such mixer the choice is
        	// left to AudioSystem.
        	if (first==null) return null;
        	selected=first;
        }
		System.err.println("Selecting mixer "+selected.getName());
        return selected;
	}
	
	public AudioInputStream microphone() throws LineUnavailableException {
		// Boolean.getBoolean reads a system property, not an attribute.
		if (Boolean.getBoolean("iit.audio.review")) soundSystemReview();
        line=AudioSystem.getTargetDataLine(AUDIO_FORMAT,inputSelect());
        line.open(AUDIO_FORMAT);
        line.start();
        System.err.println("Audio line: "+line);
        System.err.println("Audio input buffer size: "+line.getBufferSize());
        return new AudioInputStream(line);
	}

	public int read(byte[] data, int offset, int length) {
		// While disabled, read returns -1 without touching the stream; any error while reading is
		// printed and also gives -1.
		if (!enabled) return -1;
		try {
			return input.read(data,offset,length);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return -1;
	}

	public void close() {
		// This closes the line but leaves the enabled flag unchanged.
		line.close();
	}

	public static void main(String args[]) {
		// Run on its own, this prints the audio system dump and opens no capture line.
		soundSystemReview();
	}
}
