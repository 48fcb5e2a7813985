/*
 * Registers itself as the VoiceInputControl service. During initialise it looks up the AudioInput
 * module and reads the drain attribute. On start, when drain is set, it launches a named thread
 * running a Drain over open().
 */
package iit.core.audio.input;

import iit.core.audio.input.filter.Drain;
import iit.interfaces.audio.AudioInput;
import iit.interfaces.audio.VoiceInputControl;
import iit.interfaces.controller.Controller;
import iit.utils.ModuleBase;

public class VoiceInputControlModule extends ModuleBase implements VoiceInputControl
{
    private AudioInput input;
    private boolean drain;

    public VoiceInputControlModule(Controller controller, Object container, String[] id)
    {
	super(controller, container, id);
    }

    public void register(){
	controller.getNameServer().register(SERVICE, this);
    }

    public void remove(){
	controller.getNameServer().remove(SERVICE, this);
    }
  
    public void initialise(){
	input = findModule(AudioInput.class);
	// Only the exact string "true" enables drain.
	drain = "true".equals(getStringAttribute("drain", "false"));
    }
    
    public void start(){
	if(drain){
	    System.err.println("Starting input drain thread");
	    Thread t = new Thread(new Drain(open()), "VoiceInputControl drain");
	    t.start();
	}
    }
    
    public VoiceInputControl.Stream open(){
	throw new Error("NOT USED ANYMORE");
    }
}
