package Telvirel.jdbc.driver;

import java.nio.charset.Charset;
import java.sql.ParameterMetaData;

/**
 * One bound parameter: its value and description. The type is kept as the driver code that
 * writeBindingValues switches on (TelvirelTypes.getSQLTypeForTelvirel of the java.sql.Types code
 * given to set).
 */
public class ColumnData
{
    Object data;
    /** 0 until a value is bound or an OUT parameter registered; then a ParameterMetaData mode. */
    int mode = 0;
    /**
     * The driver's type code, not a java.sql.Types code.
     */
    int _COL_TYPE_ID = 0;
    int _COL_SCAL_ID = 0;
    int _COL_LANG_ID = 0;
    private final int charSetCode;

    ColumnData(int charSetCode)
    {
        this.charSetCode = charSetCode;
        // The language starts out as the connection's character set code.
        _COL_LANG_ID = charSetCode;
    }

    boolean set(Object o, int type)
    {
        return set(o, type, 0);
    }

    /**
     * Binds o; true when the parameter's description (type, scale, precision or mode) changed.
     */
    boolean set(Object o, int type, int scale)
    {
        // Converted first, so it compares with the stored driver code.
        int t = TelvirelTypes.getSQLTypeForTelvirel(type);
        // Taken before data changes, because for character types the precision is the encoded
        // length of the old value.
        int oldPrecision = getPrecision(), oldMode = mode;
        boolean changed = t != _COL_TYPE_ID || scale != _COL_SCAL_ID;
        data = o;
        _COL_TYPE_ID = t;
        _COL_SCAL_ID = scale;
        // A registered OUT parameter that gets an IN value becomes INOUT; every other parameter
        // becomes IN.
        mode = (mode == ParameterMetaData.parameterModeOut || mode == ParameterMetaData.parameterModeInOut)
            ? ParameterMetaData.parameterModeInOut : ParameterMetaData.parameterModeIn;
        // A VARCHAR rebound from "ab" to "abc" keeps type and scale, yet reports a change, as its
        // precision goes from 2 to 3 when each letter encodes to one byte.
        return changed || mode != oldMode || getPrecision() != oldPrecision;
    }

    /**
     * Keeps the OUT value the server sent.
     */
    void setOut(Object value)
    {
        data = value;
    }

    /**
     * The value as writeBindingValues casts it: character types as bytes in the connection's
     * character set, the others as bound.
     */
    Object get()
    {
        if (data instanceof String)
        {
            // Encoded anew on each call in the connection's character set; byte arrays and other
            // values pass through as bound.
            return ((String) data).getBytes(Charset.forName(TelvirelTypes.getEncodeString(charSetCode)));
        }
        return data;
    }

    int getint()
    {
        // A null value maps to the driver's null marker for the type; a value that is not a Number
        // throws ClassCastException.
        return data == null ? TelvirelTypes.INT_NULL : ((Number) data).intValue();
    }

    long getlong()
    {
        return data == null ? TelvirelTypes.BINT_NULL : ((Number) data).longValue();
    }

    short getshort()
    {
        return data == null ? TelvirelTypes.SINT_NULL : ((Number) data).shortValue();
    }

    float getfloat()
    {
        // Float and double nulls are sent as NaN.
        return data == null ? Float.NaN : ((Number) data).floatValue();
    }

    double getdouble()
    {
        return data == null ? Double.NaN : ((Number) data).doubleValue();
    }

    int getParameterType()
    {
        return _COL_TYPE_ID;
    }

    int getParameterMode()
    {
        return mode;
    }

    /**
     * Bytes the value takes: the length of character and binary values, the width of the others.
     */
    int getPrecision()
    {
        switch (_COL_TYPE_ID)
        {
            case TelvirelTypes.SQL_CHAR:
            case TelvirelTypes.SQL_VARCHAR:
            case TelvirelTypes.SQL_CLOB:
            case TelvirelTypes.SQL_BINARY:
            case TelvirelTypes.SQL_BYTES:
            case TelvirelTypes.SQL_NIBBLE:
                Object v = get();
                // For these types the value must be a String or byte[]; a String counts in encoded
                // bytes.
                return v == null ? 0 : ((byte[]) v).length;
            case TelvirelTypes.SQL_SMALLINT:
                return 2;
            case TelvirelTypes.SQL_INTEGER:
            case TelvirelTypes.SQL_REAL:
                return 4;
            case TelvirelTypes.SQL_GEOMETRY:
                // E.g. a Point gives 40 + 16 = 56, a three-point LineString 40 + 8 + 48 = 96.
                return data == null ? 0 : 40 + ((Geometry) data).getSize();
            case TelvirelTypes.SQL_NULL:
                return 0;
            default:
                // Every other type, e.g. BIGINT or DOUBLE, counts as 8 bytes.
                return 8;
        }
    }

    int getScale()
    {
        return _COL_SCAL_ID;
    }
}
