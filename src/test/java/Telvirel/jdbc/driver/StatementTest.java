/*
 * Runs plain Statements against a fresh database. It checks update counts from executeUpdate and
 * execute, queries, and the errors raised when a query is passed as an update or an update as a
 * query. It also covers explain plans attached to result sets, a batch that stops at its failing
 * command, and the state, code and text carried by a server error.
 */
package Telvirel.jdbc.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.Test;

/** Statement: DDL, update counts, queries, batches and server errors. */
public class StatementTest
{
    @Test
    public void updateCountsAndQueries() throws Exception
    {
        try (Connection c = StandIn.connect())
        {
            Statement s = c.createStatement();
            // DDL reports an update count of 0.
            assertEquals(0, s.executeUpdate("create table t (id int primary key, name varchar(10))"));
            assertEquals(1, s.executeUpdate("insert into t values (1, 'a')"));
            assertFalse(s.execute("insert into t values (2, 'b')"));
            assertEquals(1, s.getUpdateCount());
            assertFalse(s.execute("update t set name = 'x'"));
            // The update touches both rows, so the count is 2.
            assertEquals(2, s.getUpdateCount());
            assertTrue(s.execute("select name from t order by id"));
            ResultSet rs = s.getResultSet();
            assertTrue(rs.next());
            assertEquals("x", rs.getString(1));
            rs = s.executeQuery("select count(*) from t");
            assertTrue(rs.next());
            assertEquals(2, rs.getInt(1));
            assertEquals(2, s.executeUpdate("delete from t"));
            try
            {
                s.executeUpdate("select * from t");
                fail("a query is not an update");
            }
            catch (SQLException e)
            {
                // This case is identified by its message text, not its SQLState.
                assertTrue(e.getMessage().contains("isn't update statement"));
            }
            try
            {
                s.executeQuery("delete from t");
                fail("an update is not a query");
            }
            catch (SQLException e)
            {
                assertEquals("HY000", e.getSQLState());
            }
        }
    }

    @Test
    public void explainPlanComesWithQueries() throws Exception
    {
        try (Connection c = StandIn.connect())
        {
            Statement s = c.createStatement();
            s.executeUpdate("create table t (id int)");
            // While the session setting is on, the result set carries a plan mentioning table T;
            // after it is turned off at 658, getExplainPlan returns null.
            s.executeUpdate("alter session set explain plan = on");
            TelvirelResultSet rs = (TelvirelResultSet) s.executeQuery("select id from t where id = 1");
            assertTrue(rs.getExplainPlan(), rs.getExplainPlan().contains("table=T"));
            s.executeUpdate("alter session set explain plan = off");
            assertEquals(null, ((TelvirelResultSet) s.executeQuery("select id from t")).getExplainPlan());
        }
    }

    @Test
    public void batchStopsAtTheFailingCommand() throws Exception
    {
        try (Connection c = StandIn.connect())
        {
            Statement s = c.createStatement();
            s.executeUpdate("create table t (id int primary key)");
            s.addBatch("insert into t values (1)");
            s.addBatch("insert into t values (2)");
            assertArrayEquals(new int[] {1, 1}, s.executeBatch());
            s.addBatch("insert into t values (3)");
            // id 1 already exists under the primary key, so this command fails; the counts in the
            // exception hold only the success before it, and insert 4 never runs, leaving ids 1, 2
            // and 3, three rows.
            s.addBatch("insert into t values (1)");
            s.addBatch("insert into t values (4)");
            try
            {
                s.executeBatch();
                fail();
            }
            catch (BatchUpdateException e)
            {
                assertArrayEquals(new int[] {1}, e.getUpdateCounts());
            }
            ResultSet rs = s.executeQuery("select count(*) from t");
            rs.next();
            assertEquals(3, rs.getInt(1));
        }
    }

    @Test
    public void serverErrorsCarryItsTextAndCode() throws Exception
    {
        try (Connection c = StandIn.connect())
        {
            // The exception escapes the try-with-resources, so the connection is already closed
            // when the catch block checks state, code -5501 and the upper-cased table name.
            c.createStatement().executeQuery("select * from missing_table");
            fail();
        }
        catch (SQLException e)
        {
            assertEquals("HY000", e.getSQLState());
            assertEquals(-5501, e.getErrorCode());
            assertTrue(e.getMessage(), e.getMessage().contains("MISSING_TABLE"));
        }
    }
}
