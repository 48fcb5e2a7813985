package iit.interfaces.controller;

/** GUI for the entire IIT project. */
public interface IITGUI
extends Controlled 
{

	/** Utterance is a valid command and will be acted upon.  Generally begins a new command */
	void asrHeard(byte[] buffer, int offset, int length);

	/** Call at start of recognition.  Containing silence buffer here */
	void asrStarted();

	/** Call at end of recognition, and therefore end of new command. */
	void asrStopped();

	/** Command provided such that it can be traced.  Text is referenced as TYPE <num>, if during '<start>',
	 * indented to indicate depth in call tree.
	 */
	void debug(String text, Object... args);

	/** Utterance is not a valid command yet.  This is like saying parts of the sentence, so really
	 * this is like trailing on the next call, but crossing some threshold where we know we have something to process.*/
	void heard(byte[] buffer, int offset, int length);

	/** May contain buttons and other controls for user to get involved with the work, the system would like to work with. */
	void init(Controller sysController);

	/** Call at start of some form of noise. */
	void noiseStarted();

	/** Call at end of noise.  May or may not have been preceded by speech. */
	void noiseStopped();

	/** Call at start of speech.  Following noiseStopped.*/
	void speechStarted();

	/** Call at end of speech.   Following noiseStopped. */
	void speechStopped();

	/** Add a Component control to the IITCommunicator. */
	void addControl(Object c);

}
