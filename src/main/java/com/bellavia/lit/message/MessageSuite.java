package com.bellavia.lit.message;

import com.bellavia.lit.BinTransporterOut;
import com.bellavia.lit.StreamLoader;
import com.bellavia.lit.Transportable;
import com.bellavia.lit.TransporterOut;
import com.bellavia.lit.XMLTransporterOut;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * Each MessageSuite controls an input stream
 * - listens to messages and invokes commands
 * Outbound messages can expect a return message 
 */

public class MessageSuite extends StreamLoader {

    /**
     * Interface for every message handler
     * Command is invoked when a message is received with a matching 
     * command name
     */
    public interface Command {
        /**
         * Invoke this command - processing message
         * @param M
         */
        public void perform(Message M);
						
        /**
         * Tell Command it has been invoked for the given name
         * - used for session commands that are one-time only 
         */
        public void done(String session);
    }


    /**
     * a simple abstract default implementation
     */
    public abstract class DefaultCommand implements Command {
	public String name;
								
	public DefaultCommand() { }
	/**
	 * Registers this handler under its own name; the no-argument constructor registers nothing and
	 * leaves name null.
	 */
	public DefaultCommand(String cn) { 
	    name = cn;
	    addCommand(cn, this);
	}

	public abstract void perform(Message M);

	/**
	 * Called with the command name that matched. A handler registered under its own name stays;
	 * one registered under any other key, such as a session tag, is removed after one use.
	 */
	public void done(String session) {
	    if (!session.equals(name)) { 
		removeCommand(session);
	    }
	}

    }

    /**
     * make an implementation of this to process messages in lieu of
     * registered commands
     */
    public boolean missingCommand(Message M) {
        // Returning false reports the message as unhandled, just as processObject does for
        // malformed input.
        System.err.println("** Missing handler for " + M.command + " **");
        return false;
    }

    /**
     * Table of all handlers
     */
    private Hashtable<String,Command> commands = new Hashtable<String,Command>();

    /**
     * Connect to an arbitrary Stream
     * @param in input stream
     * @param out output stream
     * @param binary is the stream binary or XML encoded. Outputs are
     *  sent in the same encoding
     */
    public MessageSuite(InputStream in, OutputStream out, boolean binary) {
	super(in, binary);
        output = (binary ? new BinTransporterOut(out) : new XMLTransporterOut(out));
    }

    /**
     * add a handler for a message
     */
    public synchronized void addCommand(String cn, Command c) {
	// A null name is ignored. Reusing a name replaces the earlier handler, and Hashtable rejects a
	// null handler with NullPointerException.
	if (cn != null) commands.put(cn, c);
    }

    /**
     * remove a handler
     * @param cn
     */
    public synchronized void removeCommand(String cn) {
        commands.remove(cn);
    }
    
    /**
     * message handler
     */
    public boolean processObject(Object o) {
        if (!(o instanceof Message)) {
            System.err.println("** Bad object " + o + " **");
            return false;
        }
        
        Message M = (Message) o;
        if (M.command == null) {
           System.err.println("** Bad Message " + o + " **");
           return false;
        }
        
        // A reply reaches its session handler only if its command field equals the session tag it
        // was sent with.
        Command C = commands.get(M.command);
        
        if (C == null) {
            return missingCommand(M);
        }
        
        C.perform(M);

        // Runs after perform, so a one-shot handler is dropped only once it has processed the
        // message.
        C.done(M.command);
        
        return true;
    }


    private long session_count = 0;
    private TransporterOut output;

    public synchronized void writeObject(Object o) {
	output.reset();
        output.writeObject(o);
    }

    /**
     * Send a message; without a result handler, block until the response arrives
     */
    public Message writeObject(Message M, final Command result) {
// With no result handler, this call blocks until the reply arrives and returns it.
if (result == null) {
BlockedResponseHandler BRH = new BlockedResponseHandler();
writeObject(M, BRH);
return BRH.responseWait();
}
        
	// Tags run "session 0", "session 1", and so on; the tag is also the key the reply handler is
	// stored under.
	synchronized (this) { M.session = "session " + (session_count++); }
	addCommand(M.session, result);
        writeObject(M);
        // The asynchronous path always returns null; the reply goes to result instead.
        return null;
    }
    
    /**
     * Its name stays null, so done() also removes the session entry.
     */
    private class BlockedResponseHandler extends DefaultCommand {
        private Message response;
        private boolean waiting = true;

    	public synchronized void perform(Message R) { 
	    waiting = false;
        response = R;
            // Deletes the entry for the reply's command, which is the session tag this handler was
            // stored under.
            removeCommand(response.command);
            notifyAll();
        }

        public synchronized  Message responseWait() {
            // Loops against spurious wakeups. Interrupts are swallowed, so this waits until a
            // reply arrives, with no timeout.
            while (waiting) {
                try { wait(); } catch  (InterruptedException E) { }
            }
            return response;
        }
        
    };
    
    
    public Message newMessage(String command, Transportable data) {
        Message M = new Message();
        M.command = command;
        M.data = data;
        return M;
    }

}
