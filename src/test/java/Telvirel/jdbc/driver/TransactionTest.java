/*
 * Checks transaction control on connections: which rows a second connection to the same database
 * sees before and after commit, rollback, and switching auto-commit back on. Other tests cover an
 * isolation level change that is refused without disturbing the current settings, savepoints that
 * are rolled back and released, and that the query timeout keeps its value.
 */
package Telvirel.jdbc.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;

import org.junit.Test;

/** Commit, rollback, isolation levels, savepoints and the query timeout. */
public class TransactionTest
{
    /**
     * Counts through whichever connection is passed, so calling it on other shows only what c has
     * committed.
     */
    private static int count(Connection c) throws SQLException
    {
        ResultSet rs = c.createStatement().executeQuery("select count(*) from t");
        rs.next();
        return rs.getInt(1);
    }

    @Test
    public void commitAndRollback() throws Exception
    {
        String db = StandIn.newDb();
        // Both connections use the same database name, so other sees the table c creates.
        try (Connection c = StandIn.connect(db); Connection other = StandIn.connect(db))
        {
            Statement s = c.createStatement();
            s.executeUpdate("create table t (id int)");
            c.setAutoCommit(false);
            assertFalse(c.getAutoCommit());
            s.executeUpdate("insert into t values (1)");
            // The uncommitted row is not yet visible to other.
            assertEquals(0, count(other));
            c.commit();
            assertEquals(1, count(other));
            s.executeUpdate("insert into t values (2)");
            c.rollback();
            // The rollback drops row 2, leaving only row 1.
            assertEquals(1, count(c));
            c.setAutoCommit(true);
            // With auto-commit back on, row 3 is committed at once, so other sees rows 1 and 3.
            s.executeUpdate("insert into t values (3)");
            assertEquals(2, count(other));
        }
    }

    @Test
    public void isolationLevels() throws Exception
    {
        try (Connection c = StandIn.connect())
        {
            c.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
            assertEquals(Connection.TRANSACTION_SERIALIZABLE, c.getTransactionIsolation());
            assertTrue(c.getAutoCommit());
            try
            {
                // READ_UNCOMMITTED is refused with 01S02, and the checks after it show the level
                // and auto-commit unchanged.
                c.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
                fail();
            }
            catch (SQLException e)
            {
                assertEquals("01S02", e.getSQLState());
            }
            assertEquals(Connection.TRANSACTION_SERIALIZABLE, c.getTransactionIsolation());
            assertTrue(c.getAutoCommit());
        }
    }

    @Test
    public void savepoints() throws Exception
    {
        try (Connection c = StandIn.connect())
        {
            Statement s = c.createStatement();
            s.executeUpdate("create table t (id int)");
            c.setAutoCommit(false);
            s.executeUpdate("insert into t values (1)");
            Savepoint named = c.setSavepoint("first");
            assertEquals("first", named.getSavepointName());
            s.executeUpdate("insert into t values (2)");
            Savepoint unnamed = c.setSavepoint();
            s.executeUpdate("insert into t values (3)");
            // Rolling back to the unnamed savepoint removes row 3, leaving 2 rows; rolling back to
            // the named one then removes row 2, leaving 1.
            c.rollback(unnamed);
            assertEquals(2, count(c));
            c.rollback(named);
            assertEquals(1, count(c));
            c.releaseSavepoint(named);
            try
            {
                // After release, rolling back to the same savepoint fails with HY000.
                c.rollback(named);
                fail("released on the server");
            }
            catch (SQLException e)
            {
                assertEquals("HY000", e.getSQLState());
            }
            // The commit keeps row 1, the only row left after the rollbacks.
            c.commit();
            assertEquals(1, count(c));
        }
    }

    @Test
    public void queryTimeoutIsKept() throws Exception
    {
        try (Connection c = StandIn.connect())
        {
            Statement s = c.createStatement();
            // The timeout reads back as set, and a query still runs under it.
            s.setQueryTimeout(5);
            assertEquals(5, s.getQueryTimeout());
            assertTrue(s.executeQuery("values (1)").next());
        }
    }
}
