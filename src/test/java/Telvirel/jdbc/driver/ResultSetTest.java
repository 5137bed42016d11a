/*
 * Reads values back through ResultSet: each getter on a row of every column type and on a row of
 * NULLs, metadata, and a failed date conversion. Other tests fetch rows in blocks sized by the
 * FETCH_ENOUGH property or setFetchSize, and move a scroll-insensitive cursor across block
 * boundaries. The last test checks that closing one result set and running another statement
 * leaves a half-read cursor able to fetch its remaining rows. fill builds a one-column table of
 * ids 1 to n through a statement batch for three of the tests.
 */
package Telvirel.jdbc.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Properties;

import org.junit.Test;

/** ResultSet getters on each column type, NULLs, fetching in blocks, scrolling and metadata. */
public class ResultSetTest
{
    @Test
    public void gettersOnEachType() throws Exception
    {
        try (Connection c = StandIn.connect())
        {
            Statement s = c.createStatement();
            s.executeUpdate("create table t (c char(4), v varchar(10), si smallint, i int, bi bigint, r real,"
                            + " d double, n numeric(8,3), dt date, ts timestamp, vb varbinary(4), bl blob, cl clob, b binary(2))");
            s.executeUpdate("insert into t values ('ab', 'text', -3, 42, 9000000000, 1.5, -2.25, -123.456,"
                            + " date '2021-03-04', timestamp '2021-03-04 05:06:07.891', x'0a0b', x'ff', 'clob text', x'0102')");
            // Only v is given, and explicitly as NULL, so this row reads NULL in the columns
            // checked below; "nulls last" makes it the second row.
            s.executeUpdate("insert into t (v) values (null)");
            ResultSet rs = s.executeQuery("select * from t order by v nulls last");
            assertTrue(rs.next());
            // char(4) pads 'ab' with two spaces.
            assertEquals("ab  ", rs.getString(1));
            // Lookup by "V" and findColumn("b") at 410 both find columns declared in lower case,
            // while metadata at 427 reports "N", so names match without regard to case.
            assertEquals("text", rs.getString("V"));
            assertEquals(-3, rs.getShort(3));
            assertEquals(42, rs.getInt(4));
            assertEquals(9000000000L, rs.getLong(5));
            assertEquals(1.5f, rs.getFloat(6), 0);
            assertEquals(-2.25, rs.getDouble(7), 0);
            // BigDecimal.equals compares scale, so the returned scale of 4 is part of the check,
            // even though metadata at 429 reports scale 3.
            assertEquals(new BigDecimal("-123.4560"), rs.getBigDecimal(8));
            // With scale 2, -123.456 comes back as -123.46.
            assertEquals(new BigDecimal("-123.46"), rs.getBigDecimal(8, 2));
            assertEquals(java.sql.Date.valueOf("2021-03-04").getTime(), rs.getDate(9).getTime());
            assertEquals(Timestamp.valueOf("2021-03-04 05:06:07.891"), rs.getTimestamp(10));
            assertArrayEquals(new byte[] {10, 11}, rs.getBytes(11));
            // x'ff' is the signed Java byte -1.
            assertArrayEquals(new byte[] {-1}, rs.getBytes(12));
            assertEquals("clob text", rs.getString(13));
            assertArrayEquals(new byte[] {1, 2}, rs.getBytes(14));
            assertEquals(14, rs.findColumn("b"));
            // wasNull reflects the last getter, getBytes(14), which read a value.
            assertFalse(rs.wasNull());
            assertTrue(rs.next());
            assertNull(rs.getString(2));
            assertTrue(rs.wasNull());
            // An int getter returns 0 for NULL, so only wasNull tells it apart from a stored zero.
            assertEquals(0, rs.getInt(4));
            assertTrue(rs.wasNull());
            assertNull(rs.getBigDecimal(8));
            // getBigDecimal also returns null on the NULL int and double columns, not only on the
            // numeric one.
            assertNull(rs.getBigDecimal(4));
            assertNull(rs.getBigDecimal(7));
            assertNull(rs.getBigDecimal(8, 2));
            assertNull(rs.getTimestamp(10));
            assertNull(rs.getBytes(11));
            assertFalse(rs.next());

            // Metadata is still readable after next has returned false.
            ResultSetMetaData md = rs.getMetaData();
            assertEquals(14, md.getColumnCount());
            assertEquals("N", md.getColumnName(8));
            assertEquals(Types.NUMERIC, md.getColumnType(8));
            assertEquals(3, md.getScale(8));
            assertEquals(Types.TIMESTAMP, md.getColumnType(10));
            assertEquals("VARCHAR", md.getColumnTypeName(2));

            // 9007199254740993 is 2^53 + 1, which a double cannot hold exactly, so getBigDecimal
            // must keep the full bigint value.
            rs = s.executeQuery("select cast(9007199254740993 as bigint), '04-XYZ-21' from t where v = 'text'");
            assertTrue(rs.next());
            assertEquals(new BigDecimal("9007199254740993"), rs.getBigDecimal(1));
            try
            {
                // '04-XYZ-21' does not parse as a date; the error message must mention "Date
                // format".
                rs.getDate(2);
                fail();
            }
            catch (SQLException e)
            {
                assertTrue(e.getMessage(), e.getMessage().contains("Date format"));
            }
        }
    }

    private static void fill(Connection c, int rows) throws Exception
    {
        Statement s = c.createStatement();
        s.executeUpdate("create table t (id int)");
        // Queues one insert per id, 1 to rows, and runs them in a single batch.
        for (int i = 1; i <= rows; i++) s.addBatch("insert into t values (" + i + ")");
        s.executeBatch();
    }

    @Test
    public void rowsArriveInBlocksOfTheFetchSize() throws Exception
    {
        String db = StandIn.newDb();
        Properties p = new Properties();
        p.setProperty("user", "SYS");
        p.setProperty("password", "MANAGER");
        // FETCH_ENOUGH in the connection properties becomes the default fetch size of new
        // statements, checked at 468.
        p.setProperty("FETCH_ENOUGH", "4");
        try (Connection c = DriverManager.getConnection(StandIn.url(db), p))
        {
            fill(c, 10);
            Statement s = c.createStatement();
            assertEquals(4, s.getFetchSize());
            ResultSet rs = s.executeQuery("select id from t order by id");
            int n = 0;
            while (rs.next()) assertEquals(++n, rs.getInt(1));
            assertEquals(10, n);
            s.setFetchSize(3);
            rs = s.executeQuery("select id from t order by id");
            assertTrue(rs.next());
            // After setFetchSize(3), getRowSize reports 3 on the first row instead of the
            // connection's 4.
            assertEquals(3, ((TelvirelResultSet) rs).getRowSize());
            rs.close();
            rs = s.executeQuery("select count(*) from t");
            assertTrue(rs.next());
            assertEquals(10, rs.getInt(1));
        }
    }

    @Test
    public void scrollInsensitiveMoves() throws Exception
    {
        try (Connection c = StandIn.connect())
        {
            fill(c, 7);
            Statement s = c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            // Seven rows in blocks of 2, so absolute, last and previous have to reach rows in
            // blocks not yet read.
            s.setFetchSize(2);
            ResultSet rs = s.executeQuery("select id from t order by id");
            assertTrue(rs.absolute(5));
            assertEquals(5, rs.getInt(1));
            assertTrue(rs.last());
            assertEquals(7, rs.getInt(1));
            assertTrue(rs.isLast());
            assertTrue(rs.previous());
            assertEquals(6, rs.getInt(1));
            assertTrue(rs.first());
            assertEquals(1, rs.getInt(1));
            assertTrue(rs.relative(2));
            assertEquals(3, rs.getInt(1));
            // From row 3, moving back 5 passes before the first row and returns false; next then
            // lands on row 1.
            assertFalse(rs.relative(-5));
            assertTrue(rs.next());
            assertEquals(1, rs.getInt(1));
            rs.afterLast();
            assertFalse(rs.next());
            rs = s.executeQuery("select id from t order by id");
            // On a fresh result, afterLast followed by previous reaches the last row, 7.
            rs.afterLast();
            assertTrue(rs.previous());
            assertEquals(7, rs.getInt(1));
        }
    }

    @Test
    public void closingADoneSetLeavesAnotherStatementsCursor() throws Exception
    {
        try (Connection c = StandIn.connect())
        {
            fill(c, 5);
            Statement s1 = c.createStatement(), s2 = c.createStatement(), s3 = c.createStatement();
            ResultSet done = s1.executeQuery("select id from t where id = 1");
            s2.setFetchSize(2);
            // With fetch size 2, rows 3 to 5 of this cursor are still unfetched when done is
            // closed and s3 runs its query, so the loop checks that those later fetches still
            // return this cursor's rows.
            ResultSet open = s2.executeQuery("select id from t order by id");
            done.close();
            s3.executeQuery("select id * 10 from t order by id");
            for (int i = 1; i <= 5; i++)
            {
                assertTrue(open.next());
                assertEquals(i, open.getInt(1));
            }
            assertFalse(open.next());
        }
    }
}
