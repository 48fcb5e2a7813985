/*
 * Records from the device microphone through AudioRecord, with rate, channel count and sample size
 * taken from the audioinput attributes. Disabling stops and releases the recorder, and enabling
 * builds a new one. Recording only starts on the first read after a recorder is built.
 */
package iit.core.audio.input;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import iit.interfaces.audio.AudioInputSource;
import iit.utils.Attributes;

public class AndroidSoundInputSource implements AudioInputSource {

    private AudioRecord recorder;

    private boolean isRecording = false;

    private boolean enabled = true;

    int frequency;

    int channel;

    int encoding;

    int bufferSize;

    boolean opened = false;

    @Override
    public synchronized boolean enable(boolean b) {
	// Returns the previous enabled state on both paths: after a change, !enabled is the old value,
	// and with no change b already equals it.
	if (b!=enabled) {
	    enabled = b;
	    if (enabled) {
		openRecorder();
	    } else {
		opened = false;
		close();
	    }
	    b = !enabled;
	} 
	return b;
    }

    @Override
    public void initialise(Attributes a) {
	a.addDescription("audioinput.frequency",
			 "The sample rate for audio input");
	frequency = a.getIntAttribute("audioinput.frequency", 16000);

	a.addDescription("audioinput.channel",
			 "The number of channels for audio input");
	// Only the value 1 selects mono; any other count selects stereo. Likewise only 16 selects
	// 16-bit encoding.
	if (a.getIntAttribute("audioinput.channel", 1) == 1)
	    channel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	else
	    channel = AudioFormat.CHANNEL_CONFIGURATION_STEREO;

	a.addDescription("audioinput.encoding",
			 "The sample size (in bits) for audio input");
	if (a.getIntAttribute("audioinput.encoding", 16) == 16)
	    encoding = AudioFormat.ENCODING_PCM_16BIT;
	else
	    encoding = AudioFormat.ENCODING_PCM_8BIT;

	bufferSize = 10 * AudioRecord.getMinBufferSize(frequency, channel,
	    encoding);

	openRecorder();

    }

    private void openRecorder() {
	recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency,
	    channel, encoding, bufferSize);

	isRecording = false;

	// On failure opened stays false, so read returns -1 until a later enable builds a working
	// recorder.
	if (recorder.getState() != AudioRecord.STATE_INITIALIZED)
	    (new Error("Audio Recorder initialisation fails")).printStackTrace();
	else {
	    opened = true;
	}

    }

    @Override
    public int read(byte[] buffer, int offset, int length) {
	int r = -1;
	if (enabled && opened) {
	    if (!isRecording) {
		recorder.startRecording();
		isRecording = true;
	    }
	    r = recorder.read(buffer, offset, length);
	}
	return r;
    }

    /*
     * (non-Javadoc)
     * @see iit.interfaces.audio.AudioInputSource#close()
     */
    @Override
    public void close() {
	recorder.stop();
	recorder.release();
    }

}
