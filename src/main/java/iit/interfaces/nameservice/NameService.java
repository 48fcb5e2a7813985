package iit.interfaces.nameservice;

/** Allows modules to access other modules based on name.
 * This is done so a standard method to old priority modules can be sought.
*/
public interface NameService {

    /**
	 * Returns the object, either by direct hit, via the by-name Map
	 * or through Class hierarchy.
	 * @@throws NullPointerException if not found when demanded, with explaination
	 * if possible to see the problem.
	 * @@param mustFind true if successful finding is critical, and exceptions are thrown
	 * when unsuccessful.
	 * @@return Object returned or null if not
	 */
	public abstract <T> T find(Object caller, Class<T> service, boolean mustFind);

	/**
	 * Adds a name to the typed lookup. required plays the role of mustFind: true makes a miss
	 * throw NullPointerException instead of returning null.
	 */
	public abstract <T> T find(Object caller, Class<T> service, String name, boolean required);

	/** Find the specified Services by name.
	 * @@return array of Services, null if none found.
	 */
	public abstract Object[] find(String name);

	/**
	 * Register a Service under a specified name.
	 */
	void register(String name, Object service);

	/**
	 * Remove a named Service.
	 */
	void remove(String name, Object service);

}
