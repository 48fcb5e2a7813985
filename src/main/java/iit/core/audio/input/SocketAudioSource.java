/*
 * Streams raw audio over TCP between two processes. As a client, initialise connects to
 * sound_host:sound_port and sends the line "16000:16:1", and read then returns whatever bytes the
 * peer sends. Run through main, the class is that peer: each accepted connection gets a Client
 * thread. The thread reads one config line, checks it has three colon-separated fields, and
 * captures from a JavaSoundInputSource configured by the static server_attributes. It writes the
 * captured bytes back until capture stops. main fills server_attributes before accepting, and
 * every Client shares it.
 */
package iit.core.audio.input;

import iit.interfaces.audio.AudioInputSource;
import iit.utils.Attributes;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;

public class SocketAudioSource implements AudioInputSource
{
  static Attributes server_attributes;
  
  public int port = 5566;
  public String host = "localhost";

  BufferedInputStream in;
  public Socket socket = null;

  public boolean enable(boolean enabled)
  {
    return true;
  }

  public void initialise(Attributes attrs)
  {
    port = attrs.getIntAttribute("sound_port", port);
    host = attrs.getStringAttribute("sound_host", "localhost");

    try {
      // If this constructor throws, socket stays null, so the close in the handler throws as well
      // and its empty catch absorbs it.
      socket = new Socket(host, port);

      in = new BufferedInputStream(socket.getInputStream());

      PrintStream out = new PrintStream(socket.getOutputStream());
      
      // The server splits this line on ':' and only checks that there are three parts.
      out.println("16000:16:1");
      out.flush();
    }
    catch(Exception e){
      e.printStackTrace();
      in = null;
      try {
	socket.close();
      } catch (Exception ex) {
      }
    }
  }

  public int read(byte[] data, int offset, int len)
  {
    // A null stream, left by a failed initialise or an earlier read error, gives -1 at once.
    if (in==null) return -1;

    try {
      return in.read(data, offset, len);
    }
    catch (Exception e) {
      e.printStackTrace();
      // Setting the stream to null after an error makes every later read return -1 without
      // touching the socket.
      try {
	socket.close();
	in.close();
      } catch (Exception ex) {
	ex.printStackTrace();
      }
      in = null;
    }
    return -1;
  }

  public static void main(String[] args)
    throws Exception
  {
    int port = 5566;

    server_attributes = new Attributes();

    // args[0] overrides the port, and args[1] becomes the mixer attribute that every capture
    // receives.
    if (args.length > 0) port = Integer.parseInt(args[0]);
    if (args.length > 1) server_attributes.put("mixer", args[1]);
    
    System.err.println("Listening on port "+ port);

    System.err.println("mixer: " + server_attributes.get("mixer"));

    ServerSocket server = new ServerSocket(port);

    while (true) {
      Socket socket = server.accept();
      if (socket==null) break;
      new Client(socket).start();
    }
  }

  public void close()
  {
  }

    static class Client extends Thread
    {
	BufferedReader in;
	BufferedOutputStream out;
	Socket socket;

	public Client(Socket s){
	    socket = s;
	}

	public void run(){
	    System.err.println("AudioServer Client started");
	    handle();
	    try {
		socket.close();
	    } catch (Exception ex) {
		ex.printStackTrace();
	    }
	    System.err.println("AudioServer Client Finished");
	}
    
	public void handle(){
	    try {
		in = new  BufferedReader(new InputStreamReader(socket.getInputStream()));
		out = new BufferedOutputStream(socket.getOutputStream());

		String line = in.readLine();
		if (line==null) {
		    System.err.println("Didnt get a stream config");
		}
		else {
		    String[] parts = line.split(":");
		    if (parts.length != 3) {
			System.err.println("Error in conf, Expected rate:nbits:channels got "+ line);
		    }
		    else {
			System.err.println("Opening Audio " + line);
			capture();
		    }
		}
	    }
	    catch (Exception ex) {
		ex.printStackTrace();
	    }
	}

	void capture()
	{
	    AudioInputSource audio_in = new JavaSoundInputSource();

	    int size = 3200;

	    audio_in.initialise(server_attributes);
	
	    byte[] data = new byte[size];

	    int num_bytes = 0;
	    try {
		do {
		    // A read of zero or fewer bytes, or a write failure caught below, ends the copy loop;
		    // the capture source is closed either way.
		    num_bytes = audio_in.read(data, 0, data.length);
		    if (num_bytes > 0) {
			out.write(data, 0, num_bytes);
			out.flush();
		    }
		} while (num_bytes > 0);
	    }
	    catch (Exception ex) {
	    }

	    audio_in.close();
	}   
    }


}
