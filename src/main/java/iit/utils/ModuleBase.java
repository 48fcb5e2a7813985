package iit.utils;

import iit.interfaces.controller.Controlled;
import iit.interfaces.controller.Controller;

// Base class for a module that is controlled 

public class ModuleBase implements Controlled, Runnable {
  // The controller
  protected Controller controller;

  // Initialisation object for the module
  protected Object init;

  // Attributes of the module
  protected Attributes attributes;

  // Constructor normally called from subclasses

  public ModuleBase(Controller controller, Object init, String settings[]) {
    this.controller = controller;
    this.init = init;
    this.attributes = new Attributes();
    // The attribute getters below read from this set, handing their default through with each
    // lookup.
    this.attributes.set(settings);
  }

  // Constructor used by subclasses that set up their own fields
  public ModuleBase() {

  }

  // Empty register method
  public void register() {
    
  }

  // Register a module as providing a service
  public void register(String serviceName, Object implementation) {
    controller.getNameServer().register(serviceName, implementation);
  }

  // Empty remove
  public void remove() {

  }

  // Remove this service
  public void remove(String serviceName, Object implementation) {
    controller.getNameServer().remove(serviceName, implementation);
  }

  // Initialise
  public void initialise() {

  }

  // Start - must be reimplemented in the run method.
  public void start() {
    (new Thread(this, getClass().getName())).start();
  }

  // Default run component
  public void run() {
    // Runs on the thread made by start, which is named after the concrete class; subclasses
    // override this to do their work.
    System.err.println("*** Start " + getClass().getName() + " ***");
  }

  // Try to find a service
  
  public <C> C findModule(Class<C> type) {
    // Without a flag the service is looked up as required.
    return findModule(type,true);
  }
  
  public <C> C findModule(Class<C> type, boolean required) {
    // The required flag goes to the name server unchanged, along with this module as the
    // requester.
    return controller.getNameServer().find(this, type, required);
  }

  // Try to find a named service
  public <C> C findModule(Class<C> type, String name) {
    // A named lookup without a flag is also required.
    return controller.getNameServer().find(this, type, name, true);
  }

  public <C> C findModule(Class<C> type, String name, boolean required) {
    return controller.getNameServer().find(this, type, name, required);
  }

  // Get an integer attribute
  public int getIntAttribute(String name, int def) {
    return attributes.getIntAttribute(name, def);
  }

  // Get a double attribute
  public double getDoubleAttribute(String name, double def) {
    return attributes.getDoubleAttribute(name, def);
  }

  // Get a string attribute 
  public String getStringAttribute(String name, String def) {
    return attributes.getStringAttribute(name, def);
  }

  // Get a Boolean attribute
  public boolean getBooleanAttribute(String name, boolean def) {
    return attributes.getBooleanAttribute(name, def);
  }
}
