/*
 * Renderer that forwards text over TCP to a remote renderer server and relays the audio back to
 * one client at a time. render sends a request as an int byte length followed by the text bytes.
 * The run loop reads replies as frames of an int count plus that many audio bytes, and a count of
 * zero ends the current utterance and calls the client's finished. The markup methods add only the
 * plain text, so text built through them carries no markup.
 */
package iit.core.speech.synthesis;

import iit.data.speech.synthesis.Manuscript;
import iit.interfaces.audio.RawFormat;
import iit.interfaces.controller.Controller;
import iit.interfaces.speech.synthesis.Renderer;
import iit.utils.ModuleBase;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

public class RendererClientModule extends ModuleBase implements Renderer
{
  DataInputStream in;
  DataOutputStream out;

  private Socket socket;
  private int port = 7111;
  private String host;

  private RawFormat format = new RawFormat(16000, 16, 1, true, false);

  Client client = null;
  boolean finishing = false;

  public RendererClientModule(Controller controller, Object object, String[] ini)
  {
    super(controller, object, ini);

    this.port = getIntAttribute("RendererClientModule.port", port);
    this.host = getStringAttribute("RendererClientModule.host", "localhost");
  }

  /**
   * Exits the process on a bad host or port or on a failed connection. It registers under the
   * Renderer class name only when a name server exists.
   */
  public void register()
  {
    if(host == null || port < 0)
    {
    System.err.println("RendererClientModule invalid configuration host="+host+" port="+port);
      System.exit(1);
    }

    try
    {
      System.err.println("RendererClientModule connecting to "+host+":"+port);
      socket = new Socket(host, port);
      System.err.println("RendererClientModule connected to "+host+":"+port);

      in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
      out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }
    catch(Exception e)
    {
      System.err.println("RendererClientModule failed to connect to host="+host+" port="+port);
      e.printStackTrace();
      System.exit(1);
    }

    if (controller.getNameServer() != null)
      controller.getNameServer().register(Renderer.class.getName(), this);
  }

  public RawFormat getFormat()
  {
    return format;
  }
    
  public void remove()
  {
    controller.getNameServer().remove(Renderer.class.getName(), this);
  }

  public void initialise()
  {
  }

  public void run()
  {
    try
    {
      while(true)
      {
        int count = in.readInt();

        if (count == 0) // end of speech
        {
System.err.printf("@@@@ RendererClientModule:%d\n", count);

          // The client is cleared before finished is called, so finished may start the next render
          // without tripping the check in render.
          Client f = client;
          client = null;
          finishing = false;
          f.finished();
          continue;
        }

        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // read may return fewer bytes than asked, so the loop collects pieces of at most 8192
        // bytes until exactly count bytes have arrived. End of stream exits the process.
        byte[] chunk = new byte[Math.min(count, 8192)];
        for(int off = 0; off < count; )
        {
          int rdd = in.read(chunk, 0, Math.min(chunk.length, count-off));

          if(rdd <= 0) // EOF
          {
System.err.println("@@@@ RendererClientModule:EOF");
            System.exit(1);
          }
          
          data.write(chunk, 0, rdd);
          off += rdd;
        }
        byte[] buff = data.toByteArray();

        // Once the client returns false from generated, later frames of this utterance are read
        // and dropped until the zero frame resets the flag.
        if (!finishing)
        {
          finishing = true;
          finishing = ! client.generated(buff, count);
        }
      }
    }
    catch(Exception x)
    {
      x.printStackTrace();

      try { socket.close(); } catch(Exception e) {}

      return;
    }
  }

  public synchronized void render(String text, Client client)
  {
    if (this.client != null)
    {
      throw new Error("RendererClientModule.render called while rendering");
    }

System.err.println("@@@@ RendererClientModule:Render: "+text+"\n");

    this.finishing = false;
    this.client = client;

    // Encoded in the platform default charset; the server decodes with its own default, so both
    // must match for non-ASCII text.
    byte[] buff = text.getBytes();
    
    try 
    {
      out.writeInt(buff.length);
      out.write(buff, 0, buff.length);
      out.flush();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      System.exit(1);
    }
  }

  public void start(StringBuffer buffer) { }
  public void end(StringBuffer buffer) { }
  public void startFragment(StringBuffer buffer, Manuscript m) { }
  public void endFragment(StringBuffer buffer, Manuscript m) { }

  public void addText(StringBuffer buffer, String text) 
  { 
    buffer.append(text); 
  }
}
