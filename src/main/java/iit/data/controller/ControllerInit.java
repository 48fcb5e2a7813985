package iit.data.controller;

import com.bellavia.lit.Transportable;

/**
 * A data structure representing initialization/configuration data for Controller.
 */
public class ControllerInit implements Transportable {

 	/** Information about output */
	public String output = null;
	
	/** Information about requested system services */
	public String system_services = null;
	
	/** Additional configuration properties */
	public String[] properties;
}
