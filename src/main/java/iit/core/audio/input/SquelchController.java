/*
 * Gives a squelch level that is high while audio is being played and low otherwise. As a loopback
 * on the output module, write sees each outgoing buffer. It pushes the deadline noise past the
 * time that buffer and the queue ahead of it finish playing, plus hold ms. getSquelch compares the
 * clock with that deadline. The knobs expose sleep, hold, high and low as decimal strings, and
 * there are no dials.
 */
package iit.core.audio.input;

import iit.interfaces.audio.AudioInput;
import iit.interfaces.audio.AudioOutput;
import iit.interfaces.audio.ControlPanel;
import iit.interfaces.audio.RawFormat;
import iit.interfaces.audio.SquelchControl;
import iit.interfaces.controller.Controller;
import iit.utils.ModuleBase;

public class SquelchController extends ModuleBase implements AudioOutput.Loopback, SquelchControl, ControlPanel
{
  private long noise = 0;
  private int sleep, hold, high, low, squelch;

  public SquelchController(Controller controller, Object container, String[] id)
  {
    super(controller, container, id);
  }

  public void register()
  {
    controller.getNameServer().register(SquelchControl.SERVICE, this);
  }
  
  public void remove()
  {
    controller.getNameServer().remove(SquelchControl.SERVICE, this);
  }

  public void initialise()
  {
    AudioInput ai = findModule(AudioInput.class);
    AudioOutput ao = findModule(AudioOutput.class);
    // Adding itself as a loopback is what lets write see outgoing data; high, low and hold are
    // read on every call, so knob changes apply at once.
    ao.addLoopback(this);
    sleep = getIntAttribute("sleep", 1000);
    hold = getIntAttribute("hold", 1000);
    high = getIntAttribute("high", 2000);
    low = getIntAttribute("low", 500);
  }
  
  public int getSquelch(int channel)
  {
    // Returns high while output is playing or within hold ms after it, low otherwise; channel is
    // not used.
    return System.currentTimeMillis() > noise ? low : high;
  }

  public void write(byte[] data, int offset, int len, AudioOutput.Stream out)
  {
    long now = System.currentTimeMillis();

    RawFormat info = out.getFormat();

    // Example: 0 queued, len 3200, 16-bit mono at 16000 Hz gives bits = 25600, queue = 1600, then
    // 1000*1600/16000 = 100 ms.
    int bits = (int)(8L * (out.queuedSamples() + len)); 
    int queue = bits / (info.getSampleSize() * info.getChannels());
    queue = (int)(1000 * queue / info.getSampleRate());

    long expiry = now + queue + hold;

    // The deadline only moves later, so a short buffer never cuts short the hold left by a longer
    // one.
    if (expiry > noise) noise = expiry;
  }
  

  public ControlPanel.Knob[] getKnobs() {

    ControlPanel.Knob[] knobs = {
      new ControlPanel.Knob() {
	public String getName() { return "sleep"; }
	public String getValue(){ 
	  return String.format("%d", sleep);
	}
	public void setValue(String v){
	  // Integer.parseInt throws NumberFormatException on non-numeric text, and the value then
	  // stays unchanged.
	  sleep = Integer.parseInt(v);
	}
      },
      new ControlPanel.Knob() {
	public String getName() { return "hold"; }
	public String getValue(){ 
	  return String.format("%d", hold);
	}
	public void setValue(String v){
	  hold = Integer.parseInt(v);
	}
      },
      new ControlPanel.Knob() {
	public String getName() { return "high"; }
	public String getValue(){ 
	    return String.format("%d", high);
	}
	public void setValue(String v){
	    high = Integer.parseInt(v);
	}
      },
      new ControlPanel.Knob() {
	public String getName() { return "low"; }
	public String getValue(){ 
	    return String.format("%d", low);
	}
	public void setValue(String v){
	    low = Integer.parseInt(v);
	}
      }
    };
    
    return knobs;
  }

  public ControlPanel.Dial[] getDials()
  {
    return new ControlPanel.Dial[0];
  }


}
