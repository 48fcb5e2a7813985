package iit.comms;

import iit.interfaces.controller.Controller;

/**
 * Subclass of standard connection manager that takes the username/password login
 * from the constructor arguments, in entries of the form SystemID=username:password.
 */
public class AndroidConnectionManager extends ConnectionManager {

  public AndroidConnectionManager(Controller C, Object context, String[] args) {
    // Passes an empty array rather than args; the login is taken from args below.
    super(C,context,new String[]{});

    String prefix = C.getServices().getSystemId();

    boolean found = false;
    if (args != null)
    {
      try
      {
        // The prefix becomes "SystemID=", and the error message prints it with the "=".
        prefix += "=";
        for (int i = 0; i < args.length;i++)
        {
          if (args[i].startsWith(prefix))
          {
            // A password containing ':' is cut at its second colon. An entry with no ':' throws,
            // is caught below, and leaves found false.
            String[] tmp = args[i].substring(prefix.length()).split(":");
            username = tmp[0];
            password = tmp[1];
            // If several entries match, the last one wins.
            found = true;
          }
        }
      }
      catch(Throwable t){ t.printStackTrace(); }
    }

    if (!found)
      System.err.println("*** ERROR: AndroidConnectionManager no entry for SystemID: " + prefix);
  }
}
