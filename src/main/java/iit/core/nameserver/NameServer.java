/*
 * Keeps an in-memory registry that maps service-name strings to ordered lists of provider objects
 * and hands those providers back to modules that look them up. The constructor installs the
 * instance into the Controller, so every later register, find and remove call made through the
 * controller reaches this one table. Registration appends providers in order and skips an object
 * that is already present. Lookups return a copied array, and the typed find methods pick the
 * first provider registered, raising an Error when a required service is missing. The lifecycle
 * methods are empty because the table exists only for the current run.
 */
package iit.core.nameserver;

import iit.interfaces.controller.Controlled;
import iit.interfaces.controller.Controller;
import iit.interfaces.nameservice.NameService;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * This is a fairly trivial implementation of a NameService.
 * 
 *
 */
public class NameServer implements NameService, Controlled {

    /**
     * Keys are service names; each Vector holds providers in registration order, compared by
     * identity. After removals a key can remain with an empty Vector, which find treats the same
     * as an unknown service.
     */
    private Hashtable<String,Vector<Object>> table = new Hashtable<String, Vector<Object>>();

    /**
     * We have to provide a constructor that takes a Controller and an Object (the
     * latter will get ignored).
     * 
     * @param controller an interface to the current Controller
     * @param owner the singleton Object which owns the Controller
     */
    public NameServer(Controller controller, Object owner) {
        // Installs this instance as the controller's name server; the owner argument is never
        // used.
        controller.setNameServer(this);
    }

    /**
     * Creates the NameService.
     * <p>
     * We don't need to implement this method unless we actually have a NameService
     * implementation that is capable of being persisted beyond the run of the
     * system.
     * 
     */
    public void register() {
        // Does nothing.
    }

    /**
     * Initialise the server.
     * <p>
     * There are no other modules that it might be sensible to find.
     * 
     */
    @Override
    public void initialise() {
        // Does nothing.
    }

    /**
     * Removes the NameService.
     * <p>
     * We don't need to implement this method unless we actually have a NameService
     * implementation that is capable of being persisted beyond the run of the
     * system.
     * 
     */
    @Override
    public void remove() {
        // Does nothing.
    }

    /**
     * Starts the NameService.
     * <p>
     * This doesn't do anything!
     * 
     */
    @Override
    public void start() {
        // Does nothing.
    }

    /**
     * Register a service with an Object.
     * <p>
     * Typically, the <code>service</code> will be an interface. In practice,
     * we don't actually require the <code>provider</code> object to implement the
     * <code>service</code> class&mdash;you can register anything you like as
     * providing <em>any</em> old service&mdash;but we check this out and
     * complain if a problem is found (but the service is still registered).
     * <p>
     * If the service has not been registered before then this will create it. Whether you
     * like it or not, multiple providers of the service may be registered.
     * <p>
     * If the (service,provider) tuple is already registered then this
     * does nothing.
     * 
     * @param service     the interface being provided, as a string
     * @param provider    the Object to which the service should be bound
     */
    @Override
    public void register(String service, Object provider) {
        // Every registration is logged; because provider.getClass() is called first, a null
        // provider throws NullPointerException here before anything is stored.
        System.err.println("REGISTER:"+provider.getClass().getName()+" AS PROVIDING "+service);
        try {
            // This check only produces a message: if service names a loadable class that provider
            // is not an instance of, the mismatch is printed and registration still goes ahead. If
            // the string is not a class name, Class.forName throws and the catch below swallows
            // it, so arbitrary string keys are accepted.
            if (!Class.forName(service).isInstance(provider)) {
                System.err.println(provider+" has registered as providing "+service+" but does not implement "+service);
            }
        }
        catch (Exception e) { /* ignore */ }
        // The provider list is created lazily on the first registration of a service.
        Vector<Object> v = table.get(service);
        if (v == null) {
            v = new Vector<Object>();
            table.put(service, v);
        }
        // Duplicates are detected with == identity, not equals, so two equal but distinct provider
        // objects are both kept.
        for (Object o : v) {
            if (o == provider)
                return; // Already in the list
        }
        v.addElement(provider);
    }

    /**
     * Look up a service.
     * <p>
     * The returned objects should be cast to some
     * interface which they provide. In fact, it is probably best also to
     * ensure that the <code>find()</code> method is called with a specific
     * expected type. This is <em>not</em> the most efficient way to use this
     * service, but it does catch broken registrations and attempts to start
     * the system where the name server doesn't have entries for everything.
     * 
     * @param service     as registered by the <em>provider</em> and looked up
     *                    by the <em>client</em>
     * @return an array of Object which can then be casted to that class, or null
     */
    @Override
    public Object[]  find(String service) {
        // An unknown service and an empty list both give null rather than an empty array, so
        // callers must test for null.
        Vector<Object> v = table.get(service);
        if ((v != null) && (v.size() != 0)) {
            // toArray copies the list, so later register or remove calls do not change an array
            // already returned.
            return v.toArray();
        }
        return null;
    }

    /**
     * Remove a service.
     * 
     * <p>
     * This removes just the <em>first</em> occurrence of <code>impl</code> from
     * the list of providers.
     * 
     * @param service provided service to look up in List
     * @param impl Object providing that service
     */
    @Override
    public void remove(String service, Object impl) {
        // There is nothing to remove; an empty Vector is left in the table rather than deleted.
        Vector<Object> v = table.get(service);
        if ((v == null) || (v.size() == 0))
            return;
        // Iterator.remove drops the element without a ConcurrentModificationException, and the
        // early return means one call removes at most one identical entry.
        for (Iterator<Object> i = v.iterator(); i.hasNext();) {
            if (i.next() == impl) {
                i.remove();
                return;
            }
        }
    } 
    
    /**
     * An interface to a NameService.
     * 
     * @param caller  module that needs the services of another
     * @param service class of the service wanted by the caller
     * @param name    name of the service
     * @param req     true iff the service is required by <em>caller</em>
     * @return an object cast to the type of service requested
     */
    @SuppressWarnings("unchecked")
    public <T> T find(Object caller, Class<T> service, String name, boolean req) {
        // Example: if A and then B were registered under name, A is returned. With no providers,
        // req true throws an Error such as "SomeModule: missing service name", and req false
        // returns null.
        Object objs[] = this.find(name);
        Object ret = null;
        if ((objs != null) && (objs.length > 0)) {
            ret = objs[0];
        }
        else if (req) {
            throw new Error((caller == null ? "" : caller.getClass().getName()+": ")+"missing service "+name);
        }
        // The cast is unchecked, so a provider of the wrong type surfaces as a ClassCastException
        // at the caller's assignment rather than here.
        return (T)ret;
    }

    /**
     * An interface to a NameService.
     * <p>
     * This should be used anywhere when we are certain that there
     * is only to be one implementation of the given <em>service</em> and
     * we want to be able to write static code like this (as opposed to
     * providing for the possibility of multiple plugins to the same
     * service):
     * <pre>
     * AudioInput audio_input = findModule(AudioInput.class, true);
     * </pre>
     * 
     * @param caller  module that needs the services of another
     * @param service class of service wanted by the caller (this is presumed
     * to have the same name as the <em>name</em> on which the service is registered)
     * @param req     true iff the service is required by <em>caller</em>
     * @return an object cast to the type of service requested
     */
    public <T> T find(Object caller, Class<T> service, boolean req) {
        // The key is the class's binary name, so the provider must have been registered under
        // exactly that string, for example with a '$' separator for a nested interface.
        return find(caller, service, service.getName(), req);
    }
}
