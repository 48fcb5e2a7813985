package iit.interfaces.controller;

/** A controlled module is one that can be registered, after initialised but before started,
 * with the system controller.
 * The main problem with ControlledModules is the complexity between multiple interdependent ControlledModules.
 */

public interface Controlled {
    /** Called by controller after registering with NS, but before Starting.
	 * */
    public abstract void initialise();
	
	/** Called by controller after all modules registered and initialised */
    public abstract void start();
    
	/** One of the ControlledModules that has been registered to run by the Controller.
     *  Is called before initialised and started.
     *  System paths and other info can be found through the controller system reference.
     *  Can key into the NameService to find Objects.  
     *  Register this class in the NameService by calling
	 * <pre>
	 *     systemController().register(&lt;NAME&gt;, &lt;THIS_CLASS&gt;);
     *    </pre> 
     *    where NAME is either a java.lang.Class or a String.
	 * </pre>
	 */
    public abstract void register();

	/** Called by controller when being unregistered.  No longer listed in NS.
	 * */
	public void remove();

}
