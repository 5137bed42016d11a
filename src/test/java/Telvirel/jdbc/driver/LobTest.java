/*
 * Stores Blob and Clob values and reads them back, both through the driver's own Blob and Clob
 * classes and through javax.sql.rowset.serial ones. Large values, small setBytes/setString values,
 * and LOBs filled in place after createBlob all go in through PreparedStatement. Reads use
 * getBlob/getClob or getBytes/getString on the same columns.
 */
package Telvirel.jdbc.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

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
            // The 20000 bytes take i cast to byte, so the values repeat every 256. The 3000 text
            // lines make a Clob that is also large.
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
            // Row 2 puts plain bytes and a plain string into the same LOB columns, and they are
            // read back with getBytes and getString.
            ps.setBytes(2, new byte[] {5});
            ps.setString(3, "short");
            ps.executeUpdate();

            ResultSet rs = c.createStatement().executeQuery("select b, c from t order by id");
            rs.next();
            java.sql.Blob b = rs.getBlob(1);
            assertEquals(big.length, b.length());
            // Offsets start at 0 here: getBytes(0, n) and getSubString(0, n) return the whole
            // value.
            assertArrayEquals(big, b.getBytes(0, big.length));
            java.sql.Clob cl = rs.getClob(2);
            assertEquals(text.toString(), cl.getSubString(0, (int) cl.length()));
            rs.next();
            assertArrayEquals(new byte[] {5}, rs.getBytes(1));
            assertEquals("short", rs.getString(2));
        }
    }

    @Test
    public void lobsFilledInPlaceHoldOnlyTheirData() throws Exception
    {
        try (Connection c = StandIn.connect())
        {
            java.sql.Blob b = c.createBlob();
            // setBinaryStream(0) fills the empty Blob. With counting from 0, {2, 3} is found at 1,
            // and {3, 1}, which does not occur, gives -1.
            b.setBinaryStream(0).write(new byte[] {1, 2, 3});
            assertArrayEquals(new byte[] {1, 2, 3}, b.getBinaryStream().readAllBytes());
            assertEquals(1, b.position(new byte[] {2, 3}, 0));
            assertEquals(-1, b.position(new byte[] {3, 1}, 0));
            java.sql.Blob s = c.createBlob();
            // setBytes returns the number of bytes written, 2, and only those two bytes are stored
            // when s is inserted.
            assertEquals(2, s.setBytes(0, new byte[] {4, 5}));
            c.createStatement().executeUpdate("create table t (b blob)");
            PreparedStatement ps = c.prepareStatement("insert into t values (?)");
            ps.setBlob(1, s);
            ps.executeUpdate();
            ResultSet rs = c.createStatement().executeQuery("select b from t");
            rs.next();
            assertArrayEquals(new byte[] {4, 5}, rs.getBytes(1));
        }
        // The Clob is made without a connection and filled through write. Its position in "xxabc"
        // is 2, and a SerialClob holding the same text is found at the same place.
        Clob cl = new Clob();
        cl.write("abc");
        StringWriter w = new StringWriter();
        cl.getCharacterStream().transferTo(w);
        assertEquals("abc", w.toString());
        Clob text = new Clob("xxabc");
        assertEquals(2, text.position(cl, 0));
        assertEquals(2, text.position(new SerialClob("abc".toCharArray()), 0));
    }

    @Test
    public void lobsOfOtherMakersAreStoredWhole() throws Exception
    {
        try (Connection c = StandIn.connect())
        {
            c.createStatement().executeUpdate("create table t (id int, b blob, c clob)");
            PreparedStatement ps = c.prepareStatement("insert into t values (?, ?, ?)");
            ps.setInt(1, 1);
            // SerialBlob and SerialClob come from another implementation, and their full contents
            // must still be stored.
            ps.setBlob(2, new SerialBlob(new byte[] {1, 2, 3}));
            ps.setClob(3, new SerialClob("abc".toCharArray()));
            ps.executeUpdate();
            Clob written = new Clob();
            written.write("fg");
            ps.setInt(1, 2);
            // setObject with Types.BLOB and Types.CLOB accepts another maker's Blob and a Clob
            // filled with write. Row 3 passes a plain byte[] as a BLOB.
            ps.setObject(2, new SerialBlob(new byte[] {4}), Types.BLOB);
            ps.setObject(3, written, Types.CLOB);
            ps.executeUpdate();
            ps.setInt(1, 3);
            ps.setObject(2, new byte[] {5}, Types.BLOB);
            ps.setObject(3, new SerialClob("de".toCharArray()), Types.CLOB);
            ps.executeUpdate();

            ResultSet rs = c.createStatement().executeQuery("select b, c from t order by id");
            rs.next();
            assertArrayEquals(new byte[] {1, 2, 3}, rs.getBytes(1));
            assertEquals("abc", rs.getString(2));
            rs.next();
            assertArrayEquals(new byte[] {4}, rs.getBytes(1));
            assertEquals("fg", rs.getString(2));
            rs.next();
            // Row 3 reads only the CLOB column back, which must hold "de".
            assertEquals("de", rs.getString(2));
        }
    }
}
