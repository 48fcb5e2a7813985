/*
 * Static logger shared by the whole program: startLog picks the destination, write adds a
 * timestamped line tagged with its caller only while KeepLog is true, and closeLog closes the
 * stream once a file name has been set.
 */
package iit.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LogKeeper {
  public static boolean KeepLog = false;
  private static PrintStream fout = System.err;
  public static String fileName;
  private static SimpleDateFormat TimeFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");

  /**
   * A null name sends output to standard error, and a file that cannot be opened is reported
   * before falling back to standard error.
   */
  public static void startLog(String name) {
    if (name == null) {
      fout = System.err;
    } else {
      fileName = name;
      try {
        File f = new File(fileName);
        fout = new PrintStream(new FileOutputStream(f));
        fileName = name;
      } catch (IOException i) {
        System.err.println("Error! Unable to open file " + name
            + "for writing!");
        fout = System.err;
      }
    }
  }

  public static void closeLog() {
    if (fileName != null) {
      fout.close();
    }
  }

  public static void write(String message) {
    if (KeepLog) {
      // Element 0 is write itself, so element 1 is the method that called it.
      StackTraceElement here = (new Exception()).getStackTrace()[1];
      fout.println(TimeFormat.format(Calendar.getInstance().getTime()) + " "
          + here.getClassName() + "." + here.getMethodName() + ": " + message);
    }
  }
}
