/*
 * Reads lines from standard input, each after a prompt on stderr that carries the current time.
 * main sets LogKeeper.KeepLog, starts the log named by its first argument, passes each line to
 * LogKeeper.write until end of input, then closes the log.
 */
package iit.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Class that keeps a log of each line of input.
 * 
 */

public class CommandLineInput {
	
	/**
	 * The pattern gives year through milliseconds, separated by dashes.
	 */
	public static SimpleDateFormat TimeFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");
	
    private static BufferedReader stdin = null;
    
    /**
     * The reader is created on first use. The prompt defaults to ">> ", and null is returned at
     * end of input or on an IOException.
     */
    public static String readLine(String s) {
    	if (stdin == null) {
    		try {
				stdin = new BufferedReader(new InputStreamReader(System.in));
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	if (s==null) s = new String(">> ");
    	String st = TimeFormat.format(Calendar.getInstance().getTime());
    	System.err.print(st+" "+s+" ");
    	String ln = null;
    	try {
			ln = stdin.readLine();
		} catch (IOException e) {
		}
    	return(ln);
    }
    
    public static void main(String args[]) {
    	LogKeeper.KeepLog = true;
    	// args[0] is required; with no argument this throws before reading.
    	LogKeeper.startLog(args[0]);
    	String line = readLine(null);
    	while (line !=null) {
    		LogKeeper.write(line);
    		line = readLine(null);
    	}
    	LogKeeper.closeLog();
    	System.err.println("");
    }
}
