/*
 * Runs example.Example.main on the URL of a fresh database and captures System.out. The test
 * expects exactly three printed rows, with %n standing for the platform's line separator.
 */
package Telvirel.jdbc.driver;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import example.Example;

/** The README's example, run against the stand-in. */
public class ExampleTest
{
    @Test
    public void examplePrintsTheRowsItInserted() throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(out, true));
        try
        {
            Example.main(new String[] {StandIn.url(StandIn.newDb())});
        }
        finally
        {
            // Done in finally, so System.out is restored even when main throws.
            System.setOut(old);
        }
        assertEquals(String.format("1 apple 1.25%n2 banana 2.25%n3 cherry 3.25%n"), out.toString());
    }
}
