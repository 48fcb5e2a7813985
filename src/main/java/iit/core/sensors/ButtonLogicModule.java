/*
 * Publishes one shared button-state object under Button.MEDIA_BUTTON and, when a port attribute is
 * set, runs a TCP server through which remote clients act as extra press sources. Each connection
 * gets its own thread: the client's first line names a button to find through the name server, and
 * then the lines up, down and dump are applied until the client disconnects or sends anything
 * else. ButtonState counts how many sources hold the button down and forwards only the first press
 * and the last release to its single target, so several overlapping sources look to the target
 * like one button.
 */
package iit.core.sensors;

import iit.interfaces.controller.Controller;
import iit.interfaces.sensors.Button;
import iit.utils.Attributes;
import iit.utils.ModuleBase;

import java.io.DataInputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.Vector;

/**
 * Provides the media button state and a TCP server through which remote
 * clients can press and release buttons.
 */

public class ButtonLogicModule extends ModuleBase {
    
    /**
     * We need to register the state machine that drives media buttons.
     * 
     * @param controller link to system services
     * @param caller the owning object
     * @param args the extra arguments
     */
    public ButtonLogicModule(Controller controller, Object caller, String[] args) {
        super(controller, caller, args);
    }

    
    @Override
    public void register() {
        // The name server matches removals by identity, so register and remove must pass the same
        // media_button object, which is why it is a single field.
        controller.getNameServer().register(Button.MEDIA_BUTTON, media_button);
    }

    @Override
    public void remove() {
        controller.getNameServer().remove(Button.MEDIA_BUTTON, media_button);
    }

    /**
     * The accept loop below never ends normally, so the ServerSocket stays open until an exception
     * ends run.
     */
    @SuppressWarnings("resource")
    @Override
    public void run() {
        Attributes.addDescription("buttonlogic.port", "Port on which the ButtonLogic server is accepting connections");
        // The default of -1 skips the server entirely and run returns at once; a port of 0 binds a
        // system-chosen port, which is why the log reports getLocalPort rather than port.
        int port = getIntAttribute("buttonlogic.port", -1);
        if (port >= 0) {
            try {
                ServerSocket server = new ServerSocket(port);
                System.err.printf("%s accepting connections on port %d\n", (getClass().getName()), server.getLocalPort());
                int i = 0;
                while (true) {
                    // accept blocks until a client connects; each connection is handed off at once
                    // so the loop can take the next one.
                    Socket socket = server.accept();
                    i++;
                    System.err.printf("%s starting connection %d on port %d\n", getClass().getName(), i, server.getLocalPort());
                    // Made on its own thread, as its constructor waits for the client's first line
                    final int n = i;
                    // n is a final copy of the counter because the lambda may only capture
                    // effectively final locals; thread names TCP-1, TCP-2 and so on match the
                    // logged connection numbers.
                    new Thread(() -> new RemoteControl(socket, n).run(), "TCP-"+i).start();
                }
            }
            catch (Exception ex) {
                // Any failure, such as the port already being in use or an accept error, ends the
                // server for good.
                ex.printStackTrace();
            }
        }
        System.err.println(getClass().getName()+" finished");
    }
    
    /**
     * Per-connection handler whose constructor performs the naming handshake and whose run method
     * processes commands; button stays null if the lookup fails or the handshake throws, and run
     * then only closes the socket.
     */
    private class RemoteControl implements Runnable {
        private Socket socket;
        int count;
        private DataInputStream input;
        private PrintStream output;
        private Button.EventHandler button;
        
        RemoteControl(Socket socket, int count) {
            this.socket = socket;
            this.count = count;
            try {
                input = new DataInputStream(this.socket.getInputStream());
                output = new PrintStream(this.socket.getOutputStream());
                String buttonName = input.readLine(); // The first line names the button to drive
                // The button is looked up by the client's name string rather than by class name,
                // and with false as the last argument an unknown name is reported to the client
                // instead of ending the connection with an Error.
                Button mb = findModule(Button.class, buttonName, false);
                if (mb == null) {
                    output.println("No button "+buttonName);
                }
                else {
                    // Each connection gets its own EventSource, so its up or down state is tracked
                    // separately from every other client.
                    button = mb.addEventSource();
                    output.println("Set as source for button "+buttonName);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        public void run() {
            try {
                if (button != null) {
                    // The loop ends at end of stream, when readLine returns null, or at the first
                    // unrecognised command; matching is case-sensitive, so "UP" counts as garbage.
                    while (true) {
                        String s = input.readLine();
                        if (s == null)
                            break;
                        else if ("up".equals(s))
                            button.buttonUp();
                        else if ("down".equals(s))
                            button.buttonDown();
                        else if ("dump".equals(s))
                            dump();
                        else { 
                            output.println("Garbage: "+s);
                            break;
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            finally {
                // Releasing on every exit path keeps a client that disconnects while holding the
                // button from leaving the shared count stuck; the EventSource ignores the call if
                // it is already up.
                if (button != null)
                    button.buttonUp(); // We go up in the end
                try {
                    socket.close();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            
        }
        
        private void dump() {
            // Writes every live thread's name and stack trace to the client as a diagnostic; it
            // does not touch the button.
            for (Map.Entry<Thread,StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                output.println("Thread: "+e.getKey());
                for (StackTraceElement te : e.getValue()) {
                    output.println("\t"+te);
                }
            }
        }
    }

    /**
     * Created at field initialisation, so it exists before register and before any connection asks
     * for an event source.
     */
    ButtonState media_button = new ButtonState();
    
    private static class ButtonState implements Button {
        
        /**
         * The module that needs to know what the user is doing.
         */
        private EventHandler target;
        
        /**
         * Each source has a way to set its status a certain way!
         */
        private Vector<EventSource> sources = new Vector<EventSource> ();
        
        /**
         * The number of sources that have the button set down.
         */
        private int down = 0;
        
        /**
         * Track the number of events to propagate.
         */
        public void buttonDown() {
            // Example: source A presses (down 0 to 1, target gets buttonDown), source B presses (1
            // to 2, nothing forwarded), A releases (2 to 1, nothing), B releases (1 to 0, target
            // gets buttonUp).
            down++;
            if ((down == 1) && target != null)
                target.buttonDown();
            System.err.println("Button down = "+down);        
        }
        
        public void buttonUp() {
            down--;
            // With no target, transitions are still counted but not forwarded; a target set later
            // sees only transitions that come after it is set.
            if ((down == 0) && target != null)
                target.buttonUp();
            System.err.printf("Button up = %d %s\n", down, target);        
        }
        
        public EventHandler addEventSource() {
            EventSource source = new EventSource();
            sources.add(source);
            return source;
        }
        
        /**
         * There is a single target, so each call replaces the previous one.
         */
        public void setTarget(EventHandler target) {
            this.target = target;
        }
        
        private class EventSource implements EventHandler {
            
            /**
             * Whether this source's button is currently up.
             */
            private boolean up = true;
            
            public void buttonDown() {
                // A repeated down from the same source without an up in between is ignored, so
                // each source adds at most one to the shared count and its closing buttonUp cannot
                // push the count below where it started.
                if (up) {
                    up = false;
                    ButtonState.this.buttonDown();
                }
            }
            
            public void buttonUp() {
                if (!up) {
                    up = true;
                    ButtonState.this.buttonUp();
                }
            }
        }

        
    }
    
}
