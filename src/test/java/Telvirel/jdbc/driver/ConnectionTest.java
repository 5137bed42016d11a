/*
 * Checks a TelvirelConnection from login through ping to close, and logins the server refuses.
 * StandIn.SERVER.sessionCount is read before and after a failed login to show that no session is
 * left open.
 */
package Telvirel.jdbc.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.Test;

/** Log in, ping, idle time and close against the stand-in server. */
public class ConnectionTest
{
    @Test
    public void logInPingAndClose() throws Exception
    {
        // The cast gives access to ping, ping(int), getIdleTime and getUser, which are not on
        // Connection.
        TelvirelConnection c = (TelvirelConnection) StandIn.connect();
        assertFalse(c.isClosed());
        assertTrue(c.ping());
        assertTrue(c.ping(1000) >= 0);
        assertTrue(c.isValid(1));
        assertTrue(c.getIdleTime() >= 0);
        assertEquals("SYS", c.getUser());
        c.close();
        assertTrue(c.isClosed());
        // After close, ping returns false instead of throwing, and a second close is accepted.
        assertFalse(c.ping());
        c.close();
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception
    {
        String db = StandIn.newDb();
        int open = StandIn.SERVER.sessionCount();
        // A good login to the same new database comes first, so the failure that follows can only
        // come from the password.
        StandIn.connect(db).close();
        try
        {
            DriverManager.getConnection(StandIn.url(db), "SYS", "WRONG");
            fail();
        }
        catch (SQLException e)
        {
            assertEquals("HY000", e.getSQLState());
            assertTrue(e.getMessage(), e.getMessage().contains("SYS") && e.getMessage().contains("authorization"));
        }
        // Sessions may close after the refusal has already reached the client, so the loop polls
        // up to 100 times at 20 ms each, about two seconds, before comparing.
        for (int i = 0; i < 100 && StandIn.SERVER.sessionCount() > open; i++) Thread.sleep(20);
        assertEquals("the refused login's socket is closed", open, StandIn.SERVER.sessionCount());
    }

    @Test
    public void nativeSqlConvertsOnlyTheCallEscape() throws Exception
    {
        try (Connection c = StandIn.connect())
        {
            // Only the call escape is rewritten: "{call p(1)}" becomes "execute p(1)", "{? = call
            // f(?)}" loses its braces, and "{d}" becomes plain "d".
            assertEquals("execute p(1)", c.nativeSQL("{call p(1)}"));
            assertEquals("? = call f(?)", c.nativeSQL("{? = call f(?)}"));
            assertEquals("d", c.nativeSQL("{d}"));
        }
    }

    @Test
    public void notTheServerPortIsRefused() throws Exception
    {
        Connection c = StandIn.connect();
        c.close();
        // Binding port 0 and closing the socket at once leaves a port with nothing listening, so
        // the connect fails with 08001.
        try (java.net.ServerSocket other = new java.net.ServerSocket(0))
        {
            other.close();
            DriverManager.getConnection("jdbc:Telvirel://localhost:" + other.getLocalPort() + "/x", "SYS", "MANAGER");
            fail();
        }
        catch (SQLException e)
        {
            assertEquals("08001", e.getSQLState());
        }
    }
}
