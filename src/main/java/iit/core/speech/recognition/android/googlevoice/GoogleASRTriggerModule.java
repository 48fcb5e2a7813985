/*
 * Links the media button to the recognizer: initialise requires both services and sets a handler
 * as the button's target, so that each release starts one recognition, while a press is only
 * logged.
 */
package iit.core.speech.recognition.android.googlevoice;

import iit.interfaces.controller.Controller;
import iit.interfaces.sensors.Button;
import iit.interfaces.speech.recognition.Recognition;
import iit.utils.ModuleBase;

/**
 * Looks for the media button and when it is released it triggers a new recognition.
 */
public class GoogleASRTriggerModule extends ModuleBase {
    
    private Recognition asr;

	/**
	 * @param controller link to system services
	 * @param caller the owning object
	 * @param args the extra arguments
	 */
	public GoogleASRTriggerModule(Controller controller, Object caller, String[] args) {
		super(controller, caller, args);
	}

    /**
     * Allows us to initialise ourselves and find the other components of the architecture.
     */
    public void initialise() {
        // Required lookup, so a missing Recognition service raises an Error during initialise.
        asr = findModule(Recognition.class, true);

        // The button is found by the literal name "MEDIA_BUTTON" rather than by class name, and
        // setTarget replaces any handler installed earlier.
        findModule(Button.class, "MEDIA_BUTTON", true).
            setTarget(new Button.EventHandler() {
            /**
             * We get here when the state of the media button transitions from
             * UP to DOWN.
             */
            public void buttonDown() {
                System.err.println("buttonDown GoogleASRTriggerModule");
            }

            /**
             * We get here when the state of the media button transitions from
             * DOWN to UP.
             */
            public void buttonUp() {
                System.err.println("buttonUp GoogleASRTriggerModule");
                // Presses that arrive while a recognition is still running are ignored, because
                // startRecognition only acts when the recognizer is idle.
                asr.startRecognition(0);
            }
        });
    }
}
