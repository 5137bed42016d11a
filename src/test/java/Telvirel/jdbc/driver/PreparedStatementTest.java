/*
 * Exercises prepared statements against a fresh database per test from StandIn.connect. Each test
 * binds values through the setters and executes, then reads the rows back through a plain
 * Statement to check what reached the table. The tests cover setObject conversions with and
 * without a target type, reuse of one statement with new bindings, batches, parameters left
 * unbound or out of range, and streams whose bytes arrive over several reads. One test casts to
 * TelvirelPreparedStatement and reads the bound codes and values straight from its cData field
 * instead of executing.
 */
package Telvirel.jdbc.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.SequenceInputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.Test;

/** PreparedStatement: the setters, execution forms, re-execution, batches and unbound parameters. */
public class PreparedStatementTest
{
    /**
     * One column per type the first test binds, in placeholder order, so parameter k fills column
     * k.
     */
    private static final String TABLE = "create table t (id int primary key, s smallint, b bigint, r real, d double,"
        + " n numeric(10,2), v varchar(20), c char(3), ts timestamp, dt date, vb varbinary(8), bn binary(2))";

    @Test
    public void everySetterReachesTheServer() throws Exception
    {
        try (Connection c = StandIn.connect())
        {
            c.createStatement().executeUpdate(TABLE);
            PreparedStatement ps = c.prepareStatement("insert into t values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            ps.setInt(1, 1);
            ps.setShort(2, (short) -2);
            // 1L << 40 is 1099511627776, beyond int range, so the bigint column must keep more
            // than 32 bits for the read at 70 to match.
            ps.setLong(3, 1L << 40);
            ps.setFloat(4, 2.5f);
            ps.setDouble(5, -0.125);
            ps.setBigDecimal(6, new BigDecimal("-42.50"));
            ps.setString(7, "h\u00e9llo");
            ps.setBoolean(8, true);
            // A leap day with a half-second fraction, so both the date arithmetic and the
            // fractional part must survive the round trip.
            ps.setTimestamp(9, Timestamp.valueOf("2020-02-29 23:59:58.5"));
            ps.setDate(10, java.sql.Date.valueOf("1999-12-31"));
            // The length argument 3 equals the array length, so the whole stream is stored.
            ps.setBinaryStream(11, new ByteArrayInputStream(new byte[] {7, 8, 9}), 3);
            ps.setBytes(12, new byte[] {1, 2});
            assertEquals(1, ps.executeUpdate());
            // The second row reuses the same statement; all twelve parameters are rebound before
            // it runs, so nothing from the first row carries over.
            ps.setInt(1, 2);
            ps.setByte(2, (byte) 5);
            ps.setNull(3, Types.BIGINT);
            // The string "3.5" with a REAL target is converted before sending, and the read at 84
            // gets 3.5.
            ps.setObject(4, "3.5", Types.REAL);
            ps.setObject(5, 7);
            ps.setObject(6, new BigDecimal("1.25"), Types.NUMERIC);
            ps.setCharacterStream(7, new StringReader("reader"), 6);
            // A StringBuffer with no target type is taken by its text, read back at 88 as "abc".
            ps.setObject(8, new StringBuffer("abc"));
            ps.setObject(9, "2001-01-01 10:00:00", Types.TIMESTAMP);
            ps.setObject(10, "2002-02-02", Types.DATE);
            ps.setObject(11, "xy", Types.VARBINARY);
            ps.setAsciiStream(12, new ByteArrayInputStream("ab".getBytes()), 2);
            // execute returns false for an insert, so the row count must be fetched with
            // getUpdateCount.
            assertFalse(ps.execute());
            assertEquals(1, ps.getUpdateCount());

            ResultSet rs = c.createStatement().executeQuery("select * from t order by id");
            assertTrue(rs.next());
            assertEquals(-2, rs.getShort(2));
            assertEquals(1L << 40, rs.getLong(3));
            assertEquals(2.5, rs.getDouble(4), 0);
            assertEquals(-0.125, rs.getDouble(5), 0);
            assertEquals(new BigDecimal("-42.50"), rs.getBigDecimal(6));
            assertEquals("h\u00e9llo", rs.getString(7));
            // The setBoolean(8, true) from 46 lands in char(3) as "1" padded with two spaces to
            // the column width.
            assertEquals("1  ", rs.getString(8));
            assertEquals(Timestamp.valueOf("2020-02-29 23:59:58.5"), rs.getTimestamp(9));
            assertEquals(java.sql.Date.valueOf("1999-12-31").getTime(), rs.getDate(10).getTime());
            assertArrayEquals(new byte[] {7, 8, 9}, rs.getBytes(11));
            assertArrayEquals(new byte[] {1, 2}, rs.getBytes(12));
            assertTrue(rs.next());
            assertEquals(5, rs.getShort(2));
            // The value is thrown away; only wasNull matters, since setNull at 54 left this column
            // NULL.
            rs.getLong(3);
            assertTrue(rs.wasNull());
            assertEquals(3.5, rs.getDouble(4), 0);
            assertEquals(7, rs.getInt(5));
            assertEquals(new BigDecimal("1.25"), rs.getBigDecimal(6));
            assertEquals("reader", rs.getString(7));
            assertEquals("abc", rs.getString(8));
            assertEquals(Timestamp.valueOf("2001-01-01 10:00:00"), rs.getTimestamp(9));
            assertEquals("2002-02-02", rs.getDate(10).toString());
            assertArrayEquals("xy".getBytes(), rs.getBytes(11));
            assertArrayEquals("ab".getBytes(), rs.getBytes(12));
        }
    }

    @Test
    public void setObjectConvertsToTheCodesWriteBindingValuesTakes() throws Exception
    {
        try (Connection c = StandIn.connect())
        {
            c.createStatement().executeUpdate(TABLE);
            // Four placeholders are bound but the statement is never run; cData indexes are
            // zero-based, so parameter 1 is at index 0.
            TelvirelPreparedStatement ps = (TelvirelPreparedStatement) c.prepareStatement("select id from t where v = ? or v = ? or v = ? or v = ?");
            ps.setObject(1, new BigDecimal("12.50"), Types.DECIMAL);
            ps.setObject(2, "12", Types.INTEGER);
            ps.setObject(3, new java.util.Date(0), Types.TIME);
            ps.setObject(4, "x", Types.BLOB);
            assertEquals(1, ps.cData.getParameterType(0));
            // The DECIMAL binding is held as the text bytes of "12.50", scale included, under code
            // 1.
            assertArrayEquals("12.50".getBytes(), (byte[]) ps.cData.at(0).get());
            assertEquals(4, ps.cData.getParameterType(1));
            // "12" with an INTEGER target is parsed to the int 12, under code 4.
            assertEquals(12, ps.cData.at(1).getint());
            assertEquals(9, ps.cData.getParameterType(2));
            // A java.util.Date with a TIME target is held as a Timestamp of the same millisecond
            // value, 0 here.
            assertEquals(new Timestamp(0), ps.cData.at(2).get());
            assertEquals(30, ps.cData.getParameterType(3));
            try
            {
                // A Boolean with no target type has no conversion and is refused with state IM001.
                ps.setObject(1, Boolean.TRUE);
                fail("a Boolean has no conversion");
            }
            catch (SQLException e)
            {
                assertEquals("IM001", e.getSQLState());
            }
            try
            {
                // A string that does not parse as a timestamp fails with state 08S01.
                ps.setObject(1, "not a date", Types.TIMESTAMP);
                fail();
            }
            catch (SQLException e)
            {
                assertEquals("08S01", e.getSQLState());
            }
        }
    }

    @Test
    public void queriesRunAgainWithNewValues() throws Exception
    {
        try (Connection c = StandIn.connect())
        {
            c.createStatement().executeUpdate("create table t (id int, v varchar(5))");
            PreparedStatement ins = c.prepareStatement("insert into t values (?, ?)");
            // Five inserts are queued on one statement, and executeBatch returns a count of 1 for
            // each.
            for (int i = 1; i <= 5; i++)
            {
                ins.setInt(1, i);
                ins.setString(2, "v" + i);
                ins.addBatch();
            }
            assertArrayEquals(new int[] {1, 1, 1, 1, 1}, ins.executeBatch());
            PreparedStatement q = c.prepareStatement("select v from t where id >= ? order by id");
            // Fetch size 2 against the four matching ids 2 to 5 means rows come in more than one
            // block; counting all four checks that the later blocks arrive.
            q.setFetchSize(2);
            q.setInt(1, 2);
            ResultSet rs = q.executeQuery();
            int n = 0;
            while (rs.next()) n++;
            assertEquals(4, n);
            // Rebinding and running again replaces the earlier result; only id 5 matches now.
            q.setInt(1, 5);
            assertTrue(q.execute());
            rs = q.getResultSet();
            assertTrue(rs.next());
            assertEquals("v5", rs.getString(1));
            assertFalse(rs.next());
            PreparedStatement upd = c.prepareStatement("update t set v = ? where id < ?");
            upd.setString(1, "z");
            upd.setInt(2, 3);
            // ids 1 and 2 satisfy id < 3; after rebinding to 6 at 166, all five rows do.
            assertEquals(2, upd.executeUpdate());
            upd.setInt(2, 6);
            assertEquals(5, upd.executeUpdate());
            // Setting v to NULL in every row makes count(v), which skips NULLs, return 0 at 172.
            upd.setNull(1, Types.VARCHAR);
            assertEquals(5, upd.executeUpdate());
            rs = c.createStatement().executeQuery("select count(v) from t");
            rs.next();
            assertEquals(0, rs.getInt(1));
        }
    }

    @Test
    public void unboundParameterIsRefused() throws Exception
    {
        try (Connection c = StandIn.connect())
        {
            c.createStatement().executeUpdate("create table t (a int, b int)");
            PreparedStatement ps = c.prepareStatement("insert into t values (?, ?)");
            // Parameter 2 is left unbound, so execution is refused with 07002.
            ps.setInt(1, 1);
            try
            {
                ps.executeUpdate();
                fail();
            }
            catch (SQLException e)
            {
                assertEquals("07002", e.getSQLState());
            }
            try
            {
                // Index 3 is beyond the two placeholders and is refused at bind time with 07009.
                ps.setInt(3, 1);
                fail();
            }
            catch (SQLException e)
            {
                assertEquals("07009", e.getSQLState());
            }
            // After the refused calls, a new query on the same connection carries no warnings.
            assertNull(c.prepareStatement("select a from t").executeQuery().getWarnings());
        }
    }

    /**
     * SequenceInputStream returns bytes from only one substream per read call, so the driver must
     * keep reading until the declared length to get both halves.
     */
    private static InputStream inTwoParts(String a, String b)
    {
        return new SequenceInputStream(new ByteArrayInputStream(a.getBytes()), new ByteArrayInputStream(b.getBytes()));
    }

    @Test
    public void streamsArriveWholeWhenTheyComeInParts() throws Exception
    {
        try (Connection c = StandIn.connect())
        {
            c.createStatement().executeUpdate("create table t (a varbinary(8), b varbinary(8), v varchar(8))");
            PreparedStatement ps = c.prepareStatement("insert into t values (?, ?, ?)");
            // The length 4 spans both parts; stopping after one read would store only "ab".
            ps.setAsciiStream(1, inTwoParts("ab", "cd"), 4);
            ps.setBinaryStream(2, inTwoParts("ef", "gh"), 4);
            ps.setCharacterStream(3, new InputStreamReader(inTwoParts("ij", "kl")), 4);
            ps.executeUpdate();
            ResultSet rs = c.createStatement().executeQuery("select * from t");
            rs.next();
            assertArrayEquals("abcd".getBytes(), rs.getBytes(1));
            assertArrayEquals("efgh".getBytes(), rs.getBytes(2));
            assertEquals("ijkl", rs.getString(3));
        }
    }
}
