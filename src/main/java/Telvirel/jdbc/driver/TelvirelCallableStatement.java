/*
 * Implements CallableStatement on top of TelvirelPreparedStatement, with parameters addressed only
 * by position. Each positional getter turns its 1-based index into a 0-based position and fetches
 * that parameter's ColumnData from the inherited cData collection. It keeps that entry in the
 * inherited cd field, which wasNull reads, so wasNull reflects only the most recent getter call.
 * Values are converted by switching on the entry's _COL_TYPE_ID. A type a getter cannot convert
 * raises SQLException with SQLState 08S01, or yields null in the date and time getters. Arrays,
 * clobs, refs, URLs, row ids, XML, national strings, streams, typed getObject and every name-based
 * method throw SQLException with SQLState IM001.
 */
package Telvirel.jdbc.driver;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

public class TelvirelCallableStatement extends TelvirelPreparedStatement
        implements CallableStatement {

    /**
     * The constructor is package-private, so code outside this package cannot create the statement
     * directly.
     */
    TelvirelCallableStatement(TelvirelConnection conn, String sql)
            throws SQLException {
        // The statement is prepared from whatever the connection's nativeSQL returns, not from the
        // caller's text as given.
        super(conn, conn.nativeSQL(sql));
    }

    public void registerOutParameter(int parameterIndex, int jdbcType)
            throws SQLException {
        // The JDBC index is passed to cData as given; only the getters turn it into a 0-based
        // position themselves.
        cData.registerOutParameter(parameterIndex, jdbcType);
    }

    public void registerOutParameter(int parameterIndex, int jdbcType,
            int scale) throws SQLException {
        cData.registerOutParameter(parameterIndex, jdbcType);
        // at() takes the 0-based position, as the getters do after their decrement.
        cData.at(parameterIndex - 1)._COL_SCAL_ID = scale;
    }

    public void registerOutParameter(int paramIndex, int sqlType,
            String typeName) throws SQLException {
        // typeName is ignored; only the position and the SQL type reach cData.
        cData.registerOutParameter(paramIndex, sqlType);
    }

    public boolean wasNull() throws SQLException {
        // cd is null until some positional getter has run, and wasNull reports true in that case
        // too. After that, it answers for whichever parameter was read last, not for any chosen
        // index.
        return cd == null || cd.data == null ? true : false;
    }

    public String getString(int parameterIndex) throws SQLException {
        // The pre-decrement turns the JDBC 1-based index into cData's 0-based position, so index 1
        // reads entry 0. Any stored class works here because toString is used; an Integer 42 reads
        // as "42".
        cd = cData.at(--parameterIndex);
        
        if (cd.data == null)return null;
        return cd.data.toString();
    }

    public boolean getBoolean(int parameterIndex) throws SQLException {
        
        // A number reads as true when it is not zero; any text other than "true", ignoring case,
        // reads as false, and so does null.
        String str = getString(parameterIndex);
        // getString has just pointed cd at this parameter, so the check sees the same value. A
        // stored 0.5 reads as true and 0 as false.
        if (cd.data instanceof Number) return ((Number) cd.data).doubleValue() != 0.0D;
        return Boolean.valueOf(str).booleanValue();

    }

    public byte getByte(int parameterIndex) throws SQLException {

        // Narrowing cast, as in getShort: values outside the byte range wrap; NULL reads as 0.
        return (byte) this.getLong(parameterIndex);
    }

    public short getShort(int parameterIndex) throws SQLException {

        // Example: a stored 40000 comes back as -25536, because the cast keeps only the low 16
        // bits.
        return (short) this.getLong(parameterIndex);
    }

    public int getInt(int parameterIndex) throws SQLException {

        // Same narrowing: a stored 3000000000 reads as -1294967296.
        return (int) this.getLong(parameterIndex);
    }

    /**
     * A SQL NULL value or the SQL_NULL type reads as 0; use wasNull to tell it from a real zero.
     */
    public long getLong(int parameterIndex) throws SQLException {
        // cd is set before the null check, so wasNull sees this parameter even when 0 is returned
        // for a NULL.
        cd = cData.at(--parameterIndex);
        if (cd.data == null) {
            return 0;
        }
        
        // The switch is on the declared column type, not on the Java class of data, so each case
        // casts data to the class that type is expected to hold.
        switch (cd._COL_TYPE_ID) {
        case TelvirelTypes.SQL_NULL:
            return 0;
        case TelvirelTypes.SQL_BIGINT:
        case TelvirelTypes.SQL_NUMERIC:
        case TelvirelTypes.SQL_DECIMAL:
        case TelvirelTypes.SQL_INTEGER:
        case TelvirelTypes.SQL_SMALLINT:
        case TelvirelTypes.SQL_FLOAT:
        case TelvirelTypes.SQL_REAL:
        case TelvirelTypes.SQL_DOUBLE:
        case TelvirelTypes.SQL_TIMEINTERVAL:
            // longValue truncates toward zero, so 2.9 gives 2 and -2.9 gives -2.
            return ((Number) cd.data).longValue();
        case TelvirelTypes.SQL_CHAR:
        case TelvirelTypes.SQL_VARCHAR:
        case TelvirelTypes.SQL_CLOB:
            // String text is trimmed first, so " 42 " gives 42. Text such as "4.5" or "abc" makes
            // Long.parseLong throw an unchecked NumberFormatException rather than SQLException.
            if (cd.data instanceof String)
                return Long.parseLong(((String) cd.data).trim());
            // byte[] text is decoded with the platform default charset and is not trimmed, so
            // surrounding spaces make the parse throw NumberFormatException.
            if (cd.data instanceof byte[])
                return Long.parseLong(new String((byte[]) cd.data));
        // A character value that is neither String nor byte[] falls through to SQL_DATE and its
        // Timestamp cast.
        case TelvirelTypes.SQL_DATE:
            // SQL_DATE gives epoch milliseconds.
            return ((Timestamp) cd.data).getTime();
        default:
            // Types with no case here, binary and BLOB among them, end in this SQLException with
            // SQLState 08S01 and vendor code 0.
            throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Illegal Conversion TelvirelTypes",
                    "08S01", 0);
        }
    }

    public float getFloat(int parameterIndex) throws SQLException {
        // Narrowing from double: a value beyond float range becomes infinity, and other values
        // round to the nearest float.
        return (float) this.getDouble(parameterIndex);
    }

    public double getDouble(int parameterIndex) throws SQLException {
        // Same lookup and NULL handling as getLong: NULL reads as 0.0, with cd left on this
        // parameter for wasNull.
        cd = cData.at(--parameterIndex);
        if (cd.data == null) {
            return 0.;
        }

        switch (cd._COL_TYPE_ID) {
        case TelvirelTypes.SQL_NULL:
            return 0.;
        case TelvirelTypes.SQL_CHAR:
        case TelvirelTypes.SQL_VARCHAR:
        case TelvirelTypes.SQL_CLOB:
            // Character data is cast straight to String. Double.parseDouble ignores surrounding
            // whitespace, so " 1.5 " gives 1.5, while non-numeric text throws
            // NumberFormatException.
            return Double.parseDouble(((String) cd.data));
        case TelvirelTypes.SQL_BIGINT:
        case TelvirelTypes.SQL_NUMERIC:
        case TelvirelTypes.SQL_DECIMAL:
        case TelvirelTypes.SQL_INTEGER:
        case TelvirelTypes.SQL_SMALLINT:
        case TelvirelTypes.SQL_FLOAT:
        case TelvirelTypes.SQL_REAL:
        case TelvirelTypes.SQL_DOUBLE:
        case TelvirelTypes.SQL_TIMEINTERVAL:
            return ((Number) cd.data).doubleValue();
        // SQL_DATE has no case here, so a date that getLong would turn into milliseconds makes
        // this method throw.
        default:
            throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Illegal Conversion TelvirelTypes",
                    "08S01", 0);
        }
    }

    public byte[] getBytes(int parameterIndex) throws SQLException {
        // NULL reads as null here, not as an empty array, and cd still moves to this parameter.
        cd = cData.at(--parameterIndex);
        if (cd.data == null) {
            return null;
        }
        
        switch (cd._COL_TYPE_ID) {
        case TelvirelTypes.SQL_NULL:
            return null;
        case TelvirelTypes.SQL_CHAR:
        case TelvirelTypes.SQL_VARCHAR:
        case TelvirelTypes.SQL_CLOB:

            // Text is encoded with the platform default charset, so the byte count can differ from
            // the character count for non-ASCII text.
            return ((String) cd.data).getBytes();
        case TelvirelTypes.SQL_BINARY:
            // This case and the SQL_BYTES and SQL_NIBBLE case below return the stored array
            // itself, not a copy, so writes into it alter the value held in cData.
            return (byte[]) cd.data;
        case TelvirelTypes.SQL_BYTES:
        case TelvirelTypes.SQL_NIBBLE:
            return (byte[]) cd.data;
        default:
            throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Illegal Conversion TelvirelTypes",
                    "08S01", 0);
        }
    }

    public Date getDate(int parameterIndex) throws SQLException {
        cd = cData.at(--parameterIndex);
        if (cd.data == null) {
            return null;
        }
        
        // Only SQL_DATE converts; any other type quietly returns null instead of throwing.
        switch (cd._COL_TYPE_ID) {
        case TelvirelTypes.SQL_DATE:
            // Built from the Timestamp's epoch milliseconds with no cut to midnight, so the time
            // of day stays in the value and only precision below a millisecond is lost.
            return new Date(((java.sql.Timestamp) cd.data).getTime());
        default:
            return null;
        }
    }

    public Time getTime(int parameterIndex) throws SQLException {
        cd = cData.at(--parameterIndex);
        if (cd.data == null) {
            return null;
        }
        
        switch (cd._COL_TYPE_ID) {
        case TelvirelTypes.SQL_DATE:
            // The date part stays in the Time's milliseconds as well; nothing here removes it.
            return new Time(((java.sql.Timestamp) cd.data).getTime());
        // For a non-date type with non-null data this returns null, yet wasNull then reports false
        // because cd.data is not null.
        default:
            return null;
        }
    }

    public Timestamp getTimestamp(int parameterIndex) throws SQLException {
        // Reads through get with a cast rather than at, still at the 0-based position; cd is set
        // here too, so wasNull works.
        cd = (ColumnData) cData.get(parameterIndex - 1);
        if (cd.data == null) {
            return null;
        }
        
        switch (cd._COL_TYPE_ID) {
        case TelvirelTypes.SQL_DATE:
            // The stored Timestamp object is handed out directly, so nanosecond precision is kept
            // and the caller shares the object with cData.
            return (java.sql.Timestamp) cd.data;
        default:
            return null;
        }
    }

    public Object getObject(int parameterIndex) throws SQLException {
        // No conversion or type check: whatever object cData holds, or null, is returned.
        cd = (ColumnData) cData.get(parameterIndex - 1);
        return cd.data;
    }

    public java.sql.Array getArray(int parameterIndex) throws SQLException {
        // Array reads by position throw with SQLState IM001 before touching cData, so cd and
        // wasNull keep their earlier state.
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel is not supported yet.", "IM001");
    }

    public java.sql.Blob getBlob(int parameterIndex) throws SQLException {

        // Same 0-based lookup as the other getters; a NULL BLOB returns null before the type is
        // checked.
        cd = cData.at(--parameterIndex);
        if (cd.data == null) {
            return null;
        }
        
        switch (cd._COL_TYPE_ID) {
        case TelvirelTypes.SQL_BLOB:
            // BLOB bytes are wrapped in Blob. Unlike getDate, any other type throws instead of
            // returning null.
            return new Blob((byte[]) cd.data);
        default:
            throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Illegal Conversion TelvirelTypes",
                    "08S01", 0);
        }
    }

    public java.sql.Clob getClob(int parameterIndex) throws SQLException {
        // Clob reads are refused here, but getString, getLong, getDouble and getBytes accept
        // SQL_CLOB values and can read such a parameter instead.
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel is not supported yet.", "IM001");
    }

    public java.sql.Ref getRef(int parameterIndex) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel is not supported yet.", "IM001");
    }

    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        // NULL data returns null before the switch, so the SQL_NULL case below is reached only
        // when data is non-null.
        cd = cData.at(--parameterIndex);
        if (cd.data == null) {
            return null;
        }
        
        switch (cd._COL_TYPE_ID) {
        case TelvirelTypes.SQL_NULL:
            return null;
        case TelvirelTypes.SQL_CHAR:
        case TelvirelTypes.SQL_VARCHAR:
        case TelvirelTypes.SQL_CLOB:
            // new BigDecimal(String) does not trim, so " 12" throws NumberFormatException, while
            // "1.50" keeps scale 2.
            return new java.math.BigDecimal((String) cd.data);
        case TelvirelTypes.SQL_REAL:
        case TelvirelTypes.SQL_DOUBLE:
            // The double goes through new BigDecimal(double), which keeps its exact binary value:
            // a stored 0.1 becomes 0.1000000000000000055511151231257827021181583404541015625.
            return new java.math.BigDecimal(((Number) cd.data).doubleValue());
        case TelvirelTypes.SQL_BIGINT:
        case TelvirelTypes.SQL_INTEGER:
        case TelvirelTypes.SQL_SMALLINT:
            // valueOf(long) gives scale 0, so 7 becomes 7 with no fractional digits.
            return java.math.BigDecimal.valueOf(((Number) cd.data).longValue());
        case TelvirelTypes.SQL_NUMERIC:
        case TelvirelTypes.SQL_DECIMAL:
        case TelvirelTypes.SQL_FLOAT:
            // These types must already hold a BigDecimal, or the cast throws ClassCastException;
            // the stored object itself is returned.
            return (java.math.BigDecimal) cd.data;
        default:
            throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Illegal Conversion TelvirelTypes",
                    "08S01", 0);
        }
    }

    public BigDecimal getBigDecimal(int idx, int scale) throws SQLException {
        // Reuses the one-argument getBigDecimal for lookup, NULL handling and conversion; only the
        // rescaling is added.
        java.math.BigDecimal bd = getBigDecimal(idx);
        if (bd == null)
            return null;
        // setScale without a rounding mode only pads or drops zeros: 1.2 at scale 3 gives 1.200,
        // but 1.25 at scale 1 throws ArithmeticException.
        return bd.setScale(scale);
    }

    public java.sql.Date getDate(int parameterIndex, java.util.Calendar cal)
            throws SQLException {
        // The Calendar is ignored, as in the time and timestamp forms below, so no time-zone shift
        // is applied.
        return getDate(parameterIndex);
    }

    public java.sql.Time getTime(int parameterIndex, java.util.Calendar cal)
            throws SQLException {
        return getTime(parameterIndex);
    }

    public java.sql.Timestamp getTimestamp(int parameterIndex, java.util.Calendar cal)
            throws SQLException {
        // Delegates directly, so the result is the same stored Timestamp object that
        // getTimestamp(int) returns.
        return getTimestamp(parameterIndex);
    }

    public java.lang.Object getObject(int parameterIndex, java.util.Map map)
            throws SQLException {
        // The type map is ignored; the raw stored object is returned.
        return getObject(parameterIndex);
    }

    public void registerOutParameter(String parameterName, int sqlType)
            throws SQLException {
        // Because this by-name form throws, output parameters have to be declared through the
        // positional registerOutParameter overloads above.
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support registerOutParameter by name",
                "IM001");
    }

    public void registerOutParameter(String parameterName, int sqlType,
            int scale) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support registerOutParameter",
                "IM001");
    }

    public void registerOutParameter(String parameterName, int sqlType,
            String typeName) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support registerOutParameter",
                "IM001");
    }

    /**
     * URL values are refused by position here and by name further down.
     */
    public java.net.URL getURL(int parameterIndex) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getURL", "IM001");
    }

    /**
     * None of the by-name setters reads its arguments before throwing, so a null name or value
     * causes no other error first.
     */
    public void setURL(String parameterName, java.net.URL val)
            throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setURL", "IM001");
    }

    public void setNull(String parameterName, int sqlType) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setNull", "IM001");
    }

    public void setBoolean(String parameterName, boolean x)
            throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setBoolean", "IM001");
    }

    public void setByte(String parameterName, byte x) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setByte", "IM001");
    }

    public void setShort(String parameterName, short x) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setShort", "IM001");
    }

    public void setInt(String parameterName, int x) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setInt", "IM001");
    }

    public void setLong(String parameterName, long x) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setLong", "IM001");
    }

    public void setFloat(String parameterName, float x) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setFloat", "IM001");
    }

    public void setDouble(String parameterName, double x) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setDouble", "IM001");
    }

    public void setBigDecimal(String parameterName, BigDecimal x)
            throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setBigDecimal",
                "IM001");
    }

    public void setString(String parameterName, String x) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setString", "IM001");
    }

    public void setBytes(String parameterName, byte[] x) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setBytes", "IM001");
    }

    public void setDate(String parameterName, java.sql.Date x)
            throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setDate", "IM001");
    }

    public void setTime(String parameterName, Time x) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setTime", "IM001");
    }

    public void setTimestamp(String parameterName, Timestamp x)
            throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setTimestamp", "IM001");
    }

    /**
     * Stream setters by name throw without reading the stream, so the stream is neither consumed
     * nor closed here.
     */
    public void setAsciiStream(String parameterName, java.io.InputStream x,
            int length) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setAsciiStream",
                "IM001");
    }

    public void setBinaryStream(String parameterName, java.io.InputStream x,
            int length) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setBinaryStream",
                "IM001");
    }

    /**
     * Each setObject overload by name throws the same way, whatever the target type or scale.
     */
    public void setObject(String parameterName, Object x, int targetSqlType,
            int scale) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setObject", "IM001");
    }

    public void setObject(String parameterName, Object x) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setObject", "IM001");
    }

    public void setObject(String parameterName, Object x, int targetSqlType)
            throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setObject", "IM001");
    }

    public void setCharacterStream(String parameterName, java.io.Reader reader,
            int length) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setCharacterStream",
                "IM001");
    }

    /**
     * Calendar forms by name throw as well; the Calendar argument plays no part.
     */
    public void setDate(String parameterName, java.sql.Date x,
            java.util.Calendar cal) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setDate", "IM001");
    }

    public void setTime(String parameterName, Time x, java.util.Calendar cal)
            throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setTime", "IM001");
    }

    public void setTimestamp(String parameterName, Timestamp x,
            java.util.Calendar cal) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setTimestamp", "IM001");
    }

    public void setNull(String parameterName, int sqlType, String typeName)
            throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setNull", "IM001");
    }

    /**
     * These by-name getters leave cd untouched, so a wasNull call after one still answers for the
     * last positional read.
     */
    public String getString(String parameterName) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getString", "IM001");
    }

    public boolean getBoolean(String parameterName) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getBoolean", "IM001");
    }

    public byte getByte(String parameterName) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support  getByte", "IM001");
    }

    public short getShort(String parameterName) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getSort", "IM001");
    }

    public int getInt(String parameterName) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getInt", "IM001");
    }

    public long getLong(String parameterName) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getLong", "IM001");
    }

    public float getFloat(String parameterName) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getFloat", "IM001");
    }

    public double getDouble(String parameterName) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getDouble", "IM001");
    }

    public byte[] getBytes(String parameterName) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getBytes", "IM001");
    }

    public java.sql.Date getDate(String parameterName) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getDate", "IM001");
    }

    public Time getTime(String parameterName) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support  getTime", "IM001");
    }

    public Timestamp getTimestamp(String parameterName) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support", "IM001");
    }

    /**
     * Unlike getObject(int), which returns any stored value unconverted, the name form refuses.
     */
    public Object getObject(String parameterName) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getObject", "IM001");
    }

    public BigDecimal getBigDecimal(String parameterName) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support BigDecemal", "IM001");
    }

    public Object getObject(String parameterName, java.util.Map map)
            throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support", "IM001");
    }

    public Ref getRef(String parameterName) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getRef", "IM001");
    }

    /**
     * Blob by name throws, although getBlob(int) can return one for a BLOB parameter.
     */
    public java.sql.Blob getBlob(String parameterName) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getBlob", "IM001");
    }

    public java.sql.Clob getClob(String parameterName) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getClob", "IM001");
    }

    public java.sql.Array getArray(String parameterName) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support", "IM001");
    }

    public java.sql.Date getDate(String parameterName, java.util.Calendar cal)
            throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support", "IM001");
    }

    public Time getTime(String parameterName, java.util.Calendar cal)
            throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support", "IM001");
    }

    public Timestamp getTimestamp(String parameterName, java.util.Calendar cal)
            throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support", "IM001");
    }

    public java.net.URL getURL(String parameterName) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getURL", "IM001");
    }

    /**
     * Row ids are not offered by position either. Only the positional scalar, date, byte, Blob and
     * plain object getters read cData.
     */
    public java.sql.RowId getRowId(int parameterIndex) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getRowId", "IM001");
    }

    public java.sql.RowId getRowId(String parameterName) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getRowId", "IM001");
    }

    public void setRowId(String parameterName, java.sql.RowId x) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setRowId", "IM001");
    }

    /**
     * National-character, NClob, Clob, Blob and XML setters by name throw like the other
     * name-based setters.
     */
    public void setNString(String parameterName, String value) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setNString", "IM001");
    }

    public void setNCharacterStream(String parameterName, java.io.Reader value, long length)
            throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setNCharacterStream", "IM001");
    }

    public void setNClob(String parameterName, java.sql.NClob value) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setNClob", "IM001");
    }

    public void setClob(String parameterName, java.io.Reader reader, long length)
            throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setClob", "IM001");
    }

    public void setBlob(String parameterName, java.io.InputStream inputStream, long length)
            throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setBlob", "IM001");
    }

    public void setNClob(String parameterName, java.io.Reader reader, long length)
            throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setNClob", "IM001");
    }

    /**
     * NClob reads throw by position as well as by name.
     */
    public java.sql.NClob getNClob(int parameterIndex) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getNClob", "IM001");
    }

    public java.sql.NClob getNClob(String parameterName) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getNClob", "IM001");
    }

    public void setSQLXML(String parameterName, java.sql.SQLXML xmlObject) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setSQLXML", "IM001");
    }

    public java.sql.SQLXML getSQLXML(int parameterIndex) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getSQLXML", "IM001");
    }

    public java.sql.SQLXML getSQLXML(String parameterName) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getSQLXML", "IM001");
    }

    /**
     * getNString does not fall back to getString; both of its forms throw.
     */
    public String getNString(int parameterIndex) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getNString", "IM001");
    }

    public String getNString(String parameterName) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getNString", "IM001");
    }

    public java.io.Reader getNCharacterStream(int parameterIndex) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getNCharacterStream", "IM001");
    }

    public java.io.Reader getNCharacterStream(String parameterName) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getNCharacterStream", "IM001");
    }

    /**
     * Character streams are not offered in either form; text values can be read with getString by
     * position.
     */
    public java.io.Reader getCharacterStream(int parameterIndex) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getCharacterStream", "IM001");
    }

    public java.io.Reader getCharacterStream(String parameterName) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getCharacterStream", "IM001");
    }

    public void setBlob(String parameterName, java.sql.Blob x) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setBlob", "IM001");
    }

    public void setClob(String parameterName, java.sql.Clob x) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setClob", "IM001");
    }

    public void setAsciiStream(String parameterName, java.io.InputStream x, long length)
            throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setAsciiStream", "IM001");
    }

    public void setBinaryStream(String parameterName, java.io.InputStream x, long length)
            throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setBinaryStream", "IM001");
    }

    public void setCharacterStream(String parameterName, java.io.Reader reader, long length)
            throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setCharacterStream", "IM001");
    }

    /**
     * The stream setters without a length throw just as the length-taking ones above do.
     */
    public void setAsciiStream(String parameterName, java.io.InputStream x) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setAsciiStream", "IM001");
    }

    public void setBinaryStream(String parameterName, java.io.InputStream x) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setBinaryStream", "IM001");
    }

    public void setCharacterStream(String parameterName, java.io.Reader reader)
            throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setCharacterStream", "IM001");
    }

    public void setNCharacterStream(String parameterName, java.io.Reader value)
            throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setNCharacterStream", "IM001");
    }

    public void setClob(String parameterName, java.io.Reader reader) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setClob", "IM001");
    }

    public void setBlob(String parameterName, java.io.InputStream inputStream) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setBlob", "IM001");
    }

    public void setNClob(String parameterName, java.io.Reader reader) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setNClob", "IM001");
    }

    /**
     * The typed getObject does not route through getObject(int); it throws even for a position
     * that holds a value.
     */
    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getObject", "IM001");
    }

    public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getObject", "IM001");
    }
}
