package com.bellavia.lit.message;

import com.bellavia.lit.Transportable;

/**
 * Transmissable messages
 *   Each message is a command and a serializable object
 */
public class Message implements Transportable {

    /**
     * Command name  
     */
    public String command;
    
    /**
     * Command data object
     */    
    public Transportable data;

    /**
     * Session tag - in case client wants to make an ack 
     */
    public String session;
        
}
