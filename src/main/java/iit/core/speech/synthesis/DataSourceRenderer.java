/*
 * Worker thread that renders queued data sources one at a time. add appends a source and wakes the
 * thread, and get blocks until one is queued. run copies each source to the client in 3200-byte
 * blocks, then closes the source and reports finished.
 */
package iit.core.speech.synthesis;

import iit.interfaces.speech.synthesis.Renderer;
import iit.interfaces.speech.synthesis.Synthesis;

import java.util.LinkedList;

public class DataSourceRenderer extends Thread 
{
  private LinkedList<Synthesis.DataSource> todo = new LinkedList<Synthesis.DataSource>();
  private Renderer.Client client;

  public DataSourceRenderer(Renderer.Client client)
  {
    super("DataSourceRenderer");
    this.client = client;
  }

  public synchronized void add(Synthesis.DataSource source) 
  {
    todo.add(source);

    notifyAll();
  }

  /**
   * Waits while the queue is empty; interrupts are ignored and the wait simply resumes.
   */
  private synchronized Synthesis.DataSource get() 
  {
    while (todo.size() == 0) 
    {
      try 
      {
        wait();
      } 
      catch (InterruptedException x) 
      {
      }
    }

    return todo.poll();
  }

  public void run()
  {
    boolean again = true;

    while(true)
    {
      try
      {
        Synthesis.DataSource source = get();

        byte [] buff = new byte[3200];

        int count;
        
        int total = 0;
      
        for(count = source.read(buff, 0, buff.length);
          count > 0; 
          count = source.read(buff, 0, buff.length))
        {
          // When generated returns false, reading of this source stops, but the source is still
          // closed and finished is still called.
          again = client.generated(buff, count);
          if (!again)
            break;
          // Because each block gets a fresh buffer, a block already handed to the client is never
          // overwritten by the next read.
          buff = new byte[buff.length];
          total += count;
        }
      
        source.close();
        
        // pad very short output with a block of silence
        if (again && total < 100)
          client.generated(new byte[3200], 3200);
      
        client.finished();
      }
    
      catch(Throwable e)
      {
        e.printStackTrace();
      }
    }
  }
}
