/*
 * Boots a module-based system from an XML configuration file named by the one program argument.
 * Config objects (init directives, include lists and module specifications) are read into the
 * ordered modules list. Modules whose required service names no remaining module provides are
 * pruned. The rest are built by reflection and driven through register, initialise and start in
 * list order, with the static gui hook called after each phase. Modules get this controller in
 * their constructor, and the run exits unless setNameServer has been called by the time
 * createModules returns.
 */
package iit.core.controller;

import com.bellavia.lit.LitUtils;
import com.bellavia.lit.Transportable;
import com.bellavia.lit.XMLTransporterIn;

import iit.data.controller.ControllerInit;
import iit.data.controller.IncludeFile;
import iit.data.controller.IncludeFiles;
import iit.data.controller.ModuleSpecification;
import iit.interfaces.controller.Controlled;
import iit.interfaces.controller.Controller;
import iit.interfaces.controller.IITGUI;
import iit.interfaces.controller.SystemServices;
import iit.interfaces.nameservice.NameService;
import iit.utils.Attributes;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class Main
implements Runnable, Controller
  {
    /**
     * Set from outside this class; when non-null it receives init(this) after module creation,
     * then register, initialise and start after the modules' own calls.
     */
    public static IITGUI gui=null;    	
    /**
     * When true, each phase prints a per-module trace line to stderr.
     */
    private static boolean debug=true;
    
  	public static void main(String args[])
    {
    new Main(args).run();
    }
  
  NameService nameserver;
  /**
   * Returns the previous name service, which is null on the first call.
   */
  public NameService setNameServer(NameService ns)
  {
  NameService old=this.nameserver;
  this.nameserver=ns;
  return old;
  }
  public NameService getNameServer(){return this.nameserver;}
  
  /**
   * List order is the order of config reading and so of creation, registration, initialisation and
   * start; checkModules and createModules remove entries in place.
   */
  Vector<ModuleSpecification> modules=new Vector<ModuleSpecification>();
  
  /**
   * Stays false until the first ControllerInit is read, then stays true, so every config file
   * opened afterwards, including later includes, gets property substitution from the start.
   */
  boolean do_substitutions=false;
  String args[];
  /**
   * The streams in effect at construction, kept so addInit can restore them when a ControllerInit
   * names no output file.
   */
  PrintStream err,out;
  public Main(String args[])
    {
    this.args=args;
    this.err=System.err;this.out=System.out;
    // Registers this controller globally before run, so code reached from the module constructors
    // can find it through SystemServices.
    SystemServices.setController(this);
    }
    
  public void run()
    {
    if (args.length!=1)
      {
      System.err.println("Usage iit.core.controller.Main <filename>");
      System.exit(1);
      }
    // Services must be installed before readConfig, because openConfig, loadPropertyFile and the
    // final dump all go through SystemServices.getServices().
    SystemServices.setServices(getServicesProvider());
    /*
      read config files
    */
    readConfig(args[0]);
    //load changed property file if it exists, this is supposed to allow external changes to the systems properties later
    loadPropertyFile(args[0]+".changes",true);
    
    /*
     Make sure that the required services are provided 
    */
    checkModules();
    /*
      create the module instances
    */
    createModules();
    // we must have a valid Name Service provider
    if (nameserver==null)
      {
      // A second checkModules follows because createModules may have dropped modules, and modules
      // requiring their provides must then be pruned too.
      System.err.println(getClass().getName()+"No module registered as NameService. Exiting");
      System.exit(1);
      }
    /*
    double check that everything required is in place
    */
    checkModules();
    
    // register modules
    registerModules();
        
    // Runs after registration because it queries the name service for every provides and requires
    // name; names not yet registered would be reported as failures.
    dumpConfig();
    
    // initialise them, not that they should do anything yet
    initialiseModules();
    
    // start them
    startModules();
    
    //dump the final attributes
    try {
      // A failure opening or writing the dump is only printed; run still returns normally.
      PrintWriter pw=new PrintWriter(new OutputStreamWriter(SystemServices.getServices().openOut(args[0]+".dump")));
      Attributes.dumpAttributes(pw,true);
      pw.close();
      }
    catch(Throwable t)
      {
      t.printStackTrace();
      }
    }
    /**
     * Reporting only, and it relies on nameserver being non-null, which run guarantees before
     * calling it; only the first provider returned by find is shown.
     */
    void dumpConfig()
      {
      System.err.println("*** Module Configuration ***");
      Iterator<ModuleSpecification> mi=modules.iterator();
      while (mi.hasNext())
        {
        ModuleSpecification ms=mi.next();
        System.err.println("Module: "+ms.name+":"+ms.type);
        if (ms.provides!=null && ms.provides.length>0)
          {
          System.err.println("  PROVIDES");
          for (String pro:ms.provides)
            {
            Object provider[]=nameserver.find(pro);
            if (provider==null || provider.length<=0)
              System.err.println("    "+pro+" BUT FAILED TO DO SO ***");
            else
              System.err.println("    "+pro+" by "+provider[0].getClass().getName());
            }
          }
        if (ms.requires!=null && ms.requires.length>0)
          {
          System.err.println("  REQUIRES");
          for (String req:ms.requires)
            {
            Object provider[]=nameserver.find(req);
            if (provider==null || provider.length<=0)
              System.err.println("    "+req+" FAILED***");
            else
              System.err.println("    "+req+" provided by "+provider[0].getClass().getName());
            }
          }
        }
      }
    /**
     * Repeats until a full pass removes nothing. Example: A requires x, provided by B; B requires
     * y, which nobody provides. Pass 1 still has x in the table, so A passes and B is removed.
     * Pass 2 rebuilds the table without x, so A is removed. Pass 3 removes nothing and the loop
     * stops.
     */
    void checkModules()
      {
      boolean checkAgain=true;
      while (checkAgain)
        {
        checkAgain=false;
        // Rebuilt on each pass so names provided by modules removed earlier no longer count; only
        // the keys are used.
        Hashtable<String,String> h=new Hashtable<String,String>();
        // build table of provides
        Iterator<ModuleSpecification> mi=modules.iterator();
        while (mi.hasNext())
          {
          ModuleSpecification ms=mi.next();
          if (ms.provides!=null)
            for (int i=0;i<ms.provides.length;i++)
              {
              h.put(ms.provides[i],ms.provides[i]);
              }
          }
        
        mi=modules.iterator();
        while (mi.hasNext())
          {
          ModuleSpecification ms=mi.next();
          if (debug)
            System.err.println("CONTROLLER:checkModule:"+ms.name+":"+ms.type);
          if (ms.requires!=null)
            {
            for (int i=0;i<ms.requires.length;i++)
              {
              if (h.get(ms.requires[i])==null)
                {
                // Removes through the iterator so the list can shrink during iteration without a
                // ConcurrentModificationException.
                mi.remove();
                System.err.println(ms.name+":"+ms.type+
                  " Cannot be loaded as it requires\n\t"+
                    ms.requires[i]+"\nwhich no valid module declares the provide");
                // restart from scratch if we've done anything
                checkAgain=true;
                // the module is already removed, so stop checking its requires
                break;
                }
              }
            if (debug)
              System.err.println("CONTROLLER:checkModule:"+ms.name+":"+ms.type+":PASSED");
            }
          }
        }
      
      }
     
  /**
   * A Throwable from one module is logged and the loop goes on; the failing module stays in the
   * list and will still be started.
   */
  protected void initialiseModules()
    {
    Iterator<ModuleSpecification> mi=modules.iterator();
    while (mi.hasNext())
      {
      ModuleSpecification ms=mi.next();
      try {
        ms.module.initialise();
        }
      catch(Throwable failed)
        {
        System.err.println("*** INITIALIZATION FAILURE: "+ms.name+":"+ms.type);
        failed.printStackTrace();
        }
      if (debug)
        System.err.println("CONTROLLER:initialiseModules:"+ms.name+":"+ms.type+":PASSED");
      }
    if (gui!=null)
        gui.initialise();        	
    }
    
  void startModules()
    {
    Iterator<ModuleSpecification> mi=modules.iterator();
    while (mi.hasNext())
      {
      ModuleSpecification ms=mi.next();
      try {
        ms.module.start();
        }
      catch(Throwable failed)
        {
        System.err.println("*** START FAILURE: "+ms.name+":"+ms.type);
        failed.printStackTrace();
        }
      if (debug)
        System.err.println("CONTROLLER:startModules:"+ms.name+":"+ms.type+":PASSED");
      }
    if (gui!=null)
        gui.start();        	
    }
  /**
   * Each module registers in list order; a failure is logged, and the module is kept for the later
   * phases.
   */
  void registerModules()
    {
    Iterator<ModuleSpecification> mi=modules.iterator();
    while (mi.hasNext())
      {
      ModuleSpecification ms=mi.next();
      try {
        ms.module.register();
        }
      catch(Throwable failed)
        {
        System.err.println("*** REGISTRATION FAILURE: "+ms.name+":"+ms.type);
        failed.printStackTrace();
        }
      if (debug)
        System.err.println("CONTROLLER:registerModules:"+ms.name+":"+ms.type+":PASSED");
      }
    if (gui!=null)
        gui.register();
    }

  /**
   * Picks a public constructor by reflection. Every spec left in the list after this loop has
   * ms.module set; every failure path removes its spec.
   */
  void createModules()
    {
    // Used only for its class, String[], when testing a constructor's third parameter.
    String null_sa[]=new String[0];
    Iterator<ModuleSpecification> mi=modules.iterator();
    while (mi.hasNext())
      {
      ModuleSpecification ms=mi.next();
      if (debug)
        System.err.println("CONTROLLER:createModules:"+ms.name+":'"+ms.type+"'");
      try {
        Object object=null;
        Constructor constructor=null;
        // An unknown class name throws here and lands in the catch below, which removes the spec.
        Constructor cl[]=Class.forName(ms.type).getConstructors();
        // prefer (Controller,Object,String[]), fall back to (Controller,Object)
        for (int i=0;i<cl.length;i++)
          {
          Class pt[]=cl[i].getParameterTypes();
          if (pt.length==3)
            {
            if (!pt[2].isAssignableFrom(null_sa.getClass()))
              continue;
            }
          else if (pt.length!=2)
            {
            continue;
            }
         // isAssignableFrom accepts a parameter declared as Controller or any supertype of it.
         if (!pt[0].isAssignableFrom(Controller.class))
            {
            continue;
            }
          // Only a second parameter declared exactly as Object passes this test.
          if (!pt[1].isAssignableFrom(Object.class))
            {
            continue;
            }
          constructor=cl[i];
          // A three-argument match ends the search, while a two-argument match is kept but can be
          // replaced. Given both (Controller,Object) and (Controller,Object,String[]), the
          // three-argument one is used whatever order getConstructors returns.
          if (pt.length==3)
            break;
          }
        if (constructor==null)
          {
          System.err.println(
            "Failed to create "+ms.name+
            ":"+ms.type+" It does not have the required constructor\n\t"+
              ms.type+"("+Controller.class.getName()+","+Object.class.getName()+")");
              mi.remove();
          continue;
          }
        // Init data and args come straight from the module specification.
        if (constructor.getParameterTypes().length==3)
          object = constructor.newInstance(this,ms.module_init_data,ms.args);
        else
          object = constructor.newInstance(this,ms.module_init_data);
        if (object==null)
          {
          System.err.println(
            "Failed to create "+ms.name+":'"+ms.type+"'");
            mi.remove();
          continue;
          }
        // Objects not implementing Controlled cannot take the lifecycle calls, so they are
        // dropped.
        if (!(object instanceof Controlled))
          {
          System.err.println(
            "Failed to create "+ms.name+":'"+ms.type+"' "+
            object.getClass().getName()+" is not an instance of "+Controlled.class.getName());
          mi.remove();
          continue;
          }
        if (debug)
          System.err.println("CONTROLLER:createModules:"+ms.name+":"+ms.type+":PASSED "+object);
        ms.module=(Controlled)object;
        }
      catch(Exception e)
        {
        System.err.println("Failed to create "+ms.name+":'"+ms.type+"' got "+e);
      
        e.printStackTrace();
        mi.remove();
        }
      }
            
    if (gui!=null)
        gui.init(this);        	
    }
    
  void readConfigs(Vector<String> configs)
    {
    Iterator<String> i=configs.iterator();
    while (i.hasNext())
      {
      readConfig(i.next());
      }
    }
  /**
  <em>doOpenConfig</em>
  Intended for selecting remote configurations.
  The "filename" string looks like, e.g.:
  "127.0.0.1:4001:protocols/DebugInput"
  so that we have a remote server running on
  port 4001 of the localhost (127.0.0.1), 
  and the config in that remote controller is: <code>protocols/DebugInput</code>.
  If the connection fails, the config name alone is opened locally.
    @param filename - <code>Host:Port:ConfigFileName</code> or a plain config name
    @return the stream
    @throws Exception
  */
  InputStream doOpenConfig(String filename) throws Exception
    {
    // Only a colon after position 0 marks a remote name. split drops trailing empty parts, and
    // anything but 3 or 4 parts falls through with the whole string as a local name.
    if(filename.indexOf(":") > 0){
      // Handle remote filenames
      String tempVars[] = filename.split(":");
      // If we've got valid parameters, we connect, ask, and return a stream
      if (tempVars != null && 
    	 (tempVars.length == 3 || tempVars.length == 4)) {
        
        // To allow ':' to work, in string paths we need to join on the last
        // strings
	    if (tempVars.length > 3) {
	      // Example "h:4001:a:b" splits into four parts, and the path becomes "a:b"; five or more
	      // parts are not remote.
	      tempVars[2] =tempVars[2] + ":" + tempVars[3];
	    }

        try{
	      Socket controlSocket = new Socket(tempVars[0], Integer.parseInt(tempVars[1]));
		  // Convention is to prefix the filename with "IN:"
		  PrintStream out = new PrintStream(controlSocket.getOutputStream());
		  // Sends one request line, then hands back the socket's input stream for the config
		  // reader.
		  out.println("IN:" + tempVars[2]);
		  // Give them the stream
		  return controlSocket.getInputStream();
        }catch (Exception e){
	      // On a failed connection or a bad port number, the path part alone is opened locally
	      // instead.
	      System.err.println("Unable to connect to" + filename);
   	      e.printStackTrace();

	      // We failed to do so, so we'll still try with just the filename
	      filename = tempVars[2];
        }


      }
      
    }
    //fall back to default and delegate to openConfig    
    return openConfig(filename);
    }
  /*
    @param filename - path needed to stream the file data
    @return the stream
    @throws Exception
  */    
  public InputStream openConfig(String filename) throws Exception
      {
      // Delegates to whatever SystemServices instance is currently installed.
      return getServices().openIn(filename);
      }  
  /**
   * Reads objects until readObject returns null. Includes recurse with the same module list and
   * flag, and an exception ends only the file it occurred in, so a failing include lets the
   * including file continue.
   */
  void readConfig(String filename)
    {          
    try {
      XMLTransporterIn in=new XMLTransporterIn(doOpenConfig(filename));
      if (do_substitutions)
        in.setSubstitutions(System.getProperties());
      if (debug)
        System.err.println("CONTROLLER:Opened: "+filename);
      for(;;)
        {
        Object o=in.readObject();
        if (o==null)
          break;
        if (debug)
          {
          System.err.println("read: "+o.getClass().getName());
          System.err.println(LitUtils.toString((Transportable)o));
          }
        if (o instanceof ControllerInit)
          {
          addInit((ControllerInit)o);
          // Lets properties just set by the ControllerInit be substituted in the rest of this
          // file.
          in.setSubstitutions(System.getProperties());
          do_substitutions=true;
          }
        else if (o instanceof IncludeFile)
          {
          IncludeFile include=(IncludeFile)o;
          // The included file is read completely before the next object of this file.
          readConfig(include.filename);
          }
        else if (o instanceof IncludeFiles)
          {
          IncludeFiles include=(IncludeFiles)o;
           readConfigs(include.filenames);
          }
        else if (o instanceof ModuleSpecification)
          {
          ModuleSpecification ms=(ModuleSpecification)o;
          addModule(ms);
          }
        else
          {
          System.err.println(o.getClass().getName()+
            " Unexpected cotroller init object only\n\t"+
            ControllerInit.class.getName()+"\n\t"+
            IncludeFile.class.getName()+"\n\t"+
            ModuleSpecification.class.getName()+
            "\nare allowed");
          }
        // Once substitution is on, the system properties are passed again after every object.
        if (do_substitutions)
            in.setSubstitutions(System.getProperties());
        }
      }
    catch(Exception e)
      {
      System.err.println("controller.readConfig("+filename+") got "+e);
      e.printStackTrace();
      }
    }
  public SystemServices getServices()
    {
    return SystemServices.getServices();
    }
   /**
    * Builds a new JavaSystemServices on each call; run installs one before reading any config.
    */
   public SystemServices getServicesProvider()
    {
    return new JavaSystemServices();
    }

  
  void addInit(ControllerInit init)
    {
    // Printed to the stderr in effect before any redirection below.
    System.err.println("addInit:"+LitUtils.toString(init));

    if (init==null || init.output==null || init.output.equals(""))
      {
      System.setErr(err);
      System.setOut(out);
      }
    else
    try {
      // Both standard output and standard error go to the same newly opened file named by
      // init.output.
      PrintStream ps=new PrintStream(init.output);
      System.setErr(ps);
      System.setOut(ps);
      }
    catch(Exception e)
      {
      System.err.println("Unable to open "+init.output);
      e.printStackTrace();
      }
    if (init!=null && init.properties!=null)
      {
      for (int i=0;i<init.properties.length;i++)
        {
        String prop_name=init.properties[i];
        // Entries are name=value split at the first '='. An index of 0 or less rejects both a
        // missing '=' and an empty name. Example "a=b=c" gives name "a" and value "b=c".
        int i2=prop_name.indexOf("=");
        if (i2<=0)
          { System.err.println("ControllerInit: Invalid property: "+prop_name); }
        else
          {
          String prop_value=prop_name.substring(i2+1);
          prop_name=prop_name.substring(0,i2);
          String str=LitUtils.replace_vars(System.getProperties(),prop_value);
          // The named file is loaded with setProperty, and PropertyFile itself is then also set as
          // a system property.
          if (prop_name.equals("PropertyFile"))
            loadPropertyFile(str,false);
          System.err.println("ControllerInit: Adding: "+prop_name+" = "+str);
          System.setProperty(prop_name,str);
          }
        }
      }
    }
    
  /**
    Loads the property file <code>filename</code>.
    @param filename        File to load.
    @param modifyExisting  If false, properties will be set by the call to 
                           <code>setProperty</code>. If true, properties will
                           be set using Attributes.modifyValue.
  */
  private void loadPropertyFile(String filename, boolean modifyExisting)
    {
    String propName, propValue;
    // A null stream means the file could not be opened; the optional ".changes" file then returns
    // silently.
    InputStream input = getServices().openIn(filename);

    if (input == null)
      {
      if (!modifyExisting)
        System.err.println("Error: Unable to open property file: "+filename);
      return;
      }

    try 
      {
      BufferedReader r = new BufferedReader(new InputStreamReader(input));
      for (String line = r.readLine(); line != null; line = r.readLine())
        {
        // Only the whole line is trimmed, so "a = b" gives name "a " and value " b". A blank line
        // has no '=' and is reported as invalid.
        line = line.trim();
        if (!line.startsWith("#")) // ignore comments
          {
          int index = line.indexOf("=");
          if (index < 0)
            System.err.printf(
              "Error: Invalid property %s in %s\n", line, filename);
          else
            {
            propName  = line.substring(0,index);
            propValue = line.substring(index+1);
            if (modifyExisting)
              Attributes.modifyValue(propName, propValue);
            else
              System.setProperty(propName, propValue);
            }
          }
        }
      // The stream is closed only when reading finishes without an exception.
      input.close();
      }
    catch (Exception e) { e.printStackTrace(); }
    }
    
  /**
   * Appends without checking for duplicate names or types.
   */
  void addModule(ModuleSpecification ms)
    {
    System.err.println("Adding "+ms.name+":"+ms.type);
    modules.addElement(ms);
    }
  
    
  }
