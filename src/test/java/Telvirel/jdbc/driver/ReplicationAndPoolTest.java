/*
 * Checks two connection wrappers. A URL carrying SLAVE_URL yields an ABRConnection whose
 * statements run updates on both the primary and the secondary database, while a query works on a
 * table only the primary has. Commit, rollback and close on that connection reach both databases.
 * ABPooledConnection hands the same logical connection out again after it is closed and reports
 * close and error events to registered ConnectionEventListeners. Each test gets its own database
 * names from StandIn.newDb.
 */
package Telvirel.jdbc.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;

import org.junit.Test;

/** The replicated connection (SLAVE_URL) and the pooled connection. */
public class ReplicationAndPoolTest
{
    /**
     * Opens a new Statement on every call and reads the single count row; the table name is
     * concatenated into the SQL, so callers pass literal names.
     */
    private static int count(Connection c, String table) throws SQLException
    {
        ResultSet rs = c.createStatement().executeQuery("select count(*) from " + table);
        rs.next();
        return rs.getInt(1);
    }

    @Test
    public void replicatedStatementsRunOnBothDatabases() throws Exception
    {
        // p and s are direct connections to each database, used to check each side apart from the
        // replicated connection r.
        String primary = StandIn.newDb(), secondary = StandIn.newDb();
        try (Connection p = StandIn.connect(primary); Connection s = StandIn.connect(secondary))
        {
            // This table exists only on the primary so that a later update fails on the secondary.
            p.createStatement().executeUpdate("create table only_primary (id int)");
            // r is outside the try-with-resources and is closed explicitly at 300.
            Connection r = DriverManager.getConnection(StandIn.url(primary) + "?SLAVE_URL=" + StandIn.url(secondary), "SYS", "MANAGER");
            assertTrue(r instanceof ABRConnection);
            Statement st = r.createStatement();
            assertTrue(st instanceof ABRStatement);
            st.executeUpdate("create table t (id int)");
            assertEquals(1, st.executeUpdate("insert into t values (1)"));
            assertFalse(st.execute("insert into t values (2)"));
            // Both inserts are visible on each side, giving 2 rows in each.
            assertEquals(2, count(p, "t"));
            assertEquals(2, count(s, "t"));

            ResultSet rs = st.executeQuery("select count(*) from only_primary");
            assertTrue(rs.next());
            try
            {
                // The secondary lacks the table, so the update throws; the check at 288 shows the
                // primary holds no row afterward either.
                st.executeUpdate("insert into only_primary values (1)");
                fail("the secondary has no such table");
            }
            catch (SQLException e)
            {
                assertEquals(0, count(p, "only_primary"));
            }

            // With auto-commit off, the rollback at 293 drops row 3 on both sides, and the commit
            // at 297 keeps row 4 on both, so each side has 3 rows.
            r.setAutoCommit(false);
            st.executeUpdate("insert into t values (3)");
            r.rollback();
            assertEquals(2, count(p, "t"));
            assertEquals(2, count(s, "t"));
            st.executeUpdate("insert into t values (4)");
            r.commit();
            assertEquals(3, count(p, "t"));
            assertEquals(3, count(s, "t"));
            r.close();
            // Closing r also closes the connection held in s_con.
            assertTrue(((ABRConnection) r).s_con.isClosed());
        }
    }

    /**
     * Records events as strings in arrival order so a test can compare the whole sequence through
     * one toString.
     */
    private static final class Events implements ConnectionEventListener
    {
        final List<String> seen = new ArrayList<>();

        public void connectionClosed(ConnectionEvent e)
        {
            seen.add("closed");
        }

        public void connectionErrorOccurred(ConnectionEvent e)
        {
            seen.add("error " + e.getSQLException().getSQLState());
        }
    }

    @Test
    public void pooledConnectionIsHandedOutAgain() throws Exception
    {
        String db = StandIn.newDb();
        try (Connection check = StandIn.connect(db))
        {
            check.createStatement().executeUpdate("create table t (id int)");
            // The pooled connection wraps its own connection to db, separate from check.
            ABPooledConnection pc = new ABPooledConnection(StandIn.connect(db));
            Events events = new Events();
            pc.addConnectionEventListener(events);
            Connection c = pc.getConnection();
            // Auto-commit is off and nothing is committed before close, and the count at 340 shows
            // the insert gone.
            c.setAutoCommit(false);
            c.createStatement().executeUpdate("insert into t values (1)");
            c.close();
            // The second close adds no event; seen still holds a single "closed".
            c.close();
            assertTrue(c.isClosed());
            assertEquals("[closed]", events.seen.toString());
            Connection again = pc.getConnection();
            // The same object comes back and is open again.
            assertSame(c, again);
            assertFalse(again.isClosed());
            assertEquals(0, count(again, "t"));
            // Dropping the server sessions makes the next use fail with 08S01, and the listener
            // then gets an error event after the earlier close event.
            StandIn.SERVER.dropSessions();
            try
            {
                again.createStatement().executeQuery("select * from t");
                fail();
            }
            catch (SQLException e)
            {
                assertEquals("08S01", e.getSQLState());
            }
            assertEquals("[closed, error 08S01]", events.seen.toString());
            pc.close();
        }
    }
}
