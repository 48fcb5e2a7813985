package de.dfki.lt.signalproc.util;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

/**
 * Stand-in for the MARY TTS client's audio player, which no registry serves: a thread that, when
 * run, plays the stream given to setAudio on the default Java Sound line. Only the members the
 * project uses.
 */
public class AudioPlayer extends Thread {
	protected AudioInputStream audio;

	public void setAudio(AudioInputStream audio) {
		this.audio = audio;
	}

	public void run() {
		try {
			SourceDataLine line = AudioSystem.getSourceDataLine(audio.getFormat());
			line.open(audio.getFormat());
			line.start();
			byte[] buffer = new byte[4096];
			for (int n; (n = audio.read(buffer)) > 0;)
				line.write(buffer, 0, n);
			line.drain();
			line.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
