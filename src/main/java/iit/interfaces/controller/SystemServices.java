/*
 * Holds process-wide static state (one Controller, one SystemServices environment and a shared
 * Timer) beside abstract file, stream and threading services that a subclass supplies.
 * setController and setServices each accept only one object: repeating the same object is allowed,
 * but a different one throws Error. The findModule overloads reach modules through the
 * controller's NameService, so setController must run first or they throw Error. getController and
 * getServices return null until their setters have run.
 */
package iit.interfaces.controller;

import iit.interfaces.nameservice.NameService;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;

public abstract class SystemServices {
	public static Controller controller;

	public static SystemServices env;

	public static final Timer timer;

	static {
		// Built once when the class loads, before any controller or environment is set.
		timer = new Timer("SystemServices' timer");
	}

	public static Controller getController() {
		return SystemServices.controller;
	}

	public static SystemServices getServices() {
		return env;
	}

	public static synchronized void setServices(SystemServices env) {
		// Checked and set under the class lock, so two threads cannot install different objects;
		// null or the same instance passes.
		if (SystemServices.env != null && SystemServices.env != env) {
			throw new Error("Inconsistency in SystemServices.setServices");
		}
		SystemServices.env = env;
	}

	public static synchronized void setController(Controller controller) {
		if (SystemServices.controller != null && SystemServices.controller != controller) {
			throw new Error("Inconsistency in SystemServices.setController");
		}
		SystemServices.controller = controller;
	}

	public static <C> C findModule(Class<C> type) {
		// Makes a miss count as required by passing mustFind as true.
		return findModule(type, true);
	}

	/**
	 * Throws Error, not an exception, if setController has not run yet. mustFind is passed to
	 * NameService.find, which throws an Error on a demanded miss.
	 */
	public static <C> C findModule(Class<C> type, boolean mustFind) {
		if (controller == null) {
			throw new Error("SystemServices.findModule with NO controller");
		}
		NameService ns = controller.getNameServer();
		// Looks up by type alone, with a null caller.
		return ns.find(null, type, mustFind);
	}
	
	/**
	 * Behaves like the three-argument overload with mustFind fixed to true.
	 */
	public static <C> C findModule(Class<C> type, String name) {
		if (controller == null) {
			throw new Error("SystemServices.findModule with NO controller");
		}
		NameService ns = controller.getNameServer();
		return ns.find(null, type, name, true);
	}

	public static <C> C findModule(Class<C> type, String name, boolean mustFind) {
		if (controller == null) {
			throw new Error("SystemServices.findModule with NO controller");
		}
		NameService ns = controller.getNameServer();
		return ns.find(null, type, name, mustFind);
	}

	/**
	 * returns the fully qualified path to the application's files. Including
	 * drive etc.
	 */
	abstract public String getAppRoot();

	/**
	 * A String that uniquely identifies this client system. An MD5 hash of the
	 * key is recommended :-)
	 */
	abstract public String getSystemId();

	abstract public File[] listFiles(File dir);

	public abstract File[] listFiles(String glob);

	public abstract File[] listFiles(String glob, FileFilter filter);

	public abstract File[] listFiles(String glob, FilenameFilter filter);

	abstract public InputStream openIn(File file);

	public abstract InputStream openIn(String file);

	public abstract OutputStream openOut(File file);

	public abstract OutputStream openOut(String file);
	
	public abstract void runOnSystemThread(Runnable task);
}
