/*
 * Prints the driver version text, the revision tag and the build time to standard output when run
 * as a program.
 */
package Telvirel.jdbc.driver;

public class version
{
   static String version = "Telvirel Ver=4.3.9.0   Communication Ver=4.5.1 for JavaVM v1.4"; 
   static String productTime = "2006 07/13 21:02";
   public static void main(String[] argv )
   {
       System.out.println(" JDBC Driver Info : " + version + "  " + "$Revision: 14502 $" + "  " + productTime.trim());
   }
}
