/*
 * Drives ABXAResource against databases opened through StandIn and checks the visible effect of
 * each global-transaction step. Work done on a TelvirelConnection between start and end belongs to
 * the branch, and row counts taken through a second connection show when that work becomes
 * visible. The tests cover two-phase commit, rollback, one-phase commit, recovery of a prepared
 * branch from another connection, and the errors for a local commit inside a branch, a duplicate
 * start and an unknown Xid.
 */
package Telvirel.jdbc.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.Test;

/** Global transactions through ABXAResource. */
public class XATest
{
    private static Xid xid(final int n)
    {
        // Each n gives format 0x1234, global id "gtrid-n" and the one-byte qualifier n. Calling it
        // again with the same n yields the same field values, and that is how later calls name the
        // same branch.
        return new XID(0x1234, ("gtrid-" + n).getBytes(), new byte[] {(byte) n}, 0);
    }

    private static int count(Connection c) throws SQLException
    {
        // Run on the second connection, the count includes only rows that connection can see, so
        // branch work that is not yet committed is left out.
        ResultSet rs = c.createStatement().executeQuery("select count(*) from t");
        rs.next();
        return rs.getInt(1);
    }

    private static void insertInBranch(TelvirelConnection c, XAResource xa, Xid x, int id) throws Exception
    {
        xa.start(x, XAResource.TMNOFLAGS);
        // The insert runs on c between start and end, so it joins the branch for x rather than
        // committing alone.
        c.createStatement().executeUpdate("insert into t values (" + id + ")");
        xa.end(x, XAResource.TMSUCCESS);
    }

    @Test
    public void twoPhaseOnePhaseAndRollback() throws Exception
    {
        String db = StandIn.newDb();
        try (TelvirelConnection c = (TelvirelConnection) StandIn.connect(db); Connection other = StandIn.connect(db))
        {
            // Runs before any branch starts, in autocommit, so the table is visible to the other
            // connection at once.
            c.createStatement().executeUpdate("create table t (id int)");
            XAResource xa = new ABXAResource(c);
            insertInBranch(c, xa, xid(1), 1);
            assertEquals(XAResource.XA_OK, xa.prepare(xid(1)));
            // After prepare the row is still invisible to the other connection; only the commit
            // below shows it.
            assertEquals(0, count(other));
            xa.commit(xid(1), false);
            assertEquals(1, count(other));

            insertInBranch(c, xa, xid(2), 2);
            xa.rollback(xid(2));
            assertEquals(1, count(other));

            insertInBranch(c, xa, xid(3), 3);
            // With onePhase true, the commit needs no prepare.
            xa.commit(xid(3), true);
            assertEquals(2, count(other));
            // Once its branches are finished, c is back in autocommit mode.
            assertTrue(c.getAutoCommit());
        }
    }

    @Test
    public void recoverListsPreparedBranchesForAnotherConnection() throws Exception
    {
        String db = StandIn.newDb();
        try (TelvirelConnection c = (TelvirelConnection) StandIn.connect(db);
             TelvirelConnection other = (TelvirelConnection) StandIn.connect(db))
        {
            c.createStatement().executeUpdate("create table t (id int)");
            XAResource xa = new ABXAResource(c);
            insertInBranch(c, xa, xid(7), 7);
            xa.prepare(xid(7));
            XAResource xa2 = new ABXAResource(other);
            // Both resources sit on connections to the same database, so they count as the same
            // resource manager.
            assertTrue(xa.isSameRM(xa2));
            // The branch prepared on c is found from the other connection, with all three Xid
            // fields as xid(7) made them, and can be committed there. After that, recover lists
            // nothing.
            Xid[] found = xa2.recover(XAResource.TMSTARTRSCAN);
            assertEquals(1, found.length);
            assertEquals(0x1234, found[0].getFormatId());
            assertArrayEquals("gtrid-7".getBytes(), found[0].getGlobalTransactionId());
            assertArrayEquals(new byte[] {7}, found[0].getBranchQualifier());
            xa2.commit(found[0], false);
            assertEquals(1, count(other));
            assertEquals(0, xa2.recover(XAResource.TMSTARTRSCAN).length);
        }
    }

    @Test
    public void localWorkIsRefusedInsideABranchAndUnknownXidsAreNotA() throws Exception
    {
        try (TelvirelConnection c = (TelvirelConnection) StandIn.connect())
        {
            c.createStatement().executeUpdate("create table t (id int)");
            XAResource xa = new ABXAResource(c);
            xa.start(xid(9), XAResource.TMNOFLAGS);
            try
            {
                // A local commit is refused while a branch is active on c, with SQL state 01S02.
                c.commit();
                fail();
            }
            catch (SQLException e)
            {
                assertEquals("01S02", e.getSQLState());
            }
            try
            {
                // Starting an Xid that is already active fails with XAER_DUPID.
                xa.start(xid(9), XAResource.TMNOFLAGS);
                fail();
            }
            catch (XAException e)
            {
                assertEquals(XAException.XAER_DUPID, e.errorCode);
            }
            xa.end(xid(9), XAResource.TMSUCCESS);
            xa.rollback(xid(9));
            try
            {
                // Xid 10 was never started, so commit reports XAER_NOTA, and the message names the
                // commit operation.
                xa.commit(xid(10), true);
                fail();
            }
            catch (XAException e)
            {
                assertEquals(XAException.XAER_NOTA, e.errorCode);
                assertTrue(e.getMessage().contains("commit"));
            }
        }
    }
}
