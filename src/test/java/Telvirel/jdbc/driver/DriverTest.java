/*
 * Drives TelvirelDriver.connect on URLs where no server listens, so every connect fails. The tests
 * then inspect the Properties that the driver filled in from the URL before it tried the socket.
 * connectFails turns the expected SQLException into a return value, so each test can check the SQL
 * state and the properties.
 */
package Telvirel.jdbc.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.Test;

/** URL parsing and connection failures, with no server. */
public class DriverTest
{
    /**
     * The ephemeral port is closed when the method returns, which leaves a port number with
     * nothing listening on it.
     */
    private static int closedPort() throws Exception
    {
        try (ServerSocket s = new ServerSocket(0))
        {
            return s.getLocalPort();
        }
    }

    /**
     * fail() throws, so the final return null is never reached; it is there only because the
     * method must return a value.
     */
    private static SQLException connectFails(String url, Properties p) throws Exception
    {
        try
        {
            new TelvirelDriver().connect(url, p);
        }
        catch (SQLException e)
        {
            return e;
        }
        fail("connected to " + url);
        return null;
    }

    @Test
    public void urlFillsPropertiesBeforeConnecting() throws Exception
    {
        int port = closedPort();
        Properties p = new Properties();
        // The options after '?' are split at '&' into the same Properties. getUrl rebuilds the URL
        // from serverName, portNumber and databaseName only, so the options drop out.
        SQLException e = connectFails("jdbc:Telvirel://localhost:" + port + "/sales?FETCH_ENOUGH=10&AUTO_COMMIT=0", p);
        assertEquals("08001", e.getSQLState());
        assertEquals("localhost", p.getProperty("serverName"));
        assertEquals(String.valueOf(port), p.getProperty("portNumber"));
        assertEquals("sales", p.getProperty("databaseName"));
        assertEquals("10", p.getProperty("FETCH_ENOUGH"));
        assertEquals("0", p.getProperty("AUTO_COMMIT"));
        assertEquals("jdbc:Telvirel://localhost:" + port + "/sales", aTokenizer.getUrl(p));
    }

    @Test
    public void urlWithoutPortTakesTheDefault() throws Exception
    {
        Properties p = new Properties();
        // With no port, portNumber becomes 20300. An option value that is itself a URL keeps its
        // colons and slashes whole.
        connectFails("jdbc:Telvirel://127.0.0.2/db?SLAVE_URL=jdbc:Telvirel://127.0.0.3:1/d2", p);
        assertEquals("20300", p.getProperty("portNumber"));
        assertEquals("127.0.0.2", p.getProperty("serverName"));
        assertEquals("db", p.getProperty("databaseName"));
        assertEquals("jdbc:Telvirel://127.0.0.3:1/d2", p.getProperty("SLAVE_URL"));
    }

    @Test
    public void malformedUrls() throws Exception
    {
        // A URL with another prefix gives null rather than an error. A URL with no database gives
        // 01S00, and a port that is not a number gives 08001.
        assertNull(new TelvirelDriver().connect("jdbc:other://localhost/db", new Properties()));
        assertEquals("01S00", connectFails("jdbc:Telvirel://localhost", new Properties()).getSQLState());
        assertEquals("01S00", connectFails("jdbc:Telvirel://localhost:20300", new Properties()).getSQLState());
        assertEquals("08001", connectFails("jdbc:Telvirel://localhost:port/db", new Properties()).getSQLState());
    }

    @Test
    public void driverManagerWithNoServerGives08001() throws Exception
    {
        // Loads the driver class before DriverManager is given a Telvirel URL.
        Class.forName("Telvirel.jdbc.driver.TelvirelDriver");
        try
        {
            DriverManager.getConnection("jdbc:Telvirel://localhost:" + closedPort() + "/mydb", "SYS", "MANAGER");
            fail();
        }
        catch (SQLException e)
        {
            assertEquals("08001", e.getSQLState());
        }
    }
}
