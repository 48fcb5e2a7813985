/*
 * Network front end for a local Renderer. It accepts TCP connections on the configured port, one
 * at a time on the run thread, reads length-prefixed text requests and passes each to the renderer
 * with itself as client. generated and finished write the audio back as frames of an int count
 * plus bytes, with an int zero marking the end of each utterance. This matches the reply format
 * RendererClientModule reads. The in and out fields are replaced for each connection, so callbacks
 * always write to the current one.
 */
package iit.core.speech.synthesis;

import iit.debug.module.DebugModule;
import iit.interfaces.controller.Controller;
import iit.interfaces.speech.synthesis.Renderer;
import iit.utils.ModuleBase;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;

public class RendererServerModule extends ModuleBase implements Renderer.Client
{
  private DataInputStream in;
  private DataOutputStream out;

  private ServerSocket socket;
  private int port = 7111;
  private Renderer renderer;

String hostaddresses = "";

  public RendererServerModule(Controller controller, Object object, String[] ini)
  {
    super(controller, object, ini);

    this.port = getIntAttribute("RendererServerModule.port", port);
  }

  public void register()
  {
  }

  public void remove()
  {
  }

  public void initialise()
  {
    renderer = findModule(Renderer.class);

    try
    {
      socket = new ServerSocket(port);

// Collects every local interface address, used only in the waiting message in run.
Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();

while(en.hasMoreElements())
{
  NetworkInterface ni = en.nextElement();

  Enumeration<InetAddress> ee = ni.getInetAddresses();
  
  while(ee.hasMoreElements())
  {
    InetAddress i = ee.nextElement();
    
    hostaddresses += i.getHostAddress();
    hostaddresses += "\n";
  }
}

    }
    catch(Exception e)
    {
      e.printStackTrace();
      System.exit(1);
    }
  }

  public void run()
  {
    System.err.println("@@@@ RendererServerModule RUNNING\n");

    while(true)
    {
      try
      {
      DebugModule.message("RendererServerModule waiting for connection on "+hostaddresses+"on port "+port+"\n");
      
        // Connections are served one after another: the next accept happens only after handle
        // returns.
        Socket s = socket.accept();
  

DebugModule.message("RendererServerModule Client from "+s);
System.err.println("@@@ RendererServerModule Client from "+s);

        // An Error thrown by the renderer escapes handle, which catches only Exception, and
        // reaches the Throwable catch below, which exits.
        handle(s);
      }
      catch(Throwable e)
      {
        e.printStackTrace();
        System.exit(1);
      }
    }
  }

  public void handle(Socket s)
  {
    byte [] buff;

    try
    {
      in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
      out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));

      while(true)
      {
        int count = in.readInt();
System.err.printf("@@@RendererServerModule read %d\n", count);
        // A zero or negative length ends this connection's session and closes the socket.
        if (count <= 0)
          break;

        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] chunk = new byte[Math.min(count, 8192)];

        for(int off = 0; off < count;)
        {
          int rdd = in.read(chunk, 0, Math.min(chunk.length, count-off));

          if(rdd <= 0)
          {
System.err.println("@@@RendererServerModule: EOF");
System.exit(1);
          }

          data.write(chunk, 0, rdd);
          off += rdd;
        }

        buff = data.toByteArray();

        // The client sends plain text: it gets this renderer's own markup, as SynthesisModule gives it
        StringBuffer req = new StringBuffer();
        renderer.start(req);
        renderer.addText(req, new String(buff));
        renderer.end(req);
System.err.printf("@@@RendererServerModule render %s %s\n", req, renderer);
        renderer.render(req.toString(), this);
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }

    try
    {
      s.close();
    }
    catch(Exception x)
    {
    }
  }

  /**
   * Synchronized so that a count and its bytes are never interleaved with another frame. Write
   * failures are only printed and true is always returned, so this side never asks the renderer to
   * stop.
   */
  public synchronized boolean generated(byte[] buff, int count)
  {
    try
    {
System.err.printf("@@@@RendererServerModule generated %d\n", count);
      out.writeInt(count);
      out.write(buff, 0, count);
      out.flush();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }

    return true;
  }

  public synchronized void finished()
  {
    try
    {
System.err.printf("@@@RendererServerModule FINISHED\n");
      out.writeInt(0);
      out.flush();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }


}
