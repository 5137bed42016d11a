/*
 * Checks that TelvirelInputStream reads back what TelvirelOutputStream writes, and that geometry
 * values survive both their text and binary forms. Packets are built in the shared sink sent.
 * packet() starts one with a header protocol code, a type code and 8 skipped bytes, the test
 * appends items and flushes, and received() wraps the same bytes in a reader with the same byte
 * order and calls readFromSock. Buffers joins the two streams into a cmProtocol, so Polygon can
 * write itself and be read back through the same path. The last tests cover refused point text and
 * the splitting of option strings.
 */
package Telvirel.jdbc.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Properties;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

import org.junit.Test;

/** TelvirelInputStream reading what TelvirelOutputStream wrote; geometry text and binary forms. */
public class WireTest
{
    /**
     * Every packet and Buffers writes here, and received() reads it back. JUnit makes a new
     * instance per test, so only the loop in the first test has to reset it.
     */
    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();

    private TelvirelOutputStream packet(boolean bigEndian) throws Exception
    {
        TelvirelOutputStream out = new TelvirelOutputStream(sent, 4096);
        out.isBigEndian = bigEndian;
        // This header code is what getProtocol returns right after readFromSock, before any
        // readNext.
        out.writeProtocol(1162103122);
        out.writeType(1347571540);
        out.skip(8);
        return out;
    }

    private TelvirelInputStream received(boolean bigEndian) throws Exception
    {
        // The 16 matches the 16-byte header that baseHundredNumbers builds by hand and that
        // Buffers reserves with skip(16).
        TelvirelInputStream in = new TelvirelInputStream(new ByteArrayInputStream(sent.toByteArray()), 16);
        in.isBigEndian = bigEndian;
        in.readFromSock();
        return in;
    }

    @Test
    public void itemsAndValuesReadBackInBothByteOrders() throws Exception
    {
        for (boolean big : new boolean[] {true, false})
        {
            // Both passes write to the same sink, so it is emptied first; otherwise the second
            // reader would find the first packet instead.
            sent.reset();
            TelvirelOutputStream out = packet(big);
            out.writeProtocol(1683180884);
            out.writeString("select 1", "UTF-8");
            out.writeProtocol(1683179844);
            out.writeType(1431064135);
            out.writeLong(-7L);
            out.writeProtocol(1699759104);
            out.writeType(1112100441);
            // mark() notes where the 8 reserved bytes begin, and writeMarkLegth is called once the
            // values are written; the reader skips the same 8 bytes before the first value.
            out.mark();
            out.skip(8);
            out.writeSQL_NIBBLE(new byte[] {0x12, 0x34, 0x56});
            out.writeSQLInt(-5);
            out.writeSQL_CHAR("h\u00e9".getBytes("UTF-8"));
            // A null CHAR reads back as the empty string, as the assertion on "" shows, while the
            // null nibble below reads back as null.
            out.writeSQL_CHAR(null);
            out.writeSQL_BINARY(new byte[] {1, 2, 3});
            out.writeSQL_NIBBLE(null);
            // Long.MAX_VALUE checks that all 64 bits survive in both byte orders.
            out.writeSQLLong(Long.MAX_VALUE);
            out.writeMarkLegth();
            out.flush();

            TelvirelInputStream in = received(big);
            assertEquals(1162103122, in.getProtocol());
            assertTrue(in.readNext());
            assertEquals(1683180884, in.getProtocol());
            assertEquals("select 1", in.readString());
            assertTrue(in.readNext());
            assertEquals(-7L, in.readLong());
            assertTrue(in.readNext());
            in.skip(8);
            assertArrayEquals(new byte[] {0x12, 0x34, 0x56}, in.readSQL_NIBBLE());
            assertEquals(Integer.valueOf(-5), in.readSQL_INTEGER());
            assertEquals("h\u00e9", in.readSQL_CHAR("UTF-8"));
            assertEquals("", in.readSQL_CHAR("UTF-8"));
            assertArrayEquals(new byte[] {1, 2, 3}, in.readSQL_BINARY());
            assertNull(in.readSQL_NIBBLE());
            assertEquals(Long.valueOf(Long.MAX_VALUE), in.readSQL_BIGINT());
            // After the third item readNext gives false, so the packet holds just the three items
            // written after its header.
            assertFalse(in.readNext());
        }
    }

    @Test
    public void stringsTakeTheGivenEncodingAndReverseKeepsToItsRange() throws Exception
    {
        TelvirelOutputStream out = packet(false);
        out.writeProtocol(1683180884);
        // In ISO-8859-1 the é is the single byte 0xE9, so the item holds 2 bytes where UTF-8 would
        // give 3; readSTRG returns them as raw bytes.
        out.writeString("h\u00e9", "ISO-8859-1");
        out.flush();
        TelvirelInputStream in = received(false);
        assertTrue(in.readNext());
        assertArrayEquals(new byte[] {'h', (byte) 0xE9}, in.readSTRG());

        TelvirelOutputStream held = new TelvirelOutputStream(sent, new byte[] {9, 1, 2, 3, 4});
        // Both bounds are inclusive: indices 1 to 4 are swapped end for end, giving 9,4,3,2,1, and
        // index 0 keeps its 9.
        held.reverse(1, 4);
        assertArrayEquals(new byte[] {9, 4, 3, 2, 1}, held.buf);
    }

    @Test
    public void unreadItemsAreSkipped() throws Exception
    {
        TelvirelOutputStream out = packet(false);
        out.writeProtocol(1917670215);
        // The body is 25 bytes, not a multiple of 8, and is never read. This checks that the next
        // readNext still lands on the count item that follows.
        out.writeString("a message of 25 bytes....", "UTF-8");
        out.writeProtocol(1683117907);
        out.writeType(1431064135);
        out.writeLong(3);
        out.flush();
        TelvirelInputStream in = received(false);
        assertTrue(in.readNext());
        assertTrue(in.readNext());
        assertEquals(1683117907, in.getProtocol());
        assertEquals(3, in.readLong());
    }

    @Test
    public void baseHundredNumbers() throws Exception
    {
        // Four numbers, each a count byte followed by that many bytes. Three bytes give 12.34.
        // Three bytes give -1230, with the pairs written as 99 minus 12 and 99 minus 30. One byte
        // gives zero, and a count of 0 gives null.
        byte[] wire = {3, (byte) 0xC1, 12, 34, 3, 0x3E, 99 - 12, 99 - 30, 1, (byte) 0x80, 0};
        sent.write(new byte[16]);
        sent.write(wire);
        byte[] p = sent.toByteArray();
        // The last header byte holds the body length, 11; the rest of the header stays zero and
        // the reader keeps its default byte order.
        p[15] = (byte) wire.length;
        TelvirelInputStream in = new TelvirelInputStream(new ByteArrayInputStream(p), 16);
        in.readFromSock();
        assertEquals(new BigDecimal("12.34"), in.readBigDecimal());
        assertEquals(new BigDecimal("-1230"), in.readBigDecimal());
        // Only the sign is checked, so the scale of the decoded zero is left open.
        assertEquals(0, in.readBigDecimal().signum());
        assertNull(in.readBigDecimal());
    }

    /** Geometry bodies go through cmProtocol's stream methods; this one is a pair of buffers. */
    private static final class Buffers extends cmProtocol
    {
        final TelvirelOutputStream out;
        TelvirelInputStream in;

        Buffers(ByteArrayOutputStream sink) throws Exception
        {
            out = new TelvirelOutputStream(sink, 4096);
            // Leaves room for the 16-byte header, so that turn() can hand readFromSock a complete
            // packet.
            out.skip(16);
        }

        void turn(ByteArrayOutputStream sink) throws Exception
        {
            // Must run after all writes and before any read method, because in stays null until
            // this call.
            out.flush();
            in = new TelvirelInputStream(new ByteArrayInputStream(sink.toByteArray()), 16);
            in.readFromSock();
        }

        void writeByte(byte b) { out.writeByte(b); }
        void writeIntE(int v) { out.writeIntE(v); }
        void writeLongE(long v) { out.writeLongE(v); }
        void wSkip(int n) { out.skip(n); }
        int readIntE() { return in.readIntE(); }
        long readLongE() { return in.readLongE(); }
        double readDouble() { return in.readDouble(); }
        void rSkip(int n) { in.skip(n); }
        /**
         * These members only fill out cmProtocol with empty bodies or fixed results; only the
         * stream methods above carry data.
         */
        void close(int id, int how) { }
        void disconnect() { }
        int execDirect(String q) { return 0; }
        void execFetch(TelvirelResultSet r, int u, int f) { }
        int execPrepareStatement(TelvirelPreparedStatement s) { return 0; }
        int execSQL(TelvirelStatement s, String q) { return 0; }
        public long getIdleTime() { return 0; }
        public boolean isClosed() { return false; }
        Xid[] processXArecover(int f, long id) throws XAException { return null; }
        int processXid(Xid x, int c, int f, long id) { return 0; }
        public void resetIdleTimer() { }
        int setPrepareStatement(TelvirelPreparedStatement s) { return 0; }
    }

    @Test
    public void polygonTextAndBinaryRoundTrips() throws Exception
    {
        Polygon p = new Polygon("POLYGON((0 0,4 0,4 3,0 0),(1 1,2 1,1 2,1 1))");
        assertEquals(2, p.size());
        assertEquals("(0.0 0.0,4.0 0.0,4.0 3.0,0.0 0.0),(1.0 1.0,2.0 1.0,1.0 2.0,1.0 1.0)", p.toString());
        assertEquals(p, new Polygon(p.toString()));
        // 152 bytes: 8, plus for each of the 2 rings 8 more and 16 for each of its 4 points.
        assertEquals(8 + 2 * (8 + 4 * 16), p.getSize());
        assertEquals(4.0, p.getMaxX(), 0);
        assertEquals(3.0, p.getMaxY(), 0);
        assertEquals(p, p.clone());

        Buffers b = new Buffers(sent);
        b.isBigEndian = false;
        p.writeSelf(b);
        b.turn(sent);
        // Rebuilds the polygon from the bytes writeSelf sent, read through b's input stream.
        // Equality and an equal getSize show that no ring or point was lost.
        Polygon back = new Polygon(b);
        assertEquals(p, back);
        assertEquals(p.getSize(), back.getSize());
        // Text without the POLYGON keyword is also accepted; keeping only the outer ring makes the
        // polygon unequal.
        assertFalse(p.equals(new Polygon("((0 0,4 0,4 3,0 0))")));
    }

    @Test(expected = SQLException.class)
    public void badPointTextIsRefused() throws Exception
    {
        // The second point has a single coordinate, which the parser refuses with an SQLException.
        new LineString("LINESTRING(1 2,3)");
    }

    @Test
    public void optionTextSplitsAtAmpersands()
    {
        Properties p = new Properties();
        // The SLAVE_URL value keeps its colons and slashes whole. The trailing B has no equals
        // sign and adds no property, hence a size of 2.
        aTokenizer.setProperties("A=1&SLAVE_URL=jdbc:Telvirel://h:1/d&B", p);
        assertEquals("1", p.getProperty("A"));
        assertEquals("jdbc:Telvirel://h:1/d", p.getProperty("SLAVE_URL"));
        assertEquals(2, p.size());
    }
}
