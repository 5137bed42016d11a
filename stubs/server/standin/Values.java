/*
 * STAND-IN: value conversions of the stand-in database server (stubs/), not the real server:
 * bind values as TelvirelOutputStream writes them, row and OUT values as the driver's readers
 * read them, HSQLDB's JDBC types as the driver's type codes.
 */
package standin;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

final class Values
{
    /** A geometry value: its type byte and its body, as stored in a GEOMETRY column. */
    static final int GEOMETRY = 10003;

    /** The driver's type code for a JDBC type (TelvirelTypes.getSQLTypeForTelvirel), GEOMETRY by its marker. */
    static int driverType(int jdbcType, int precision)
    {
        switch (jdbcType)
        {
            case Types.TINYINT:
            case Types.BOOLEAN:
            case Types.SMALLINT: return 5;
            case Types.INTEGER: return 4;
            case Types.BIGINT: return -5;
            case Types.REAL: return 7;
            case Types.FLOAT:
            case Types.DOUBLE: return 8;
            case Types.NUMERIC:
            case Types.DECIMAL: return 2;
            case Types.CHAR: return 1;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP: return 9;
            case Types.BINARY: return 20001;
            case Types.VARBINARY: return precision == StandInServer.GEOMETRY_PRECISION ? GEOMETRY : 30;
            case Types.LONGVARBINARY:
            case Types.BLOB: return 30;
            case Types.CLOB: return 40;
            default: return 12;
        }
    }

    /** A value read from HSQLDB as the row writer needs it for the driver type. */
    static Object convert(Object v, int type) throws SQLException
    {
        if (v == null) return null;
        if (v instanceof Boolean) v = ((Boolean) v) ? 1 : 0;
        switch (type)
        {
            case 5: return ((Number) v).shortValue();
            case 4: return ((Number) v).intValue();
            case -5: return ((Number) v).longValue();
            case 7: return ((Number) v).floatValue();
            case 8: return ((Number) v).doubleValue();
            case 2: return v instanceof BigDecimal ? v : new BigDecimal(v.toString());
            case 9: return v instanceof Timestamp ? v : new Timestamp(((java.util.Date) v).getTime());
            case 20001:
            case 30:
            case GEOMETRY:
                return v instanceof Blob ? ((Blob) v).getBytes(1, (int) ((Blob) v).length()) : v;
            default:
                return v instanceof Clob ? ((Clob) v).getSubString(1, (int) ((Clob) v).length()) : v.toString();
        }
    }

    private static Wire.Out prefixed(Wire.Out o, byte[] v, boolean intLength)
    {
        if (v == null) return o.i16(0);
        o.i16(v.length + (intLength ? 4 : 2));
        if (intLength) o.i32E(v.length);
        else o.i16E(v.length);
        return o.raw(v).align(2);
    }

    /** One row value, as cmProtocolTCP.readRow's readers read it. */
    static void write(Wire.Out o, int type, Object v)
    {
        switch (type)
        {
            case 2:
                if (v == null) o.u8(0);
                else o.raw(Wire.number((BigDecimal) v));
                return;
            case 9:
                Wire.timestamp(o, (Timestamp) v);
                return;
            case GEOMETRY:
                geometry(o, (byte[]) v);
                return;
            default:
                break;
        }
        if (v == null && type != 1 && type != 12 && type != 40 && type != 30 && type != 20001)
        {
            o.i16(0);
            return;
        }
        switch (type)
        {
            case 5: o.i16(2).i16E((Short) v); break;
            case 4: o.i16(4).i32E((Integer) v); break;
            case -5: o.i16(8).i64E((Long) v); break;
            case 7: o.i16(4).i32E(Float.floatToIntBits((Float) v)); break;
            case 8: o.i16(8).i64E(Double.doubleToLongBits((Double) v)); break;
            case 30: prefixed(o, (byte[]) v, true); break;
            case 20001: prefixed(o, (byte[]) v, false); break;
            default: prefixed(o, v == null ? null : ((String) v).getBytes(StandardCharsets.UTF_8), false); break;
        }
    }

    /** readSQL_GEOMETRY's layout: 8-aligned 48-byte header led by the type byte, then the body. */
    private static void geometry(Wire.Out o, byte[] v)
    {
        o.align(8).u8(v == null ? 0 : v[0]).pad(47);
        if (v != null) o.raw(java.util.Arrays.copyOfRange(v, 1, v.length));
    }

    /** One bind value of the given driver type, as TelvirelOutputStream wrote it; null for NULL. */
    static Object read(Wire.In in, int type)
    {
        switch (type)
        {
            case 9:
                return Wire.readTimestamp(in);
            case 30:
            {
                in.pos += 2;
                byte[] b = in.bytes(in.i32E());
                in.align2();
                return b.length == 0 ? null : b;
            }
            case 20001:
            case 1:
            case 12:
            case 40:
            {
                in.pos += 2;
                byte[] b = in.bytes(in.i16E() & 0xffff);
                in.align2();
                if (b.length == 0) return null;
                return type == 20001 ? b : new String(b, StandardCharsets.UTF_8);
            }
            case 20002:
            {
                int size = in.i16() & 0xffff;
                boolean isNull = in.u8() == 0xff;
                byte[] b = in.bytes(size - 1);
                in.align2();
                return isNull ? null : b;
            }
            case 8:
            {
                in.pos += 2;
                double d = Double.longBitsToDouble(in.i64E());
                return Double.isNaN(d) ? null : d;
            }
            case 6:
            case 7:
            {
                in.pos += 2;
                float f = Float.intBitsToFloat(in.i32E());
                return Float.isNaN(f) ? null : f;
            }
            case 4:
            {
                in.pos += 2;
                int v = in.i32E();
                return v == Integer.MIN_VALUE ? null : v;
            }
            case -5:
            {
                in.pos += 2;
                long v = in.i64E();
                return v == Long.MIN_VALUE ? null : v;
            }
            case 5:
            {
                in.pos += 2;
                short v = in.i16E();
                return v == Short.MIN_VALUE ? null : v;
            }
            case GEOMETRY:
            {
                int len = in.i16() & 0xffff;
                if (len == 0)
                {
                    in.pos += 6;
                    return null;
                }
                byte[] v = new byte[len - 39];
                v[0] = (byte) in.u8();
                in.pos += 39;
                System.arraycopy(in.bytes(len - 40), 0, v, 1, len - 40);
                return new Geometry(v);
            }
            default:
                in.pos += 2;
                return null;
        }
    }

    /** A geometry bind value, which only a GEOMETRY column takes. */
    static final class Geometry
    {
        final byte[] v;

        Geometry(byte[] v)
        {
            this.v = v;
        }
    }

    /** Sets one parameter of ps from a bind value of the given driver type. */
    static void bind(PreparedStatement ps, ParameterMetaData pmd, int i, int type, Object v) throws SQLException
    {
        int target = pmd.getParameterType(i);
        boolean geometryTarget = target == Types.VARBINARY && pmd.getPrecision(i) == StandInServer.GEOMETRY_PRECISION;
        if ((v instanceof Geometry) != geometryTarget && v != null && (v instanceof Geometry || type != 30))
        {
            throw new SQLException("incompatible data type in conversion: parameter " + i
                                   + (geometryTarget ? " is GEOMETRY" : " is not GEOMETRY"), "42561", -5561);
        }
        if (v == null) ps.setNull(i, target);
        else if (v instanceof Geometry) ps.setBytes(i, ((Geometry) v).v);
        else if (v instanceof Timestamp && target == Types.DATE) ps.setDate(i, new java.sql.Date(((Timestamp) v).getTime()));
        else if (v instanceof Timestamp && target == Types.TIME) ps.setTime(i, new java.sql.Time(((Timestamp) v).getTime()));
        else ps.setObject(i, v);
    }

    /** The OUT and INOUT values after a call, in the layout bindOutParam reads. */
    static void outParams(CallableStatement cs, short[][] params, Wire.Out o) throws SQLException
    {
        ParameterMetaData pmd = cs.getParameterMetaData();
        int count = 0;
        for (short[] d : params) if (d[6] != ParameterMetaData.parameterModeIn) count++;
        o.item(1699696640, Wire.K_LONG2).i64(count).i16(count);
        for (int i = 0; i < params.length; i++)
        {
            if (params[i][6] == ParameterMetaData.parameterModeIn) continue;
            int type = driverType(pmd.getParameterType(i + 1), pmd.getPrecision(i + 1));
            Object v = convert(cs.getObject(i + 1), type);
            if (v == null) type = 0;
            o.align(2).i16(i).i16(0).i16(type).align(8);
            switch (type)
            {
                case 0: o.i16(0); break;
                case 5: o.i16E((Short) v); break;
                case 4: o.i32E((Integer) v); break;
                case -5: o.i64E((Long) v); break;
                case 7: o.i32E(Float.floatToIntBits((Float) v)); break;
                case 8: o.i64E(Double.doubleToLongBits((Double) v)); break;
                default: write(o, type, v); break;
            }
        }
    }
}
