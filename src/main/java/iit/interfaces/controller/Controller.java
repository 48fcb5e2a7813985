package iit.interfaces.controller;

import iit.interfaces.nameservice.NameService;

/** The primary system controller, is used by many components (particularly ControlledModules) to control the system. */
public interface Controller {
	/** Returns Name Server
	 */
    public abstract NameService getNameServer();

    /** Some simple values available to every module in the system.
     */
	public abstract SystemServices getServices();
	
	/** Sets the NameService.
	 * @return previous NameService, if already set, or null if not
	 */
	public NameService setNameServer(NameService nameServer);
}
