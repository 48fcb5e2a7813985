/*
 * Synthesis service that renders nothing. Each added manuscript is written as XML to standard
 * output. If it has a tag, every registered client at once receives started and finished
 * rendering, then started and finished output, all on the caller's thread. Volume, idle, pause,
 * resume and reset only print a line, removeSpeech does nothing, and nothing is ever pending.
 */
package iit.core.speech.synthesis;

import com.bellavia.lit.XMLTransporterOut;

import iit.data.speech.synthesis.Manuscript;
import iit.interfaces.controller.Controller;
import iit.interfaces.speech.synthesis.Synthesis;
import iit.utils.ModuleBase;

import java.util.Vector;

public class NullSynthesis extends ModuleBase implements Synthesis
{
  XMLTransporterOut out = new XMLTransporterOut(System.out);
  private Vector<Client> clients = new Vector<Client>();

  public NullSynthesis(Controller controller, Object object, String[] ini)
  {
    super(controller, object, ini);
  }

  public void register()
  {
    controller.getNameServer().register(SERVICE, this);
  }

  public void remove()
  {
    controller.getNameServer().remove(SERVICE, this);
  }

  /**
   * Client callbacks run while this object's lock is held, since notifyClients is called from this
   * synchronized method.
   */
  public synchronized void addSpeech(final Manuscript manuscript)
  {
    out.writeObject(manuscript);
    notifyClients(manuscript);
  }

  public void addSpeech(final String text)
  {
    addSpeech(new Manuscript(text));
  }

  public synchronized void removeSpeech(Manuscript manuscript)
  {
  }

  public void setVolume(double volume)
  {
    System.out.printf("Syntehsis volume %.3f\n", volume);
  }

  public void setIdle(boolean idle)
  {
    System.out.printf("Syntehsis idle %b\n", idle);
  }

  public synchronized void pauseSynthesis()
  {
    System.out.printf("Synthesis paused\n");
  }

  public synchronized void resumeSynthesis()
  {
    System.out.printf("Synthesis resumed\n");
  }

  public synchronized void resetSynthesis()
  {
    System.out.printf("Synthesis reset\n");
  }

  public synchronized void registerClient(Client client)
  {
    clients.add(client);
  }

  public synchronized void removeClient(Client client)
  {
    clients.remove(client);
  }

  public synchronized Vector<Manuscript> getPending()
  {
    return new Vector<Manuscript>();
  }

  private void notifyClients(Manuscript manuscript)
  {
    // A null tag means no callbacks at all; an empty tag still notifies.
    String n = manuscript.tag;
    
    if (n != null)
    {
      for (Client c : clients)
      {
        c.startedRendering(n, manuscript);
        c.finishedRendering(n, manuscript);
        c.startedOutput(n, manuscript);
        c.finishedOutput(n, manuscript);
      }
    }
  }
}
