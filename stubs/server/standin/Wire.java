/*
 * STAND-IN: part of the stand-in database server (stubs/), not the real server. It reads and
 * writes the packets of the driver's TCP protocol as TelvirelOutputStream writes them and
 * TelvirelInputStream reads them; the SQL itself runs on HSQLDB.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;

/** Packet buffers. Offsets count from the packet's first header byte; "E" values are little-endian. */
final class Wire
{
    static final int PACKET = 1347571540;
    static final int K_LONG = 1431064135, K_LONG2 = 1397509703, K_INT = 1397313108, K_STR = 1398035015, K_BIN = 1112100441;

    /** A received packet. */
    static final class In
    {
        final byte[] b;
        int pos;
        int code, kind;
        private int itemEnd;

        In(byte[] b)
        {
            this.b = b;
            pos = itemEnd = 16;
        }

        static In read(DataInputStream in) throws IOException
        {
            byte[] h = new byte[16];
            in.readFully(h);
            int len = ((h[12] & 0xff) << 24) | ((h[13] & 0xff) << 16) | ((h[14] & 0xff) << 8) | (h[15] & 0xff);
            byte[] b = new byte[16 + len];
            System.arraycopy(h, 0, b, 0, 16);
            in.readFully(b, 16, len);
            return new In(b);
        }

        int packetCode()
        {
            return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
        }

        /** Next item's code and kind; false at the end. */
        boolean next()
        {
            pos = (Math.max(pos, itemEnd) + 7) & ~7;
            if (pos + 8 > b.length) return false;
            code = i32();
            kind = i32();
            itemEnd = pos + 8;
            if (kind == K_STR || kind == K_BIN) itemEnd = (int) ((pos + 8 + peekLong() + 7) & ~7);
            return true;
        }

        private long peekLong()
        {
            int p = pos;
            long v = i64();
            pos = p;
            return v;
        }

        int u8() { return b[pos++] & 0xff; }
        short i16() { return (short) ((u8() << 8) | u8()); }
        int i32() { return ((i16() & 0xffff) << 16) | (i16() & 0xffff); }
        long i64() { return ((long) i32() << 32) | (i32() & 0xffffffffL); }
        short i16E() { return (short) (u8() | (u8() << 8)); }
        int i32E() { return (i16E() & 0xffff) | ((i16E() & 0xffff) << 16); }
        long i64E() { return (i32E() & 0xffffffffL) | ((long) i32E() << 32); }
        void align2() { pos += pos & 1; }

        byte[] bytes(int n)
        {
            byte[] v = new byte[n];
            System.arraycopy(b, pos, v, 0, n);
            pos += n;
            return v;
        }

        /** A string or binary item's value. */
        byte[] blob()
        {
            return bytes((int) i64());
        }

        String str()
        {
            return new String(blob());
        }
    }

    /** A packet being built; send() fills the header's length. */
    static final class Out
    {
        private final ByteArrayOutputStream o = new ByteArrayOutputStream();

        Out(int code, byte[] request)
        {
            i32(code);
            i32(PACKET);
            if (request != null) o.write(request, 8, 4);
            else i32(0);
            i32(0);
        }

        int size() { return o.size(); }
        Out u8(int v) { o.write(v); return this; }
        Out i16(int v) { return u8(v >>> 8).u8(v); }
        Out i32(int v) { return i16(v >>> 16).i16(v); }
        Out i64(long v) { return i32((int) (v >>> 32)).i32((int) v); }
        Out i16E(int v) { return u8(v).u8(v >>> 8); }
        Out i32E(int v) { return i16E(v).i16E(v >>> 16); }
        Out i64E(long v) { return i32E((int) v).i32E((int) (v >>> 32)); }
        Out pad(int n) { while (n-- > 0) o.write(0); return this; }
        Out align(int a) { return pad((a - o.size() % a) % a); }
        Out raw(byte[] v) { o.write(v, 0, v.length); return this; }

        Out item(int code, int kind) { return align(8).i32(code).i32(kind); }
        Out longItem(int code, long v) { return item(code, K_LONG).i64(v); }

        Out strItem(int code, String s)
        {
            byte[] v = s.getBytes();
            return item(code, K_STR).i64(v.length).raw(v).align(8);
        }

        /** The result item: a code and 4 more bytes (an error number). */
        Out result(int rc, int errorNo)
        {
            return item(1917143364, K_INT).i32(rc).i32(errorNo);
        }

        void send(OutputStream out) throws IOException
        {
            align(8);
            byte[] p = o.toByteArray();
            int len = p.length - 16;
            p[12] = (byte) (len >>> 24);
            p[13] = (byte) (len >>> 16);
            p[14] = (byte) (len >>> 8);
            p[15] = (byte) len;
            out.write(p);
            out.flush();
        }
    }

    /**
     * The base-100 number form: a length byte, the sign-and-exponent byte, then the digits.
     */
    static byte[] number(BigDecimal v)
    {
        if (v.signum() == 0) return new byte[] {1, (byte) 0x80};
        BigDecimal a = v.abs();
        int scale = Math.max(a.scale(), 0);
        scale += scale & 1;
        BigInteger u = a.setScale(scale).unscaledValue();
        String digits = u.toString(10);
        if ((digits.length() & 1) == 1) digits = "0" + digits;
        int n = digits.length() / 2;
        int exp = n - scale / 2;
        boolean positive = v.signum() > 0;
        byte[] r = new byte[n + 2];
        r[0] = (byte) (n + 1);
        r[1] = (byte) (positive ? 0x80 | (64 + exp) : (64 - exp) & 0x7f);
        for (int i = 0; i < n; i++)
        {
            int d = Integer.parseInt(digits.substring(2 * i, 2 * i + 2));
            r[i + 2] = (byte) (positive ? d : 99 - d);
        }
        return r;
    }

    /** Row and OUT timestamp: 4-byte aligned year, month/day/hour word, minute/second/microsecond word. */
    @SuppressWarnings("deprecation")
    static void timestamp(Out o, Timestamp t)
    {
        o.align(4);
        if (t == null)
        {
            o.i16E(-32768).i16E(0).i32E(0);
            return;
        }
        o.i16E(t.getYear() + 1900).i16E(((t.getMonth() + 1) << 10) | (t.getDate() << 5) | t.getHours());
        o.i32E((t.getMinutes() << 26) | (t.getSeconds() << 20) | (t.getNanos() / 1000));
    }

    /** A bind timestamp as TelvirelOutputStream.writeTimestamp writes it. */
    @SuppressWarnings("deprecation")
    static Timestamp readTimestamp(In in)
    {
        in.align2();
        in.pos += 2;
        int year = in.i16E(), mdh = in.i16E(), msm = in.i32E();
        if (year == -32768) return null;
        return new Timestamp(year - 1900, ((mdh >> 10) & 0xf) - 1, (mdh >> 5) & 0x1f, mdh & 0x1f,
                             (msm >>> 26) & 0x3f, (msm >>> 20) & 0x3f, (msm & 0xfffff) * 1000);
    }
}
