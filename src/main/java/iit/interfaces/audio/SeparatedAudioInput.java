package iit.interfaces.audio;

/**
 * The audio input separated into sound sources.
 * 
 */

public interface SeparatedAudioInput extends AudioInput {

	/**
	 * A soundSource which, when separated, continuously returns the primary
	 * sound. Registered Listeners are notified when the audio source quietens
	 * or become primary again.
	 */
	public static interface Source {
		/** Returns a string description of the sound source. */
		public String getCharacteristics();

		/** Must be unique identifier for current source */
		public long getKey();
	}

	/**
	 * listener for non-primary source status
	 */
	public interface Listener {
		/**
		 * Enables and disables the Listener as a separated source becomes
		 * isPrimary or none isPrimary.
		 * 
		 * @param timeStamp
		 * @param source
		 *            the sound source, or null when input is deactivated.
		 */
		public void sourceAdded(long timeStamp, Source source);

		/** The sound source has gone quiet. */
		public void sourceQuiet(long startTimeStamp, Source source);
	}

	/**
	 * Adds a Listener as a non-primary source becomes isPrimary or none
	 * isPrimary. Passes a null isPrimary source if we returned to unseparated
	 * input. all the same, both now have the same classification
	 */
	public void addListener(Listener l);

	/** Create a source, with characteristics filled as necessary. */
	public Source createSource(String start);

	/** Current sources. get non-primary sources, not particularly cached */
	public Source[] getCurrentSources();

	/**
	 * Opens a Stream for the given Source, alongside the inherited open() and open(RawFormat).
	 * Sources come from createSource or getCurrentSources. getKey identifies them while they are
	 * current.
	 */
	public Stream open(Source isPrimary);

	/** Removes a listener */
	public void removeListener(Listener l);

	/**
	 * Separate a source, only supplying a Stream to non-primary
	 * 
	 * @param sourcePrimary
	 *            the source to remove from past fourier transforms to deduce
	 *            the primarySource.sourcePrimary the sourcePrimary to remove
	 *            from past fourier transforms to deduce the primarySource
	 */
	public void setPrimarySource(Source sourcePrimary);

}
