/*
 * Runs stored procedures through prepareCall and checks what the CallableStatement getters return
 * for IN, OUT and INOUT parameters. Each test opens its own connection with StandIn.connect and
 * creates its procedure before preparing the call. The OUT types are registered once, before any
 * execute, and later rounds only reset the IN values, so the registrations have to hold across
 * executes. A null OUT value is checked twice: the getter's result, then wasNull.
 */
package Telvirel.jdbc.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.Test;

/** Stored procedures with IN, OUT and INOUT parameters through prepareCall. */
public class CallableStatementTest
{
    /**
     * calc derives every OUT from a. For a = 3: twice is 6, label 'n3' becomes 'n3!', half is 1.5,
     * price is 3.50, stamp moves three days to 2020-05-09 07:08:09, nothing is null and bytes
     * holds the two bytes 1 and 2.
     */
    private static final String PROC = "create procedure calc(in a int, out twice int, inout label varchar(20),"
        + " out half double, out price numeric(8,2), out stamp timestamp, out nothing varchar(5), out bytes blob)"
        + " begin atomic set twice = a * 2; set label = label || '!'; set half = a / 2e0;"
        + " set price = a + 0.5; set stamp = timestamp '2020-05-06 07:08:09' + a day; set nothing = null;"
        + " set bytes = cast(x'0102' as blob); end";

    @Test
    public void outAndInOutValuesComeBack() throws Exception
    {
        try (Connection c = StandIn.connect())
        {
            c.createStatement().executeUpdate(PROC);
            // The eight markers follow calc's parameters in order. Parameter 3 is INOUT, so it
            // gets both a setString and a registration.
            CallableStatement cs = c.prepareCall("{call calc(?, ?, ?, ?, ?, ?, ?, ?)}");
            cs.registerOutParameter(2, Types.INTEGER);
            cs.registerOutParameter(3, Types.VARCHAR);
            cs.registerOutParameter(4, Types.DOUBLE);
            // Scale 2 makes price come back as 3.50 for a = 3. The assert then uses
            // BigDecimal.equals, which also compares scale, so a value of 3.5 would not match.
            cs.registerOutParameter(5, Types.NUMERIC, 2);
            cs.registerOutParameter(6, Types.TIMESTAMP);
            cs.registerOutParameter(7, Types.VARCHAR);
            cs.registerOutParameter(8, Types.BLOB);
            // Two rounds on the same statement show that values from the first call do not carry
            // into the second. For a = 4 the asserts expect 8, 'n4!', 2.0, 4.50 and 2020-05-10.
            for (int a = 3; a <= 4; a++)
            {
                cs.setInt(1, a);
                cs.setString(3, "n" + a);
                // execute returns false because calc yields only OUT values and no result set.
                assertFalse(cs.execute());
                assertEquals(2 * a, cs.getInt(2));
                assertEquals("n" + a + "!", cs.getString(3));
                assertEquals(a / 2.0, cs.getDouble(4), 0);
                assertEquals(new BigDecimal(a + ".50"), cs.getBigDecimal(5));
                // %02d pads the day to the two digits Timestamp.valueOf needs: 6 + 3 gives "09".
                assertEquals(Timestamp.valueOf(String.format("2020-05-%02d 07:08:09", 6 + a)), cs.getTimestamp(6));
                assertEquals(Integer.valueOf(2 * a), cs.getObject(2));
                assertNull(cs.getString(7));
                // wasNull reports on the getter called last, here getString(7).
                assertTrue(cs.wasNull());
                // The expected value is a Blob built from the same two bytes, so this check
                // depends on Blob's equals comparing contents.
                assertEquals(new Blob(new byte[] {1, 2}), cs.getBlob(8));
            }
            // The cast reaches the statement's cData field, whose getScale is not part of the
            // CallableStatement interface.
            assertEquals(2, ((TelvirelCallableStatement) cs).cData.getScale(4));
        }
    }

    @Test
    public void outValuesThroughOtherGetters() throws Exception
    {
        try (Connection c = StandIn.connect())
        {
            c.createStatement().executeUpdate("create procedure other(out big bigint, out flag smallint, out small int,"
                + " out nil numeric(5,2), out nob blob) begin atomic set big = 9007199254740993; set flag = 1;"
                + " set small = 7; set nil = null; set nob = null; end");
            CallableStatement cs = c.prepareCall("{call other(?, ?, ?, ?, ?)}");
            cs.registerOutParameter(1, Types.BIGINT);
            cs.registerOutParameter(2, Types.SMALLINT);
            cs.registerOutParameter(3, Types.INTEGER);
            cs.registerOutParameter(4, Types.NUMERIC, 2);
            cs.registerOutParameter(5, Types.BLOB);
            cs.execute();
            // The assert uses BigDecimal equality on the full literal, so every digit of the
            // BIGINT must come back through getBigDecimal.
            assertEquals(new BigDecimal("9007199254740993"), cs.getBigDecimal(1));
            // A SMALLINT of 1 read through getBoolean gives true.
            assertTrue(cs.getBoolean(2));
            assertEquals(7, cs.getByte(3));
            assertNull(cs.getBigDecimal(4));
            assertTrue(cs.wasNull());
            assertEquals(0, cs.getByte(4));
            // Parameter 3 is read again after other getters, which shows that reading an OUT value
            // does not use it up.
            assertEquals(7, cs.getInt(3));
            assertNull(cs.getBlob(5));
            assertTrue(cs.wasNull());
        }
    }

    @Test
    public void callOfAMissingProcedureGivesTheServersError() throws Exception
    {
        try (Connection c = StandIn.connect())
        {
            // The call fails at prepareCall, before any execute, so the unknown procedure is
            // reported during preparation; fail() catches a prepare that succeeds.
            c.prepareCall("{call no_such_proc(?)}");
            fail();
        }
        catch (SQLException e)
        {
            assertEquals(-5501, e.getErrorCode());
            // The message names the procedure in upper case although the call text wrote it in
            // lower case.
            assertTrue(e.getMessage(), e.getMessage().contains("NO_SUCH_PROC"));
        }
    }
}
