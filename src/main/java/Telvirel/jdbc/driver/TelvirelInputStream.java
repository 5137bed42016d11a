package Telvirel.jdbc.driver;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.Charset;

/**
 * Reading twin of TelvirelOutputStream. readFromSock reads one whole packet into buf: the 16-byte
 * header (code, 1347571540, packet id, sequence, body length, all big-endian), then the body.
 * Offsets and alignments count from the start of the header, as the writer's do.
 * <p>
 * The body is a run of items, each on an 8-byte boundary: a 4-byte item code and a 4-byte value
 * kind, then the value. Kinds 1431064135 and 1397509703 hold an 8-byte long, 1397313108 a 4-byte
 * int and 4 padding bytes, 1398035015 (string) and 1112100441 (binary) an 8-byte length, the bytes
 * and padding to 8. A caller may read past an item's value (column descriptions, rows, OUT values
 * and XIDs follow their item inline); readNext then goes on from the later of the two ends.
 * <p>
 * Value layouts read here ("E" follows isBigEndian, everything else is big-endian):
 * <ul>
 * <li>readSQL_SMALLINT / _INTEGER / _BIGINT / _REAL / _DOUBLE: a 2-byte length (0 for NULL), then
 * the value E (REAL and DOUBLE as their IEEE bits), as writeSQLShort / writeSQLInt /
 * writeSQLLong / writeFloat / writeDouble write them.</li>
 * <li>readSQL_CHAR / _VARCHAR: a 2-byte total (0 for NULL), a 2-byte E length, the bytes, padding
 * to an even offset, as writeSQL_CHAR.</li>
 * <li>readSQL_BINARY: a 2-byte total (0 for NULL), a 4-byte E length, the bytes, padding to even,
 * as writeSQL_BINARY. readSQL_BYTES: as readSQL_CHAR, giving the bytes.</li>
 * <li>readSQL_NIBBLE: a 2-byte length (bytes + 1), the nibble count (0xFF for NULL), the bytes,
 * padding to even, as writeSQL_NIBBLE.</li>
 * <li>readSQL_NULL: 2 zero bytes. readSQL_TIMEINTERVAL: an 8-byte E double.</li>
 * <li>readBigDecimal / readSQL_FLOAT: a length byte n (0 for NULL), then n bytes: the
 * sign-and-exponent byte and n - 1 base-100 digits, most significant first. A positive value
 * 0.d1d2..dk * 100^e has the top bit set and e + 64 below it; a negative one has e stored as
 * 64 - e and every digit as 99 - d; 0x80 alone is zero.</li>
 * <li>readString: an 8-byte length, the bytes, padding to 8. readStringWithNTS: the same, the
 * length counting a closing NUL that is dropped. readSTRG: an 8-byte length and the bytes.</li>
 * </ul>
 */
public class TelvirelInputStream extends FilterInputStream
{
    byte[] buf;
    /** The next byte to read, counted from the packet's first header byte. */
    int pos = 0;
    /** End of the packet in buf. */
    int end = 0;
    private int itemEnd = 0;
    private int protocol = 0;
    boolean isBigEndian;
    /**
     * Long.MAX_VALUE while a packet is being read, then the time the last packet arrived.
     */
    long timeStamp = Long.MAX_VALUE;

    public TelvirelInputStream(InputStream in, int bufSize)
    {
        super(in);
        // At least 16 bytes, so the header always fits before its body length is known.
        buf = new byte[Math.max(bufSize, 16)];
    }

    private void readFully(int off, int len) throws IOException
    {
        while (len > 0)
        {
            int n = in.read(buf, off, len);
            if (n < 0)
            {
                throw new EOFException("connection closed by server");
            }
            off += n;
            len -= n;
        }
    }

    /**
     * Reads one whole packet; getProtocol then gives the packet's code.
     */
    void readFromSock() throws IOException
    {
        // Long.MAX_VALUE marks a packet in progress until the last line sets the arrival time.
        timeStamp = Long.MAX_VALUE;
        readFully(0, 16);
        // Body length from header bytes 12..15, big-endian; the packet is 16 + len bytes.
        int len = ((buf[12] & 0xff) << 24) | ((buf[13] & 0xff) << 16) | ((buf[14] & 0xff) << 8) | (buf[15] & 0xff);
        if (buf.length < 16 + len)
        {
            // Only the 16 header bytes are carried over, since the body is read next.
            byte[] nb = new byte[16 + len];
            System.arraycopy(buf, 0, nb, 0, 16);
            buf = nb;
        }
        readFully(16, len);
        end = 16 + len;
        pos = 0;
        // Reads the packet code from header bytes 0..3, so pos must be 0 here.
        protocol = readInt();
        // Items start right after the header; itemEnd = 16 lets the first readNext start there.
        pos = itemEnd = 16;
        timeStamp = System.currentTimeMillis();
    }

    void readFromSock(int packId) throws IOException
    {
        readFromSock();
    }

    int getProtocol()
    {
        return protocol;
    }

    /**
     * Moves to the next item and reads its code and kind; false at the packet's end.
     */
    boolean readNext()
    {
        // The caller may have read past the item's value, or not reached its end; go on from
        // whichever is later.
        pos = Math.max(pos, itemEnd);
        allign8();
        // Code and kind need 8 bytes; fewer left means the packet is done.
        if (pos + 8 > end)
        {
            return false;
        }
        protocol = readInt();
        int kind = readInt();
        // Long, and int plus padding, kinds all take 8 bytes after code and kind.
        itemEnd = pos + 8;
        if (kind == 1398035015 || kind == 1112100441)
        {
            int start = pos;
            // 8-byte length, the bytes, padding to 8: start 40, length 5 gives (40 + 8 + 5 + 7) &
            // ~7 = 56.
            itemEnd = (int) ((start + 8 + readLong() + 7) & ~7);
            // Rewinds so the caller reads the length itself with readString or readSTRG.
            pos = start;
        }
        return true;
    }

    public synchronized void reset()
    {
        pos = end = itemEnd = 0;
    }

    void skip(int n)
    {
        pos += n;
    }

    void allign4()
    {
        pos = (pos + 3) & ~3;
    }

    void allign8()
    {
        pos = (pos + 7) & ~7;
    }

    private void allign2()
    {
        // Adds 1 only when pos is odd.
        pos += pos & 1;
    }

    byte readByte()
    {
        return buf[pos++];
    }

    short readShort()
    {
        return (short) (((buf[pos++] & 0xff) << 8) | (buf[pos++] & 0xff));
    }

    int readInt()
    {
        // The masks keep the sign of the low half from spilling into the high half.
        return ((readShort() & 0xffff) << 16) | (readShort() & 0xffff);
    }

    long readLong()
    {
        return ((long) readInt() << 32) | (readInt() & 0xffffffffL);
    }

    short readShortE()
    {
        short v = readShort();
        // Little-endian senders are byte-swapped through cmProtocol.swap.
        return isBigEndian ? v : cmProtocol.swap(v);
    }

    int readIntE()
    {
        int v = readInt();
        return isBigEndian ? v : cmProtocol.swap(v);
    }

    long readLongE()
    {
        long v = readLong();
        return isBigEndian ? v : cmProtocol.swap(v);
    }

    float readFloat()
    {
        return Float.intBitsToFloat(readIntE());
    }

    double readDouble()
    {
        return Double.longBitsToDouble(readLongE());
    }

    byte[] readBytes(int n)
    {
        byte[] b = new byte[n];
        System.arraycopy(buf, pos, b, 0, n);
        pos += n;
        return b;
    }

    byte[] readSTRG()
    {
        return readBytes((int) readLong());
    }

    String readString()
    {
        // Decodes with the platform default charset.
        String s = new String(readSTRG());
        allign8();
        return s;
    }

    String readStringWithNTS()
    {
        byte[] b = readSTRG();
        allign8();
        int n = b.length;
        while (n > 0 && b[n - 1] == 0) n--;
        return new String(b, 0, n);
    }

    Short readSQL_SMALLINT()
    {
        // The 2-byte length is only tested for zero; for NULL no value bytes follow.
        return readShort() == 0 ? null : new Short(readShortE());
    }

    Integer readSQL_INTEGER()
    {
        return readShort() == 0 ? null : new Integer(readIntE());
    }

    Long readSQL_BIGINT()
    {
        return readShort() == 0 ? null : new Long(readLongE());
    }

    Float readSQL_REAL()
    {
        return readShort() == 0 ? null : new Float(readFloat());
    }

    Double readSQL_DOUBLE()
    {
        return readShort() == 0 ? null : new Double(readDouble());
    }

    double readSQL_TIMEINTERVAL()
    {
        return readDouble();
    }

    Object readSQL_NULL()
    {
        pos += 2;
        return null;
    }

    /**
     * The bytes of a 2-byte-length value, or null for a total of 0.
     */
    byte[] readSQL_BYTES(int len)
    {
        if (readShort() == 0) return null;
        // Masked to 0..65535.
        byte[] b = readBytes(readShortE() & 0xffff);
        allign2();
        return b;
    }

    String readSQL_CHAR(String charset)
    {
        byte[] b = readSQL_BYTES(0);
        return b == null ? null : new String(b, Charset.forName(charset));
    }

    String readSQL_VARCHAR(String charset)
    {
        return readSQL_CHAR(charset);
    }

    byte[] readSQL_BINARY()
    {
        if (readShort() == 0) return null;
        byte[] b = readBytes(readIntE());
        allign2();
        return b;
    }

    byte[] readSQL_NIBBLE()
    {
        int size = readShort() & 0xffff;
        // The value bytes are read even for NULL, so pos moves past them.
        boolean isNull = readByte() == (byte) 0xFF;
        // The length counts the nibble-count byte too.
        byte[] b = readBytes(size - 1);
        allign2();
        return isNull ? null : b;
    }

    BigDecimal readBigDecimal()
    {
        int size = readByte() & 0xff;
        if (size == 0) return null;
        int sExp = readByte() & 0xff;
        boolean positive = (sExp & 0x80) != 0;
        // Positive stores e + 64 and negative 64 - e, so both give e here.
        int exp = positive ? (sExp & 0x7f) - 64 : 64 - (sExp & 0x7f);
        BigInteger m = BigInteger.ZERO;
        for (int i = 1; i < size; i++)
        {
            // Digits are 0..99 and fit a signed byte, so no mask is needed.
            int d = readByte();
            m = m.multiply(BigInteger.valueOf(100)).add(BigInteger.valueOf(positive ? d : 99 - d));
        }
        // Tested after the digit loop so any digit bytes are still consumed.
        if (sExp == 0x80) return BigDecimal.ZERO;
        // Scale 2 * (digits - e): 0x81, 12, 34 gives 1234 at scale 2, so 12.34; a negative scale
        // covers e larger than the digit count.
        return new BigDecimal(positive ? m : m.negate(), 2 * (size - 1 - exp));
    }

    BigDecimal readSQL_FLOAT()
    {
        return readBigDecimal();
    }

    /**
     * The packet read so far, in hex.
     */
    public String toString()
    {
        return cmProtocol.dumpHex(buf, 0, end);
    }
}
