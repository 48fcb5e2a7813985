package iit.data.controller;

import com.bellavia.lit.Transportable;

import iit.interfaces.controller.Controlled;

/**
 * A data structure representing information about a module to be brought up.
 */
public class ModuleSpecification implements Transportable {
  
	/** Name of the module to be loaded */ 
	public String name;
  
	/** Type of the module to be loaded */
	public String type;
	
	/** Services provided by the module */
	public String[] provides;
	
	/** Services required by the module */
	public String[] requires;
	
	/** Module interface*/
	public Controlled module;
	
	/** Module initialization data*/
	public Object module_init_data;
	

	/** Other parameters */ 
	public String[] args;
}
