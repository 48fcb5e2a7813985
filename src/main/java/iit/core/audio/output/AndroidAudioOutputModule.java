/*
 * Plays PCM audio on Android by wrapping an AudioTrack in streaming mode behind the base module's
 * Streamer. The module only supplies the streamer factory. The streamer builds the track from the
 * requested RawFormat, starts it at once, and then receives chunks from the base class's
 * putSamples through output. Volume is the stream's own level times the module's master level, and
 * it is reapplied to the track whenever either changes.
 */
package iit.core.audio.output;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import iit.interfaces.audio.RawFormat;
import iit.interfaces.controller.Controller;

public class AndroidAudioOutputModule extends BaseAudioOutputModule {
	public AndroidAudioOutputModule(Controller c, Object owner, String[] args){
		super(c,owner,args);
	}
	public Streamer createStreamer(RawFormat fmt) {
	    return new AndroidStreamer(fmt);
	    }
	private class AndroidStreamer extends Streamer {
	    private AudioTrack adt;
	    private double volume = 1.0;
	    private RawFormat format;
	    private int initialBufferSize;
		private boolean isValid;
	    public AndroidStreamer(RawFormat format) {
	        super(format);
	        this.format = format;
	        isValid = false;

	        //Initializing
	        int out_sample = (int)format.getSampleRate();
	        // Only one channel maps to mono and only 16 bits map to 16-bit PCM; any other channel
	        // count plays as stereo, and any other sample size plays as 8-bit.
	        int out_channel = format.getChannels() == 1  ? AudioFormat.CHANNEL_CONFIGURATION_MONO : AudioFormat.CHANNEL_CONFIGURATION_STEREO;
	        int out_bit = format.getSampleSize() == 16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;

	        // The track is built with the minimum buffer for this rate and layout, and available
	        // reports this same fixed figure.
	        initialBufferSize = AudioTrack.getMinBufferSize(out_sample, out_channel, out_bit);

	        adt = new AudioTrack(AudioManager.STREAM_MUSIC, out_sample, out_channel, out_bit, initialBufferSize, AudioTrack.MODE_STREAM);

	        if (adt.getState() != AudioTrack.STATE_INITIALIZED)
	            throw new Error("Audio Recorder initialisation fails");

	        // Initialization completed
	        isValid = true;

	        adt.play();
	        }

		/**
		 * Clamps to 0..1 and keeps that value as the stream level before scaling by master. For
		 * example, 0.5 with master 0.8 gives 0.4, which is set on both channels 40% of the way
		 * from the track's minimum gain to its maximum.
		 */
		public void setVolume(double v) {
			if(v < 0) v = 0;
			if(v > 1) v = 1;
			volume = v;
			v *= this.theMasterVolume;
			if(adt != null) {
				float min = AudioTrack.getMinVolume();
				float r = (float)(v * (AudioTrack.getMaxVolume() - min)) + min;
				adt.setStereoVolume(r, r);
				}
			}

		public void setMasterVolume(double v) {
			theMasterVolume = v;
			this.setVolume(volume);	// enact mastery
			}

	    public long queuedSamples() {
	        return 0;
	    	}

	    public long available() {
	        return initialBufferSize;
	        }

	    public void flush() {
	        adt.flush();
	        }

	    public void resume() {
	        // Resume the head of the audio stream
	        adt.play();
	        }

	    public void pause() {
	        adt.pause();
	        }

	    public boolean valid() {
	        return isValid;
	        }

	    public void close() {
	        adt.stop();
	        adt.release();
	        }

	    public RawFormat getFormat() {
	        return format;
	        }

	    public void output(byte[] buffer, int offset, int length) {
	        adt.write(buffer, offset, length);
	        };
	    }
	}
