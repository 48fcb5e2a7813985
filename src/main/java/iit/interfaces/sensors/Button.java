package iit.interfaces.sensors;

/** Action button sets the event handler for when Main button is pressed.
 * 	A typical call-back structure is used, i.e., what is called back effectively ends the rest
 * of the processing stream.
 */
public interface Button {

	String MEDIA_BUTTON = "MEDIA_BUTTON";
	
	/** Matching services must ensure they provide an EventSource. */
	public interface EventHandler {
		/** Called when the button is pressed. */
		void buttonDown();

		/** Called when the button is released. */
		void buttonUp();
	}

	/**
	 * Returns target to call when an event happens.
	 * Call only happens when the Action Button is enabled.
	 */
	public EventHandler addEventSource();

	/**
	 * Sets the EventHandler that receives buttonDown and buttonUp. addEventSource instead returns
	 * a handler for an event source to call.
	 */
	public void setTarget(EventHandler x);
}
