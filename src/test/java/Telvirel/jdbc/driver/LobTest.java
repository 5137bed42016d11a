package Telvirel.jdbc.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

/** Blob and Clob values stored and read back. */
public class LobTest
{
    @Test
    public void blobAndClobRoundTrip() throws Exception
    {
        try (Connection c = StandIn.connect())
        {
            c.createStatement().executeUpdate("create table t (id int, b blob, c clob)");
            byte[] big = new byte[20000];
            for (int i = 0; i < big.length; i++) big[i] = (byte) i;
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < 3000; i++) text.append("line ").append(i).append('\n');
            PreparedStatement ps = c.prepareStatement("insert into t values (?, ?, ?)");
            ps.setInt(1, 1);
            ps.setBlob(2, new Blob(big));
            ps.setClob(3, new Clob(text.toString()));
            ps.executeUpdate();
            ps.setInt(1, 2);
            ps.setBytes(2, new byte[] {5});
            ps.setString(3, "short");
            ps.executeUpdate();

            ResultSet rs = c.createStatement().executeQuery("select b, c from t order by id");
            rs.next();
            java.sql.Blob b = rs.getBlob(1);
            assertEquals(big.length, b.length());
            assertArrayEquals(big, b.getBytes(0, big.length));
            java.sql.Clob cl = rs.getClob(2);
            assertEquals(text.toString(), cl.getSubString(0, (int) cl.length()));
            rs.next();
            assertArrayEquals(new byte[] {5}, rs.getBytes(1));
            assertEquals("short", rs.getString(2));
        }
    }
}
