/*
 * Repeats the driver's checks over the IPC transport, chosen by serverName IPC in the URL. One
 * StandInServer is started per class on a port picked at start-up and closed after all tests. Each
 * test opens its own connection through DriverManager.
 */
package Telvirel.jdbc.driver;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInServer;

/** The IPC transport (serverName IPC): the stand-in library in stubs/ipc against the stand-in server. */
public class IPCConnectionTest
{
    private static StandInServer server;
    private static String url;

    @BeforeClass
    public static void start() throws Exception
    {
        Class.forName("Telvirel.jdbc.driver.TelvirelDriver");
        // Port 0 lets the server pick a free port, and the URL is built from getPort afterwards.
        server = StandInServer.start(0);
        url = "jdbc:Telvirel://IPC:" + server.getPort() + "/mydb";
    }

    @AfterClass
    public static void stop() throws Exception
    {
        server.close();
    }

    @Test
    public void wrongPasswordIsRefused()
    {
        try
        {
            DriverManager.getConnection(url, "SYS", "WRONG").close();
            fail("connected with a wrong password");
        }
        catch (SQLException e)
        {
            // A wrong password over IPC is expected to give 08001.
            assertEquals("08001", e.getSQLState());
        }
    }

    @Test
    public void batchInsertThenFetchInRounds() throws SQLException
    {
        try (Connection c = DriverManager.getConnection(url, "SYS", "MANAGER"); Statement s = c.createStatement())
        {
            s.executeUpdate("CREATE TABLE IPC_ROWS (ID INTEGER, NAME VARCHAR(20), D DOUBLE, N NUMERIC(10,2), TS TIMESTAMP)");
            PreparedStatement ps = c.prepareStatement("INSERT INTO IPC_ROWS VALUES (?, ?, ?, ?, ?)");
            // Eight rows go in one batch. Row 8 has a NULL name and timestamp. N is "-i" + ".25",
            // so i = 3 gives -3.25. The timestamp for i = 3 is 2024-03-13 13:33:43.123456, whose
            // six fraction digits test that microseconds survive.
            for (int i = 1; i <= 8; i++)
            {
                ps.setInt(1, i);
                ps.setString(2, i == 8 ? null : "name" + i);
                ps.setDouble(3, i * 1.5);
                ps.setBigDecimal(4, new BigDecimal(-i + ".25"));
                ps.setTimestamp(5, i == 8 ? null : Timestamp.valueOf("2024-0" + i + "-1" + i + " 1" + i + ":3" + i + ":4" + i + ".123456"));
                ps.addBatch();
            }
            ps.executeBatch();
            // A fetch size of 3 asks for rows three at a time, so reading 8 rows takes more than
            // one fetch.
            s.setFetchSize(3);
            ResultSet rs = s.executeQuery("SELECT ID, NAME, D, N, TS FROM IPC_ROWS ORDER BY ID");
            for (int i = 1; i <= 8; i++)
            {
                assertTrue("row " + i, rs.next());
                assertEquals(i, rs.getInt(1));
                assertEquals(i == 8 ? null : "name" + i, rs.getString(2));
                assertEquals(i * 1.5, rs.getDouble(3), 0);
                // compareTo ignores scale, unlike equals, so -3.25 matches even if the server
                // returns a different scale.
                assertEquals(0, new BigDecimal(-i + ".25").compareTo(rs.getBigDecimal(4)));
                assertEquals(i == 8 ? null : Timestamp.valueOf("2024-0" + i + "-1" + i + " 1" + i + ":3" + i + ":4" + i + ".123456"),
                             rs.getTimestamp(5));
            }
            assertFalse(rs.next());
            rs.close();
            // After the result set is closed, the same Statement runs an update that reports all 8
            // rows.
            assertEquals(8, s.executeUpdate("UPDATE IPC_ROWS SET D = 0"));
        }
    }

    @Test
    public void procedureOutParameter() throws SQLException
    {
        try (Connection c = DriverManager.getConnection(url, "SYS", "MANAGER"); Statement s = c.createStatement())
        {
            s.executeUpdate("CREATE PROCEDURE IPC_TWICE(IN A INT, OUT B INT) BEGIN ATOMIC SET B = A * 2; END");
            CallableStatement cs = c.prepareCall("{call IPC_TWICE(?, ?)}");
            cs.setInt(1, 21);
            cs.registerOutParameter(2, Types.INTEGER);
            // IPC_TWICE doubles its IN value: 21 comes back as 42 in parameter 2.
            cs.execute();
            assertEquals(42, cs.getInt(2));
        }
    }
}
