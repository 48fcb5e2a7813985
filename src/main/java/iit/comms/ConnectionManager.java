/*
 * Holds a username and password for subclasses; nothing here sets them, and the constructor only
 * forwards its arguments to ModuleBase.
 */
package iit.comms;

import iit.interfaces.controller.Controller;
import iit.utils.ModuleBase;

/**
 * Module holding the login this device uses for its connections.
 */
public class ConnectionManager extends ModuleBase {

  protected String username;
  protected String password;

  public ConnectionManager(Controller C, Object context, String[] args) {
    super(C,context,args);
  }
}
